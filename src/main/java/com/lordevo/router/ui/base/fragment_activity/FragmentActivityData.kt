/*
 * Serializable launch parameters naming the fragment to show and the string resources for the
 * title and back label.
 */
package com.lordevo.router.ui.base.fragment_activity

import android.support.annotation.StringRes
import java.io.Serializable

data class FragmentActivityData(
    val fragmentToStart: FragmentActivityEnum,
    @StringRes
    val titleText: Int,
    @StringRes
    val backButtonText: Int
) : Serializable
