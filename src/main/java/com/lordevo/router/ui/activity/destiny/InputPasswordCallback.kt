/*
 * Answers the pen controller's password request by opening the passcode input screen in a
 * FragmentActivity under MainActivity.INPUT_PASSWORD_CODE. The retry and reset counts travel in
 * the bundle under the keys "retryCount" and "resetCount". MainActivity.onActivityResult handles a
 * cancelled result by disconnecting the pen.
 */
package com.lordevo.router.ui.activity.destiny

import android.os.Bundle

import com.lordevo.R
import com.lordevo.router.neopencontroller.helpers.NeoPasswordRequiredCallback
import com.lordevo.router.ui.base.fragment_activity.FragmentActivity
import com.lordevo.router.ui.base.fragment_activity.FragmentActivityData
import com.lordevo.router.ui.base.fragment_activity.FragmentActivityEnum

class InputPasswordCallback(private val activity: MainActivity) : NeoPasswordRequiredCallback {


    override fun onPasswordInputRequired(retryCount: Int, resetCount: Int) {
        val bundle = Bundle()
        bundle.putInt("retryCount", retryCount)
        bundle.putInt("resetCount", resetCount)

        FragmentActivity.startFragmentActivity(
                activity,
                MainActivity.INPUT_PASSWORD_CODE,
                FragmentActivityData(FragmentActivityEnum.PASSCODE_INPUT, R.string.pen_password_input_title, R.string.app_name),
                bundle
        )
    }
}
