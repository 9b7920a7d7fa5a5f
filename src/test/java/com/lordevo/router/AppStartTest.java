/*
 * Drives the app from its launcher activity to MainActivity and checks what that start leaves
 * behind: a stored location choice, an initialised DestinyService and a visible HomeFragment. The
 * second test walks the same screens by hand but grants nothing beforehand, so MainActivity asks
 * for permissions. It answers that request as the system would and then expects a device id to be
 * set.
 */
package com.lordevo.router;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.lordevo.R;
import com.lordevo.router.service.DestinyService;
import com.lordevo.router.ui.activity.destiny.MainActivity;
import com.lordevo.router.ui.activity.splash.SplashActivity;
import com.lordevo.router.ui.fragments.home.HomeFragment;
import com.lordevo.router.utilities.DestinyConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the app as a user would, from the manifest's launcher activity to the home screen; README "Start" runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsFromTheLauncherToTheHomeScreen() {
        // startToHome grants the whole permission array before launch and starts the service
        // MainActivity asked for, so both are in place before any assertion.
        AppRun run = new AppRun();
        Activity main = run.startToHome();

        assertTrue(main instanceof MainActivity);
        // The default of 0 is also what getInt returns when the key is missing, so this fails
        // unless the allowLocation click wrote a non-zero value.
        assertNotEquals(0, run.app.getSharedPreferences("locationPref", Context.MODE_PRIVATE).getInt("allowLocation", 0));
        assertTrue(DestinyService.isInitialized.getValue());
        // The fragment is looked up by its container id, so the check holds only if HomeFragment
        // is the one currently placed in mainFragmentContainer.
        Fragment home = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer);
        System.out.println("Screen: " + home.getClass().getSimpleName());
        assertTrue(home instanceof HomeFragment);
        assertTrue(home.isVisible());
    }

    @Test
    public void onTheFirstStartThePermissionsGrantedThenGiveTheDeviceId() {
        AppRun run = new AppRun();
        // DestinyConstants is a process-wide object an earlier test may already have filled, so
        // the id is cleared first; the final check then passes only if the permission result sets
        // it again.
        DestinyConstants.INSTANCE.setSTRING_IME_NUMBER(null);
        Intent launch = run.app.getPackageManager().getLaunchIntentForPackage(run.app.getPackageName());
        run.show(Robolectric.buildActivity(SplashActivity.class, launch));
        // Two seconds of main-looper time let the splash screen's posted work run, so next() finds
        // the activity it started.
        run.idle(Duration.ofSeconds(2));
        run.show(run.next()).findViewById(R.id.buttonAllowLocation).performClick();
        Activity main = run.show(run.next());
        // The request MainActivity made during setup; its code and permission names are passed
        // back unchanged.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The shadow application grants the permissions first, so permission checks made while the
        // result is handled agree with the all-granted result array.
        shadowOf(run.app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);

        assertNotNull(DestinyConstants.INSTANCE.getSTRING_IME_NUMBER());
    }
}
