/*
 * Backs a camera screen that saves captured pictures. An orientation listener keeps the latest
 * device orientation, and initRotation turns it into a rotation for captured images.
 * initPictureFile creates and records a new photo file under the pen transaction key; the captured
 * bytes are decoded with the rotation and written into that file. getImagesPathList returns the
 * recorded files as paths.
 */
package com.lordevo.router.ui.activity.camera

import android.app.Application
import android.graphics.Bitmap
import android.hardware.SensorManager
import android.view.OrientationEventListener

import com.lordevo.router.ui.base.viewmodel.BaseAndroidViewModel
import com.lordevo.router.utilities.FileSystemAPI
import com.lordevo.router.utilities.FileUtils
import com.lordevo.router.utilities.bitmap.BitmapHelper
import com.lordevo.router.utilities.camera.OrientationHelper

import java.io.File
import java.io.IOException
import java.util.UUID

class CameraViewModel(private var app: Application, private val penTransactionKey: String) : BaseAndroidViewModel(app) {
    var orientationEventListener: OrientationEventListener? = null
    var imagesList: MutableList<File> = ArrayList()
    /**
     * Starts at -1 until the listener reports a reading, so initRotation called before any sensor
     * callback passes -1 to OrientationHelper.
     */
    private var cameraOrientation = -1

    fun initOrientationEventListener() {
        // Builds the listener only once; repeated calls keep the existing instance. Each callback
        // maps the raw angle to one of four constants, and portrait normal is the fall-through
        // case.
        if (orientationEventListener == null) {
            orientationEventListener = object : OrientationEventListener(app, SensorManager.SENSOR_DELAY_NORMAL) {
                override fun onOrientationChanged(orientation: Int) {
                    if (OrientationHelper.isLandscape(orientation)) {
                        cameraOrientation = OrientationHelper.ORIENTATION_LANDSCAPE_NORMAL
                    } else if (OrientationHelper.isPortraitInverted(orientation)) {
                        cameraOrientation = OrientationHelper.ORIENTATION_PORTRAIT_INVERTED
                    } else if (OrientationHelper.isLandscapeInverted(orientation)) {
                        cameraOrientation = OrientationHelper.ORIENTATION_LANDSCAPE_INVERTED
                    } else {
                        cameraOrientation = OrientationHelper.ORIENTATION_PORTRAIT_NORMAL
                    }
                }
            }
        }
    }

    fun initRotation(isLandscape: Boolean): Int {
        return OrientationHelper.initRotation(isLandscape, cameraOrientation)
    }

    /**
     * Paths come out in the order initPictureFile created the files.
     */
    fun getImagesPathList(): ArrayList<String> {
        val images = ArrayList<String>()

        for (file: File in imagesList) {
            images.add(file.path)
        }

        return images
    }

    fun initPictureFile(): File {
        // A fresh random UUID on each call gives every photo its own file under the transaction
        // key.
        val pictureId: UUID = UUID.randomUUID()

        val pictureFile = FileSystemAPI.getInstance().newFormPhoto(app, penTransactionKey, pictureId)

        // The file is recorded before anything is written to it, so the list can hold files whose
        // save has not happened yet or has failed.
        imagesList.add(pictureFile)

        return pictureFile
    }

    fun getBitmapFromByteArray(byteArray: ByteArray, rotation: Int): Bitmap {
        return BitmapHelper.convertByteArrayToBitmapWithRotation(byteArray, rotation)
    }

    @Throws(IOException::class)
    fun saveBitmapToFile(bitmap: Bitmap, pictureFile: File) {
        FileUtils.saveBitmapToFile(pictureFile, bitmap)
    }
}
