/*
 * Immutable record of a retry count, a reset count and an optional extra message.
 */
package com.lordevo.router.models

data class RetryModel(val retryCount:Int, val resetCount:Int, val additionalMessage:String?)
