package com.lordevo.router.utilities

/**
 * PHONE_DIGITS_MIN is 11, so a 10-digit number fails validation.
 */
object Settings {
	/** The default phone number length set for validation */
	const val PHONE_DIGITS_MIN = 11

}
