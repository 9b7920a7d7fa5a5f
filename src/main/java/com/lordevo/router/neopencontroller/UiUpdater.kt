/*
 * Passes a home screen refresh through an Android Handler: a sender posts code
 * UPDATE_FRAGMENT_HOME to uiDataSender, and handleMessage calls onUIUpdated on the thread that
 * created the handler.
 */
package com.lordevo.router.neopencontroller

import android.os.Handler
import android.os.Message

import com.lordevo.router.ui.fragments.home.UIUpdateCallback

class UiUpdater(homeUpdate: UIUpdateCallback) {
    var uiDataSender: UiUpdateHandler = UiUpdateHandler(homeUpdate)

    class UiUpdateHandler(var homeUpdate: UIUpdateCallback) :
        Handler() {
        override fun handleMessage(msg: Message) {
            // Any other message code is ignored.
            when (msg.what) {
                UPDATE_FRAGMENT_HOME -> homeUpdate.onUIUpdated()
            }
        }
    }

    companion object {
        const val UPDATE_FRAGMENT_HOME: Int = 10
    }
}
