/*
 * Opens the device camera and picks a power-of-two bitmap downsampling factor; the two functions
 * share no state.
 */
package com.lordevo.router.utilities.camera

import android.graphics.BitmapFactory
import android.hardware.Camera

object CameraUtil {
    fun initCamera(): Camera? {
        var cam: Camera? = null
        try {
            // If opening fails, the exception is logged and null is returned.
            cam = Camera.open()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return cam
    }

    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            // Doubles only while both halves stay above the request: 4000x3000 bounds with
            // 1000x750 requested give halves 2000 and 1500, so the factor becomes 2, then 1000 is
            // not above 1000 and it stops.
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }
}
