/*
 * Hides the soft keyboard for the focused view; any exception is logged under TAG instead of
 * thrown.
 */
package com.lordevo.router.extensions

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

private const val TAG = "ActivityExt"
fun Activity.hideKeyboard() {
	avoidException(TAG) {
		val view = currentFocus
		// With no focused view there is no window token, so nothing happens.
		if(view != null) {
			val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
			imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
		}
	}

}
