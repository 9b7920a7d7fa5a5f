/*
 * Mutable holder for a current passcode and a flag saying whether passcode input is required.
 */
package com.lordevo.router.models

data class PasscodeModel(
	var currentPasscode:String? = null,
	var isRequireInputPasscode:Boolean = false
)
