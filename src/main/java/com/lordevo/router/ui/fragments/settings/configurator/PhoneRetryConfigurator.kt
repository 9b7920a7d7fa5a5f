/*
 * Sets up the retry-period field, the phone-number field and the refresh button of the settings
 * screen. configure fills both fields from SavedSettingsDAO and adds IME action listeners. A
 * changed retry period goes to UploadingService. A phone number of at least 11 characters either
 * starts a verification refresh, when it equals the stored number, or is sent to DestinyService,
 * after which LoginRetryCallback runs. A shorter number only shows a toast.
 */
package com.lordevo.router.ui.fragments.settings.configurator

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.lordevo.R
import com.lordevo.databinding.FragmentSettingsBinding
import com.lordevo.router.connect.soap.SecurityModule.GetMobileVerificationUpdatesAsync
import com.lordevo.router.database.SavedSettingsDAO
import com.lordevo.router.extensions.avoidException
import com.lordevo.router.service.DestinyService
import com.lordevo.router.service.UploadingService
import com.lordevo.router.ui.NotificationHelper
import com.lordevo.router.ui.customviews.BaseEditText
import com.lordevo.router.ui.customviews.BaseRelativeLayout
import com.lordevo.router.ui.textwatchers.LengthRequireUiCustomizator

class PhoneRetryConfigurator(
  binding: FragmentSettingsBinding,
  private var context: Context,
  private var settingsDao: SavedSettingsDAO,
  private var callback: LoginRetryCallback
) : LayoutConfigurator {

  private val settingsRetry: BaseEditText = binding.settingsRetry
  private val settingsPhone: BaseEditText = binding.settingsPhone
  private val settingsRefresh: BaseRelativeLayout = binding.settingsRefresh
  private val settingsLinearPhoneno: LinearLayout = binding.settingsLinearPhoneno

  companion object {
    private const val TAG = "PhoneRetry"
  }

  override fun configure() {
    configureSettingsRetry()
    settingsRefresh.setOnClickListener {
      refreshVerification()
    }
    configurePhoneLayout()
    // The required length of 11 is the same minimum that configurePhoneLayout checks before it
    // submits a number.
    LengthRequireUiCustomizator(settingsPhone, 11)
  }

  private fun configureSettingsRetry() {
    settingsRetry.setText(settingsDao.getSettingCheck(context, "RETRY_PERIOD"))
    // Both the Done and Next actions save the period, so moving to the next field saves it too.
    settingsRetry.setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
      if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
       setRetryPeriod()
      }
      // Returning false leaves the action unconsumed, so the keyboard's default Done or Next
      // handling still runs.
      false
    }
  }

  private fun configurePhoneLayout() {
    // If no number is stored, the field is left empty.
    settingsPhone.setText(settingsDao.getSettingCheck(context, "PHONE_NUMBER") ?: "")
    settingsPhone.setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
      if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
        // Text that is null counts as length 0. A 10-character entry therefore shows the length
        // toast and submits nothing.
        if ((settingsPhone.text?.length ?: 0) >= 11) {
          handlePhoneNumberVerification()
        } else {
          showNumberLengthMessage()
        }
      }
      false
    }
  }

  private fun showNumberLengthMessage() {
    Toast
      .makeText(context, R.string.login_enter_length_validation, Toast.LENGTH_SHORT)
      .show()
  }

  fun handlePhoneNumberVerification() {
    avoidException(TAG) {
      val phoneNumber = settingsPhone.text.toString()
      // If the typed number equals the stored one, only the verification status is refreshed and
      // no new number is registered.
      if (settingsDao.getSettingCheck(context, "PHONE_NUMBER") == phoneNumber) {
        refreshVerification()
      } else {
        NotificationHelper.showToast(context, context.getString(R.string.toastUpdatingVerification))
        // The new number is passed to DestinyService before the callback runs, so the retry
        // happens after the number is handed over.
        DestinyService.setPhoneNumberWithVerification(context, phoneNumber)
        callback.onLoginRetry()
      }
    }
  }

  private fun refreshVerification() {
    // A request is sent only when the status is 0. Any other status makes the click a no-op.
    if (DestinyService.getUpdateVerificationStatus() == 0) {
      NotificationHelper.showToast(context, context.getString(R.string.toastUpdatingVerification))
      GetMobileVerificationUpdatesAsync(context).execute()
    }
  }

  fun setRetryPeriod() {
    avoidException(TAG) {
      val newVal = settingsRetry.text.toString()
      // The stored value is parsed and turned back into text before the comparison. A stored "05"
      // becomes "5", so typing "5" saves nothing. A stored value that is not a number makes
      // parseInt throw, which ends the block before any save.
      if ("" + Integer.parseInt(settingsDao.getSettingCheck(context, "RETRY_PERIOD")) != newVal) {
        UploadingService.setRetryPeriod(context, newVal)
      }
    }
  }
}
