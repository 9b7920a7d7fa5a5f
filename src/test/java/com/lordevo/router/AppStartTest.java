package com.lordevo.router;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.lordevo.R;
import com.lordevo.router.service.DestinyService;
import com.lordevo.router.ui.activity.destiny.MainActivity;
import com.lordevo.router.ui.fragments.home.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user would, from the manifest's launcher activity to the home screen; README "Start" runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsFromTheLauncherToTheHomeScreen() {
        AppRun run = new AppRun();
        Activity main = run.startToHome();

        assertTrue(main instanceof MainActivity);
        assertNotEquals(0, run.app.getSharedPreferences("locationPref", Context.MODE_PRIVATE).getInt("allowLocation", 0));
        assertTrue(DestinyService.isInitialized.getValue());
        Fragment home = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer);
        System.out.println("Screen: " + home.getClass().getSimpleName());
        assertTrue(home instanceof HomeFragment);
        assertTrue(home.isVisible());
    }
}
