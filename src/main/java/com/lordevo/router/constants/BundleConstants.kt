/*
 * Key names shared by code that writes and reads values in Android bundles.
 */
package com.lordevo.router.constants

object BundleConstants {
        const val PEN_TRANSACTION_KEY = "penTransactionKey"
        const val HISTORY_TYPE = "historyType"
        const val SHOULD_SET_ALL_STORED_DATA = "setStorageData"
        const val SEND_TITLE="sendTitle"
        const val TOKEN_EXPIRED="tokenExpired"

}
