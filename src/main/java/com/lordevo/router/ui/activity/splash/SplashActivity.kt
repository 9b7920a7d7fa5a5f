/*
 * Shows the splash layout, then one second after each resume opens either the background-location
 * screen or the main screen and finishes itself. The choice depends on an integer stored in the
 * "locationPref" shared preferences. The delayed start is posted in onResume and cancelled in
 * onPause, so leaving the screen within the delay stops the navigation. An instance that is not
 * the task root finishes in initUi, which runs during BaseActivity.onCreate, before anything is
 * scheduled.
 */
package com.lordevo.router.ui.activity.splash

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.widget.RelativeLayout

import com.lordevo.R
import com.lordevo.router.ui.activity.destiny.MainActivity
import com.lordevo.router.ui.activity.google.BackGroundLocationActivity
import com.lordevo.router.ui.base.BaseActivity

class SplashActivity : BaseActivity() {

    companion object {
        private const val START_DELAY = 1000L
    }

    private val sharedPrefFile = "locationPref"

    private val startHandler = Handler()
    /**
     * The runnable is held in a field so that removeCallbacks receives the same instance that was
     * posted and can cancel it.
     */
    private val startRunnable = Runnable {
        startScreenByFeatureEnabled()
    }

    override fun getLayoutId() = R.layout.activity_splash

    override fun initUi(savedInstanceState: Bundle?) {
        if (!isTaskRoot) {
            finish()
            return
        }
        setApplicationIcon()
    }

    override fun onStart() {
        super.onStart()
        if (isUsingNightModeResources()) {
            findViewById<RelativeLayout>(R.id.rlSplashRelativeLayout)
                .setBackgroundColor(resources.getColor(R.color.darker_grey))
        }
    }

    override fun onResume() {
        super.onResume()
        startApp()
    }

    override fun onPause() {
        startHandler.removeCallbacks(startRunnable)
        super.onPause()
    }

    private fun isUsingNightModeResources(): Boolean {
        // Only the night bits of uiMode are compared, and an undefined night mode is treated like
        // day mode.
        return when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> true
            Configuration.UI_MODE_NIGHT_NO -> false
            Configuration.UI_MODE_NIGHT_UNDEFINED -> false
            else -> false
        }
    }


    private fun setApplicationIcon() {
    }

    private fun startApp() {
        // Removing any pending start before posting keeps at most one start queued, even when
        // onResume runs several times.
        startHandler.removeCallbacks(startRunnable)
        startHandler.postDelayed(startRunnable, START_DELAY)
    }

    private fun startScreenByFeatureEnabled() {
        val context = this
        val sharedPreferences = getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE)
        // A missing key reads as 0, so a first launch opens BackGroundLocationActivity, and any
        // nonzero value opens MainActivity.
        if (sharedPreferences.getInt("allowLocation", 0) == 0) {
            startActivityByIntent(Intent(context, BackGroundLocationActivity::class.java))
        } else {
            startActivityByIntent(Intent(context, MainActivity::class.java))
        }
    }

    private fun startActivityByIntent(intent: Intent) {
        startActivity(intent)
        // Finishing here removes the splash from the back stack, so pressing back on the next
        // screen does not return to it.
        finish()
    }
}
