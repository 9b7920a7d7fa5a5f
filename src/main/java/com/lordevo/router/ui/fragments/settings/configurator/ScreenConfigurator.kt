/*
 * Sets up the settings screen by delegating to nine configurators, each handling one part of the
 * layout; configure is the single entry point that fans out to them.
 */
package com.lordevo.router.ui.fragments.settings.configurator

class ScreenConfigurator(
    var autoVerifyConfigurator: AutoVerifyConfigurator,
    var gpsConfigurator: GPSConfigurator,
    var barcodeConfigurator: BarcodeConfigurator,
    var fingerPrintConfigurator: FingerPrintConfigurator,
    var penVersionConfigurator: PenVersionConfigurator,
    var phoneRetryConfigurator: PhoneRetryConfigurator,
    var settingsAttachConfigurator: SettingsAttachConfigurator,
    var settingsAttachQualityConfigurator: SettingsAttachQualityConfigurator,
    var settingsPenVersionConfigurator: SettingsPenVersionConfigurator
) : LayoutConfigurator {

    /**
     * Calls run one after another in the listed order, and an exception from one stops the ones
     * after it.
     */
    override fun configure() {
        autoVerifyConfigurator.configure()
        gpsConfigurator.configure()
        barcodeConfigurator.configure()
        fingerPrintConfigurator.configure()
        penVersionConfigurator.configure()
        phoneRetryConfigurator.configure()
        settingsAttachConfigurator.configure()
        settingsAttachQualityConfigurator.configure()
        settingsPenVersionConfigurator.configure()
    }
}
