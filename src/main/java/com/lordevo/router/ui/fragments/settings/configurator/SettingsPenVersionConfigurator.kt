/*
 * Fills the pen-version spinner, preselects the value stored under PEN_VERSION, and switches pen
 * handling when a new choice is made. onItemSelected sets the shared
 * DestinyConstants.neoVerification flag and the DP201 mode in StartSDK according to the chosen
 * label, then records the label both in settings and in penversion.txt.
 */
package com.lordevo.router.ui.fragments.settings.configurator

import android.content.Context

import com.lordevo.databinding.FragmentSettingsBinding
import com.lordevo.router.milador.miladorSDK.StartSDK
import com.lordevo.router.database.SavedSettingsDAO
import com.lordevo.router.extensions.setSpinnerEntries
import com.lordevo.router.extensions.setSpinnerValue
import com.lordevo.router.factory.ListValuesCreator
import com.lordevo.router.neopencontroller.NeoPenController
import com.lordevo.router.ui.customviews.BaseSpinner
import com.lordevo.router.ui.fragments.settings.factory.PenValuesFactory
import com.lordevo.router.utilities.DestinyConstants
import com.lordevo.router.utilities.FileSystemAPI

class SettingsPenVersionConfigurator(
    binding: FragmentSettingsBinding,
    private val context: Context,
    private val settingsDAO: SavedSettingsDAO
) : LayoutConfigurator {
    private val spinner: BaseSpinner = binding.settingsPenVersion

    override fun configure() {
        configureSettingsPenVersion()
    }

    private fun configureSettingsPenVersion() {
        spinner.setSpinnerEntries(getPenVersionFactory().createArrayOfValues(context))
        spinner.setSpinnerValue(getLastPenVersionValue())
    }

    fun getPenVersionFactory(): ListValuesCreator<String> {
        return PenValuesFactory()
    }

    fun getLastPenVersionValue(): String {
        return settingsDAO.getSettingCheck(context, "PEN_VERSION")
    }

    fun onItemSelected(selectedValue: String) {
        // Labels are compared exactly and case-sensitively; since they differ, at most one branch
        // runs, and any other value skips all three branches and is only saved.
        if (selectedValue == "Neo Smartpen") {
            NeoPenController.startPen()
            DestinyConstants.neoVerification = true
        }

        // The two non-Neo labels both clear neoVerification and differ only in the flag passed to
        // enableDP201: true here, false for LivePen.
        if (selectedValue == "DP201/io2 Pen") {
            run {
                DestinyConstants.neoVerification = false
                StartSDK.enableDP201(true)
            }
        }

        if (selectedValue == "LivePen 2/AP-701") {
            DestinyConstants.neoVerification = false
            StartSDK.enableDP201(false)
        }

        settingsDAO.saveSetting(context, "PEN_VERSION", selectedValue)
        FileSystemAPI.getInstance().writeInternalFileData(context, "penversion.txt", selectedValue)
    }
}
