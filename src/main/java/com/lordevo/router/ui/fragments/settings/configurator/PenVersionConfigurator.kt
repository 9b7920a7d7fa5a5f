/*
 * Keeps the pen configuration layout and its divider line from the settings binding.
 * refreshNeoPenDetails reads how many devices the NeoPenController pen finder reports as
 * connected.
 */
package com.lordevo.router.ui.fragments.settings.configurator

import android.view.View
import android.widget.LinearLayout

import com.lordevo.databinding.FragmentSettingsBinding
import com.lordevo.router.neopencontroller.NeoPenController

class PenVersionConfigurator (binding: FragmentSettingsBinding):
  LayoutConfigurator {
  private val penConfig : LinearLayout = binding.penConfigurationLayout
  private val penConfigurationLine: View = binding.penConfigurationLine

  fun refreshNeoPenDetails() {
    NeoPenController.bluetoothPenFinder.getConnectedDevices().size
  }

  override fun configure() {
  }
}
