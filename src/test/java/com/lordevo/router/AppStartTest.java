package com.lordevo.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.lordevo.R;
import com.lordevo.router.milador.miladorSDK.PenManagerService;
import com.lordevo.router.milador.miladorSDK.StartSDK;
import com.lordevo.router.service.DestinyService;
import com.lordevo.router.ui.activity.destiny.MainActivity;
import com.lordevo.router.ui.base.viewmodel.PermissionViewModel;
import com.lordevo.router.ui.fragments.home.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts the app as a user would: the manifest's launcher activity, the background-location consent, then the
 * home screen with DestinyService running. Each screen reached is printed; README "Start" runs this.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startsFromTheLauncherToTheHomeScreen() {
        shadowOf(app).grantPermissions(PermissionViewModel.Companion.getPermissionsArray());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = show(Robolectric.buildActivity(activityClass(launch), launch));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());

        Activity consent = show(next());
        consent.findViewById(R.id.buttonAllowLocation).performClick();
        assertNotEquals(0, app.getSharedPreferences("locationPref", Context.MODE_PRIVATE).getInt("allowLocation", 0));

        Activity main = show(next());
        assertTrue(main instanceof MainActivity);
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(DestinyService.class.getName(), serviceIntent.getComponent().getClassName());
        hostsBoundService(StartSDK.class);
        hostsBoundService(PenManagerService.class);
        Robolectric.buildService(DestinyService.class, serviceIntent).create().startCommand(0, 1);
        System.out.println("Service: DestinyService initialised = " + DestinyService.isInitialized.getValue());
        shadowOf(Looper.getMainLooper()).idle();

        Fragment home = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer);
        System.out.println("Screen: " + home.getClass().getSimpleName());
        assertTrue(home instanceof HomeFragment);
        assertTrue(home.isVisible());
    }

    /** What Android does on bindService and Robolectric leaves to the test: the bound service runs. */
    private void hostsBoundService(Class<? extends Service> type) {
        Intent intent = new Intent(app, type);
        Service service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
    }

    private ActivityController<? extends Activity> next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(activityClass(intent), intent);
    }

    private Activity show(ActivityController<? extends Activity> controller) {
        Activity activity = controller.setup().get();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
