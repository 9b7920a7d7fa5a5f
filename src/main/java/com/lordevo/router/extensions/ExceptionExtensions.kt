/*
 * Runs a block, catching any Exception and logging it under the tag instead of rethrowing.
 */
package com.lordevo.router.extensions

import com.lordevo.router.utilities.BaseLogger

fun avoidException(tag:String, body:() -> Unit) {
	try {
		body()
	}catch (e:Exception){
		BaseLogger.logError(tag, e)
	}
}
