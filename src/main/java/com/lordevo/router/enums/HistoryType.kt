/*
 * Selects which pen transaction history list is loaded: inbox, outbox or sent.
 */
package com.lordevo.router.enums

enum class HistoryType(){
    INBOX, OUTBOX, SENT
}
