/*
 * Contract for settings sections: each one sets up its views when configure runs.
 */
package com.lordevo.router.ui.fragments.settings.configurator

interface LayoutConfigurator {
  fun configure()
}
