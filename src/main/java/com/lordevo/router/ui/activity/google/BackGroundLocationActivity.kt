package com.lordevo.router.ui.activity.google

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button

import com.lordevo.R
import com.lordevo.router.ui.activity.destiny.MainActivity
import com.lordevo.router.ui.base.BaseActivity

/**
 * Tells the user that the app uses the location in the background. Accepting stores a nonzero
 * "allowLocation" in the "locationPref" preferences, which SplashActivity reads, and goes on to
 * MainActivity; declining closes the app and leaves it unset.
 */
class BackGroundLocationActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_background_location

    override fun initUi(savedInstanceState: Bundle?) {
        findViewById<Button>(R.id.buttonAllowLocation).setOnClickListener {
            getSharedPreferences("locationPref", Context.MODE_PRIVATE).edit().putInt("allowLocation", 1).apply()
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
        findViewById<Button>(R.id.buttonDenyLocation).setOnClickListener { finish() }
    }
}
