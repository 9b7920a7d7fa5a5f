/*
 * Wraps Android Log calls at error, debug, warning and info levels, replacing a null message with
 * an empty string.
 */
package com.lordevo.router.utilities

import android.util.Log

object BaseLogger {
    fun logError(tag:String,exception: Exception){
        Log.e(tag,exception.message?:"")
    }

    fun logError(tag:String,error:String?){
        Log.e(tag,error?:"")
    }

    fun logDebugMessage(tag:String,message:String?){
        Log.d(tag,message?:"")
    }

    fun logWarningMessage(tag: String,message: String?){
        Log.w(tag,message?:"")
    }

    fun logInfo(tag: String,message: String?){
        Log.i(tag,message?:"")
    }
}
