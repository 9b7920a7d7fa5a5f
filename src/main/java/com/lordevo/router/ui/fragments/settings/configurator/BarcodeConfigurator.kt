/*
 * Keeps the barcode switch in step with the saved ATTACH_BARCODE setting. configure reads the
 * stored value through SavedSettingsDAO.getBoolean to check the switch, then adds a listener that
 * saves each toggle as true or false.
 */
package com.lordevo.router.ui.fragments.settings.configurator

import android.content.Context
import android.widget.CompoundButton

import com.lordevo.databinding.FragmentSettingsBinding
import com.lordevo.router.database.SavedSettingsDAO

class BarcodeConfigurator(
  private val binding: FragmentSettingsBinding,
  private var context: Context,
  private var settingsDAO: SavedSettingsDAO
) : LayoutConfigurator {

  override fun configure() {
    binding.settingsBarcode.isChecked = SavedSettingsDAO.getBoolean(
      settingsDAO.getSettingCheck(context, "ATTACH_BARCODE")
    )
    // The listener is added after the first isChecked assignment, so loading the stored state does
    // not write it back.
    binding.settingsBarcode.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
      if (isChecked) {
        settingsDAO.saveSetting(context, "ATTACH_BARCODE", "true")
      } else {
        settingsDAO.saveSetting(context, "ATTACH_BARCODE", "false")
      }
    }
  }
}
