/*
 * Tests generated data bindings under Robolectric. Each test inflates a layout with an inflater
 * under the app theme, binds models, and runs the main looper by hand so that pending binding
 * updates apply before the view is read. The first test checks updates made on another thread, and
 * the second checks that two-way text follows only the model currently set.
 */
package com.lordevo.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.lordevo.R;
import com.lordevo.router.ui.fragments.home.models.FormsCountModel;
import com.lordevo.router.ui.fragments.home.models.GetFormsProcessStarted;
import com.lordevo.router.ui.fragments.password.change_password.ChangePasswordFragment;
import com.lordevo.router.ui.fragments.password.change_password.model.ChangePasswordModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Layouts inflated through DataBindingUtil, bound to the app's models. */
@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {
    private final LayoutInflater inflater = LayoutInflater.from(
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

    @Test
    public void homeCountsSetOnAnotherThreadShowAfterTheMainLooperRuns() throws Exception {
        FragmentHomeBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_home, null, false);
        // views found by tag and by id; the container is one view under both names
        assertSame(binding.getRoot().findViewById(R.id.statusMessage), binding.statusMessage);
        assertSame(binding.getRoot().findViewById(R.id.container_view), binding.containerView);
        FormsCountModel counts = new FormsCountModel();
        GetFormsProcessStarted started = new GetFormsProcessStarted();
        binding.setCountModel(counts);
        binding.setGetFormsStarted(started);
        // Runs the initial binding pass before the background thread changes anything.
        shadowOf(Looper.getMainLooper()).idle();

        // The changes are made on a background thread. The text stays empty after join until the
        // main looper is idled, which shows that the update is posted there.
        Thread scheduler = new Thread(() -> {
            counts.getInbox().set("3");
            started.isStarted().set(true);
        });
        scheduler.start();
        scheduler.join();
        // The count text is the second child of the inbox button.
        TextView inbox = (TextView) binding.buttonInbox.getChildAt(1);
        assertEquals("", inbox.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", inbox.getText().toString());
        // Setting the started flag to true leaves the get-forms button disabled.
        assertFalse(binding.getFormsButton.isEnabled());
    }

    @Test
    public void twoWayTextFollowsTheCurrentModelOnly() {
        FragmentChangePasswordBinding binding =
                DataBindingUtil.inflate(inflater, R.layout.fragment_change_password, null, false);
        ChangePasswordModel first = model();
        binding.setModel(first);
        shadowOf(Looper.getMainLooper()).idle();
        binding.changePasswordNew.setText("1234");
        // Typing into the field writes straight into the bound model, with no looper run needed.
        assertEquals("1234", first.getNewPassword().get());

        ChangePasswordModel second = model();
        second.getCurrentPassword().set("1111");
        binding.setModel(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1111", binding.currentPassword.getText().toString());
        first.getCurrentPassword().set("9999");
        shadowOf(Looper.getMainLooper()).idle();
        // After the model is replaced, changes to the old model no longer reach the view.
        assertEquals("1111", binding.currentPassword.getText().toString());
        binding.changePasswordNew.setText("4321");
        assertEquals("1234", first.getNewPassword().get());
        // New input goes only to the current model; the old one keeps the value it had.
        assertEquals("4321", second.getNewPassword().get());
    }

    /**
     * Builds a model in change mode with three empty observable fields.
     */
    private static ChangePasswordModel model() {
        return new ChangePasswordModel(ChangePasswordFragment.ChangeMode.CHANGE, new ObservableField<>(),
                new ObservableField<>(), new ObservableField<>());
    }
}
