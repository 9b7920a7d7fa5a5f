/*
 * Inbox, outbox and sent counts as observable strings. GetCountOfFormsScheduler fills them from
 * its background thread.
 */
package com.lordevo.router.ui.fragments.home.models

import android.databinding.ObservableField

data class FormsCountModel(
    var inbox: ObservableField<String> = ObservableField(),
    var outbox: ObservableField<String> = ObservableField(),
    var sent: ObservableField<String> = ObservableField()
)
