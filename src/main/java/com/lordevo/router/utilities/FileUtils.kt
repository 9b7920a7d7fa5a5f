/*
 * Writes a bitmap to the given file as a JPEG at quality 80. A failure while opening or
 * compressing is logged instead of thrown, and the stream is closed in finally either way.
 */
package com.lordevo.router.utilities

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

object FileUtils {
    const val TAG = "FileUtils"

    fun saveBitmapToFile(pictureFile: File, bitmap: Bitmap) {
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(pictureFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)
        } catch (e: Exception) {
            BaseLogger.logError(TAG, e.message)
        } finally {
            fos?.close()
        }

    }
}
