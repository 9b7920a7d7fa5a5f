package com.lordevo.router;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.lordevo.R;
import com.lordevo.router.milador.miladorSDK.PenManagerService;
import com.lordevo.router.milador.miladorSDK.StartSDK;
import com.lordevo.router.service.DestinyService;
import com.lordevo.router.ui.base.viewmodel.PermissionViewModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The app run as a user starts it, for the tests of its jobs: launcher, location consent, MainActivity with the
 * permissions granted, DestinyService started as Android would start it. Each screen reached is printed.
 */
public class AppRun {

    public final Application app = RuntimeEnvironment.getApplication();

    /** From the manifest's launcher activity to MainActivity showing the home screen; returns MainActivity. */
    public Activity startToHome() {
        shadowOf(app).grantPermissions(PermissionViewModel.Companion.getPermissionsArray());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        show(Robolectric.buildActivity(activityClass(launch), launch));
        idle(Duration.ofSeconds(2));
        show(next()).findViewById(R.id.buttonAllowLocation).performClick();
        Activity main = show(next());
        startService(shadowOf(app).getNextStartedService());
        System.out.println("Service: DestinyService initialised = " + DestinyService.isInitialized.getValue());
        idle(Duration.ZERO);
        return main;
    }

    /** Starts a service the app asked for, with the services it binds, as Android would. */
    public Service startService(Intent intent) {
        hostsBoundService(StartSDK.class);
        hostsBoundService(PenManagerService.class);
        Class<? extends Service> type = serviceClass(intent);
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    /** What Android does on bindService and Robolectric leaves to the test: the bound service runs. */
    private void hostsBoundService(Class<? extends Service> type) {
        Intent intent = new Intent(app, type);
        Service service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
    }

    /** The activity the app started last, created and shown. */
    public ActivityController<? extends Activity> next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(activityClass(intent), intent);
    }

    public Activity show(ActivityController<? extends Activity> controller) {
        Activity activity = controller.setup().get();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        return activity;
    }

    public void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        return load(intent).asSubclass(Activity.class);
    }

    private static Class<? extends Service> serviceClass(Intent intent) {
        return load(intent).asSubclass(Service.class);
    }

    private static Class<?> load(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
