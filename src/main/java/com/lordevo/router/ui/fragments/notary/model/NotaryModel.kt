package com.lordevo.router.ui.fragments.notary.model

import android.databinding.ObservableField

/**
 * Model of the watchers required for the notary
 * */
data class NotaryModel(
    var pinCode: ObservableField<String> = ObservableField(),
    var notaryPages: ObservableField<String> = ObservableField(),
    var notaryPagesAfter: ObservableField<String> = ObservableField(),
    var notaryFileName: ObservableField<String> = ObservableField(),
    var notaryComplete: ObservableField<Boolean> = ObservableField()
)
