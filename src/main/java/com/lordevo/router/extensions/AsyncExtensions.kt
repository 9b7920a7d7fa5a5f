/*
 * Runs a lambda off the main thread, either through a one-shot AsyncTask or a new Thread.
 */
package com.lordevo.router.extensions

import android.os.AsyncTask

fun doMethodInBackground(body: () -> Unit) {
	object : AsyncTask<Void, Void, Void>() {
		override fun doInBackground(vararg params: Void?): Void? {
			body()
			return null
		}
	}.execute()
}

fun runInBackground(body: () -> Unit) {
	Thread(body).start()
}
