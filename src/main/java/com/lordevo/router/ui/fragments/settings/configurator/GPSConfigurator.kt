/*
 * Keeps the GPS switch in step with the saved ATTACH_GPS setting and with GPSCommunication.
 * configure shows the stored value, then each toggle saves the new value and starts or stops
 * location updates on the shared GPSCommunication instance.
 */
package com.lordevo.router.ui.fragments.settings.configurator

import android.content.Context
import android.widget.CompoundButton

import com.lordevo.databinding.FragmentSettingsBinding
import com.lordevo.router.connect.GPSCommunication
import com.lordevo.router.database.SavedSettingsDAO

class GPSConfigurator(
  private val binding: FragmentSettingsBinding,
  private var context: Context,
  private var settingsDAO: SavedSettingsDAO
) : LayoutConfigurator {

  override fun configure() {
    binding.settingsGps.isChecked = SavedSettingsDAO.getBoolean(
      settingsDAO.getSettingCheck(context, "ATTACH_GPS")
    )
    // Updates start or stop only on a toggle, because the listener is added after the first
    // isChecked assignment.
    binding.settingsGps.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
      if (isChecked) {
        settingsDAO.saveSetting(context, "ATTACH_GPS", "true")
        // The setting is saved before updates start, and the same order holds when they stop.
        GPSCommunication.getInstance().startReceivingUpdates()
      } else {
        settingsDAO.saveSetting(context, "ATTACH_GPS", "false")
        GPSCommunication.getInstance().stopReceivingUpdates()
      }
    }
  }
}
