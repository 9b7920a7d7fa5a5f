/*
 * Supplies the photo-attach setting options as three fixed English labels, not localized.
 */
package com.lordevo.router.ui.fragments.settings.factory

import android.content.Context

import com.lordevo.router.factory.ListValuesCreator

class PhotoAttachFactory : ListValuesCreator<String> {
    override fun createArrayOfValues(context: Context): List<String> {
        return mutableListOf("Never","Optional","Always")
    }
}
