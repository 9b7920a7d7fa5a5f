package com.lordevo.router.utilities.bitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import com.lordevo.router.utilities.BaseLogger
import com.lordevo.router.utilities.camera.CameraUtil
import java.io.File

object BitmapHelper {
    const val TAG = "BitmapHelper"

    /**
     * Method to convert display bitmap form the camera data
     * @param options - BitmapFactory.Options
     * @param data - Binary representation of the camera data
     * @return  Bitmap
     */
    fun convertByteArrayToBitmap(data: ByteArray, options: BitmapFactory.Options): Bitmap {
        val reqWidth = 800
        val reqHeight = 600
        // First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true
        // The bounds-only pass returns null and only fills outWidth and outHeight.
        BitmapFactory.decodeByteArray(data, 0, data.size, options)
        // Calculate insample size
        options.inSampleSize = CameraUtil.calculateInSampleSize(options, reqWidth, reqHeight)
        // decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeByteArray(data, 0, data.size, options)
    }

    /**
     * Method to convert display bitmap form the camera data
     * @param data - Binary representation of the camera data
     * @param rotation - Image rotation
     * @return Bitmap - converted bitmap
     */
    fun convertByteArrayToBitmapWithRotation(data: ByteArray, rotation: Int): Bitmap {
        //Convert byte array to bitmap using the BitmapFactory Options
        var bitmap: Bitmap
        val options = BitmapFactory.Options()
        bitmap = convertByteArrayToBitmap(data, options)

       // Rotate the bitmap if necessary
        if (rotation != 0) {
            val matrix = Matrix()
            matrix.postRotate(rotation.toFloat())
            // After the second decode, outWidth and outHeight hold the sampled bitmap's size, so
            // the crop spans the whole decoded bitmap.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true)
        }

        // With rotation 0, the decoded bitmap itself is returned.
        return bitmap
    }

    /**
     * Method to get scaled bitmap from a file name
     * @param fileName - the absolute path of the bitmap file
     * @param width - The width of the target bitmap output
     * @param height - The height of the bitmap target output
     * @return Bitmap
     */
    fun getScaledBitmap(
        fileName: String?, width: Int,
        height: Int
    ): Bitmap? {
        return if (fileName != null) {
            // A null path returns null without touching the file system.
            getScaledBitmap(File(fileName), width, height)
        } else null
    }

    /**
     * Method to get the scaling factor to reduce the size of the image
     */
    fun calculateInSampleSize(
        width: Int,
        height: Int,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        var inSampleSize = 1
        // An image already within both limits gets 1, meaning no upscaling.
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            // Largest power of 2 that keeps both half dimensions above the requested size
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /**
     * Method to scaled bitmap from a file
     * The bounds are decoded first to compute the scaling factor,
     * then the file is decoded at the reduced resolution
     * @param imageFile - the bitmap file
     * @param widthTarget - The width of the bitmap target output
     * @param heightTarget - The height of the bitmap target output
     * @return Bitmap
     */
    fun getScaledBitmap(
        imageFile: File, widthTarget: Int,
        heightTarget: Int
    ): Bitmap? {
        // Stays null when the file is missing, is not a decodable image, or decoding fails.
        var bitmap: Bitmap? = null
        try {
            //Check whether the file exits
            if (imageFile.exists()) {
                //Decode only the bounds to read the image dimensions
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(
                    imageFile.absolutePath, options
                )

                //Calculate the scaling factor
                options.inSampleSize = calculateInSampleSize(
                    options.outWidth, options.outHeight,
                    widthTarget, heightTarget
                )

                //Decode bitmap to the target resolution
                options.inJustDecodeBounds = false
                // This is only a hint to the runtime before the large allocation, and the decode
                // does not depend on it.
                System.gc()
                bitmap = BitmapFactory.decodeFile(
                    imageFile.absolutePath, options
                )
            }
        } catch (t: Throwable) {
            // Catching Throwable also covers OutOfMemoryError from decoding. That error is logged
            // and null is returned.
            BaseLogger.logError(TAG, "Throwable decoding bitmap from file:$t")
        }
        return bitmap
    }
}
