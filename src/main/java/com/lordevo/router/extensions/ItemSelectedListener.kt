/*
 * Callback for reporting a selected item, which is untyped and may be null.
 */
package com.lordevo.router.extensions

interface ItemSelectedListener {
	fun onItemSelected(item:Any?)
}
