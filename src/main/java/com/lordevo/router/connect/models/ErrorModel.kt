/*
 * The error code and optional message that ApiCallAsync passes to onApiCallError.
 */
package com.lordevo.router.connect.models

data class ErrorModel(var errorCode: Int = 0 , var message: String?)
