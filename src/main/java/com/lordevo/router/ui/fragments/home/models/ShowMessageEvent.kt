/*
 * Immutable event carrying the text of one message to show.
 */
package com.lordevo.router.ui.fragments.home.models

data class ShowMessageEvent(val message: String)
