/*
 * Holds login, password and phone as data-binding ObservableFields, each starting with a null
 * value so bound views follow later changes.
 */
package com.lordevo.router.models

import android.databinding.ObservableField

data class UserModel(
	var login: ObservableField<String> = ObservableField(),
	var password: ObservableField<String> = ObservableField(),
	var phone: ObservableField<String> = ObservableField())
