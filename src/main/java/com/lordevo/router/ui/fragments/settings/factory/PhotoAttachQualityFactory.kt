/*
 * Supplies the photo quality setting options: full size, then three labels for 75, 50 and 25
 * percent.
 */
package com.lordevo.router.ui.fragments.settings.factory

import android.content.Context

import com.lordevo.router.factory.ListValuesCreator

class PhotoAttachQualityFactory : ListValuesCreator<String> {
    override fun createArrayOfValues(context: Context): List<String> {
        return mutableListOf("Full","Large (75% of the original)","Medium (50% of the original)","Small (25% of the original)")
    }
}
