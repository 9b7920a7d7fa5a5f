package com.lordevo.router.ui.fragments.password.input_password.model

import android.databinding.ObservableField

/**
 * Class Name: InputPasswordModel
 * Package: com.lordevo.router.ui.fragments.password.input_password.model
 */
class InputPasswordModel(
        var currentPassword: ObservableField<String> = ObservableField(),
        var countOfTries: ObservableField<String> = ObservableField())
