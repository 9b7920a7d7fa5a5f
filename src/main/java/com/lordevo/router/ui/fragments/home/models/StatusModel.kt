/*
 * Holds a status message in an observable field for data binding.
 */
package com.lordevo.router.ui.fragments.home.models

import android.databinding.ObservableField

data class StatusModel(var message: ObservableField<String> = ObservableField())
