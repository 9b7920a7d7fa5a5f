/*
 * Fills the photo-attach spinner from a list of values and preselects the choice last stored under
 * the ATTACH_PHOTO key, and stores a new choice under that same key, so a selection saved by
 * onItemSelected is what the next configure shows.
 */
package com.lordevo.router.ui.fragments.settings.configurator

import android.content.Context

import com.lordevo.databinding.FragmentSettingsBinding
import com.lordevo.router.database.SavedSettingsDAO
import com.lordevo.router.extensions.setSpinnerEntries
import com.lordevo.router.extensions.setSpinnerValue
import com.lordevo.router.factory.ListValuesCreator
import com.lordevo.router.ui.customviews.BaseSpinner
import com.lordevo.router.ui.fragments.settings.factory.PhotoAttachFactory

class SettingsAttachConfigurator(
    binding: FragmentSettingsBinding,
    private val context: Context,
    private val settingsDAO: SavedSettingsDAO
): LayoutConfigurator {
    private  val spinner: BaseSpinner = binding.settingsAttach

    override fun configure() {
        configureSettingsAttach()
    }

    private fun configureSettingsAttach(){
        // Entries are loaded before the stored value is applied, so the value is set on a spinner
        // that already holds its list.
        spinner.setSpinnerEntries(getPhotoAttachFactory().createArrayOfValues(context))
        spinner.setSpinnerValue(getLastPhotoAttachValue())
    }

    fun getPhotoAttachFactory(): ListValuesCreator<String>{
        return PhotoAttachFactory()
    }

    fun getLastPhotoAttachValue(): String{
        return settingsDAO.getSettingCheck(context, "ATTACH_PHOTO")
    }

    fun onItemSelected(selectedValue: String) {
        settingsDAO.saveSetting(context, "ATTACH_PHOTO", selectedValue)
    }

}
