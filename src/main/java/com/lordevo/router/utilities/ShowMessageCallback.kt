/*
 * A single-method callback that hands one text string to whoever implements it.
 */
package com.lordevo.router.utilities

interface ShowMessageCallback {
    fun onShowMessage(text: String)
}
