/*
 * Keeps the passcode switch and the change-password button in step with the pen's passcode. Any
 * toggle, or a press of the change button, opens a separate screen for a result. The two request
 * codes tell the change flow from the turn-off flow. Returned or cancelled results then set the
 * switch and button through setPasscodeUiChecked, which detaches the listener so that the update
 * does not open another screen. The pen controller's passcode helper is the source of truth
 * whenever the state is resynced.
 */
package com.lordevo.router.ui.fragments.pen_configuration.configurator

import android.content.Intent
import android.view.View

import com.lordevo.R
import com.lordevo.databinding.FragmentPenConfigurationBinding
import com.lordevo.router.extensions.changeVisibility
import com.lordevo.router.extensions.gone
import com.lordevo.router.extensions.visible
import com.lordevo.router.models.PasscodeModel
import com.lordevo.router.neopencontroller.NeoPenController
import com.lordevo.router.ui.base.BaseFragment
import com.lordevo.router.ui.base.fragment_activity.FragmentActivity
import com.lordevo.router.ui.base.fragment_activity.FragmentActivityData
import com.lordevo.router.ui.base.fragment_activity.FragmentActivityEnum

class PasscodePartConfigurator(private val binding: FragmentPenConfigurationBinding,
                               private val baseFragment: BaseFragment
) {

    /**
     * Request codes passed to startFragmentActivity and matched again in the result handlers; the
     * two values must stay distinct.
     */
    companion object {
        private const val CHANGE_PASSCODE_CODE = 123
        private const val OFF_PASSCODE_CODE = 125
    }

    fun showPasswordCheckbox() {
        binding.penPasswordOnOff.visible()
    }

    fun configurePasscode() {
        // A non-null current password means a passcode is set. isChecked is assigned before the
        // listener is attached, so this initial state does not open a screen.
        val isPasscodeEnabled = (NeoPenController.penPasscodeHelper.currentPassword != null)
        binding.penPasswordOnOff.isChecked = isPasscodeEnabled
        binding.changePassword.changeVisibility(isPasscodeEnabled)
        // The change button reuses the enable path, which opens the passcode-change screen with
        // CHANGE_PASSCODE_CODE.
        binding.changePassword.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                handlePasswordOnOff(true)
            }
        })
        setPasswordOnOffListener()
    }

    fun onCurrentPasswordChanged(passcode: PasscodeModel?) {
        // A null model and a model with a null currentPasscode are both treated as having no
        // passcode.
        if (passcode == null || passcode.currentPasscode == null) {
            setPasscodeUiChecked(false)
        } else {
            setPasscodeUiChecked(true)
        }
    }

    /**
     * Request codes other than the two known ones are ignored.
     */
    fun checkOnActivityResult(requestCode: Int, data: Intent) {
        if (requestCode == CHANGE_PASSCODE_CODE) {
            onChangePasscode(data)
        } else if (requestCode == OFF_PASSCODE_CODE) {
            onOffPasscode(data)
        }
    }

    private fun onChangePasscode(data: Intent) {
        // A missing extra reads as false, and a false result leaves the UI unchanged here.
        val isEnablePasscode = data.getBooleanExtra("passwordChangeResult", false)
        if (isEnablePasscode) {
            setPasscodeUiChecked(true)
            binding.changePassword.visible()
        }
    }

    private fun onOffPasscode(data: Intent) {
        val isEnablePasscode = data.getBooleanExtra("passwordChangeResult", false)
        // A false result sets the switch back on through setPasscodeUiChecked(false)? No: it
        // unchecks the switch and hides the change button; true only hides the button and leaves
        // the checked state as it was.
        if (!isEnablePasscode) {
            setPasscodeUiChecked(false)
        } else {
            binding.changePassword.gone()
        }
    }

    fun checkOnActivityCanceledResult(requestCode: Int, data: Intent?) {
        // On cancel the switch may show a state the user toggled but never confirmed, so it is
        // reset from whether the helper holds a password.
        if (requestCode == OFF_PASSCODE_CODE || requestCode == CHANGE_PASSCODE_CODE) {
            if (NeoPenController.penPasscodeHelper.currentPassword == null) {
                setPasscodeUiChecked(false)
            } else {
                setPasscodeUiChecked(true)
            }
        }
    }

    private fun setPasscodeUiChecked(isChecked: Boolean) {
        // The order of detaching, setting and reattaching keeps programmatic changes from calling
        // handlePasswordOnOff and opening a passcode screen.
        removePasswordOnOffListener()
        binding.penPasswordOnOff.isChecked = isChecked
        binding.changePassword.changeVisibility(isChecked)
        setPasswordOnOffListener()
    }

    private fun removePasswordOnOffListener() {
        binding.penPasswordOnOff.setOnCheckedChangeListener(null)
    }

    private fun setPasswordOnOffListener() {
        binding.penPasswordOnOff.setOnCheckedChangeListener { _, isChecked -> handlePasswordOnOff(isChecked) }
    }

    /**
     * Checking opens the change screen and unchecking opens the turn-off screen. Each one carries
     * its own request code so that its result reaches the matching handler.
     */
    private fun handlePasswordOnOff(isPasswordEnable: Boolean) {
        if (isPasswordEnable) {
            FragmentActivity.startFragmentActivity(
                    baseFragment, CHANGE_PASSCODE_CODE,
                    FragmentActivityData(
                            FragmentActivityEnum.PASSCODE_CHANGE,
                            R.string.pen_password_change_title,
                            R.string.menu_pen_config_arrow
                    ))
        } else {
            FragmentActivity.startFragmentActivity(
                    baseFragment, OFF_PASSCODE_CODE,
                    FragmentActivityData(
                            FragmentActivityEnum.PASSCODE_OFF,
                            R.string.pen_password_off_title,
                            R.string.menu_pen_config_arrow
                    ))
        }
    }
}
