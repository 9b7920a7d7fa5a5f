/*
 * Keeps the fingerprint switch in step with the saved ATTACH_FINGER setting. configure shows the
 * stored value first, then adds a listener that stores "true" or "false" on each toggle.
 */
package com.lordevo.router.ui.fragments.settings.configurator

import android.content.Context
import android.widget.CompoundButton

import com.lordevo.databinding.FragmentSettingsBinding
import com.lordevo.router.database.SavedSettingsDAO

class FingerPrintConfigurator(
  private val binding: FragmentSettingsBinding,
  private var context: Context,
  private var settingsDAO: SavedSettingsDAO
) : LayoutConfigurator {

  override fun configure() {
    binding.settingsFingerPrints.isChecked = SavedSettingsDAO.getBoolean(
      settingsDAO.getSettingCheck(context, "ATTACH_FINGER")
    )
    // The listener is added after the switch is set from storage, so only user toggles are saved.
    binding.settingsFingerPrints.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
      if (isChecked) {
        settingsDAO.saveSetting(context, "ATTACH_FINGER", "true")
      } else {
        settingsDAO.saveSetting(context, "ATTACH_FINGER", "false")
      }
    }
  }
}
