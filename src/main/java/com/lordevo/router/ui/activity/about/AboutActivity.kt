/*
 * Screen with one label showing the version name and code built into the app.
 */
package com.lordevo.router.ui.activity.about

import android.os.Bundle
import android.widget.TextView

import com.lordevo.BuildConfig
import com.lordevo.R
import com.lordevo.router.ui.base.BaseActivity

/**
 * Shows the app's version name and code.
 */
class AboutActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_about

    override fun initUi(savedInstanceState: Bundle?) {
        // The version name and code are the two format arguments of about_version.
        findViewById<TextView>(R.id.aboutVersion).text =
            getString(R.string.about_version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)
    }
}
