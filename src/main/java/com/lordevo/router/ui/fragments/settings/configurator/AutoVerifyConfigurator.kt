/*
 * Keeps the auto-verify switch in step with the saved AUTO_VERIFY setting. configure first shows
 * the stored value on the switch, then saves each later toggle as the text true or false.
 */
package com.lordevo.router.ui.fragments.settings.configurator

import android.content.Context
import android.widget.CompoundButton

import com.lordevo.databinding.FragmentSettingsBinding
import com.lordevo.router.database.SavedSettingsDAO

class AutoVerifyConfigurator(
  private val binding: FragmentSettingsBinding,
  private var context: Context,
  private var settingsDAO: SavedSettingsDAO
) : LayoutConfigurator {

  override fun configure() {
    binding.settingsAutoverify.isChecked = SavedSettingsDAO.getBoolean(
      settingsDAO.getSettingCheck(context, "AUTO_VERIFY")
    )
    // The listener is added only after isChecked is set, so showing the stored value does not save
    // it again.
    binding.settingsAutoverify.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
      settingsDAO.saveSetting(context, "AUTO_VERIFY", isChecked.toString())
    }
  }
}
