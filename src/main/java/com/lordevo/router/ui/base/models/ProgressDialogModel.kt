/*
 * Describes a progress dialog. Only shouldShow must be given, title and message default to the
 * same string, and the dialog is not cancelable by default.
 */
package com.lordevo.router.ui.base.models

import android.support.annotation.StringRes
import com.lordevo.R

data class ProgressDialogModel(
    var shouldShow: Boolean,
    @StringRes
    var title: Int = R.string.default_please_wait_message,
    @StringRes
    var message: Int = R.string.default_please_wait_message,
    var cancelable: Boolean = false
)
