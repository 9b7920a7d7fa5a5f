/*
 * Supplies the option labels for the pen-type setting as a list of three localized strings read
 * from resources through the given context.
 */
package com.lordevo.router.ui.fragments.settings.factory

import android.content.Context

import com.lordevo.R
import com.lordevo.router.factory.ListValuesCreator

class PenValuesFactory : ListValuesCreator<String> {

    override fun createArrayOfValues(context: Context): List<String> {
       // Order is fixed: two pen versions, then the third type.
       return mutableListOf(context.getString(R.string.penVersionStr1),
           context.getString(R.string.penVersionStr2),
                context.getString(R.string.neopentype))
    }

}
