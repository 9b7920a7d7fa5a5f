/*
 * Works like the photo-attach configurator but for photo quality: configure fills the quality
 * spinner from PhotoAttachQualityFactory and preselects the value stored under PHOTO_QUALITY, and
 * onItemSelected writes a new choice back under that key.
 */
package com.lordevo.router.ui.fragments.settings.configurator

import android.content.Context

import com.lordevo.databinding.FragmentSettingsBinding
import com.lordevo.router.database.SavedSettingsDAO
import com.lordevo.router.extensions.setSpinnerEntries
import com.lordevo.router.extensions.setSpinnerValue
import com.lordevo.router.factory.ListValuesCreator
import com.lordevo.router.ui.customviews.BaseSpinner
import com.lordevo.router.ui.fragments.settings.factory.PhotoAttachQualityFactory

class SettingsAttachQualityConfigurator(
    binding: FragmentSettingsBinding,
    private val context: Context,
    private val settingsDAO: SavedSettingsDAO
): LayoutConfigurator {
    private  val spinner: BaseSpinner = binding.settingsAttachPhotoQuality

    override fun configure() {
        configureSettingsAttachQuality()
    }

    private fun configureSettingsAttachQuality(){
        // The list is set first so the stored value is applied to a spinner that is already
        // populated.
        spinner.setSpinnerEntries(getPhotoAttachQualityFactory().createArrayOfValues(context))
        spinner.setSpinnerValue(getLastPhotoAttachQualityValue())
    }

    fun getPhotoAttachQualityFactory(): ListValuesCreator<String>{
        return PhotoAttachQualityFactory()
    }

    fun getLastPhotoAttachQualityValue(): String{
        return settingsDAO.getSettingCheck(context, "PHOTO_QUALITY")
    }

    /**
     * Writes to the same key that getLastPhotoAttachQualityValue reads, so the next configure
     * preselects this value.
     */
    fun onItemSelected(selectedValue: String) {
        settingsDAO.saveSetting(context, "PHOTO_QUALITY", selectedValue)
    }

}
