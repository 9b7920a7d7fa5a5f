/*
 * Shows a camera preview on a SurfaceView that registers itself as its own holder callback in
 * init. When the surface is created, the camera is bound to it and previewing starts. On each size
 * or format change, the preview is stopped, its rotation is recomputed from the display rotation,
 * and the preview is restarted. With a null camera, each of these steps does nothing.
 */
package com.lordevo.router.ui.customviews

import android.content.Context
import android.hardware.Camera
import android.view.Display
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.WindowManager

import com.lordevo.router.utilities.BaseLogger

import java.io.IOException

class CameraPreview(private val currentContext: Context, private val camera: Camera?) :
    SurfaceView(currentContext), SurfaceHolder.Callback {
    private val surfaceHolder: SurfaceHolder = holder

    init {
        surfaceHolder.addCallback(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            camera?.setPreviewDisplay(holder)
            camera?.startPreview()
        } catch (e: IOException) {
            BaseLogger.logError(TAG, "Error setting camera preview: " + e.message)
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {}
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, w: Int, h: Int) {
        if (surfaceHolder.surface == null) {
            return
        }
        // Failures while stopping are ignored so that the preview is still rebound and restarted
        // below.
        try {
            camera?.stopPreview()
        } catch (e: Exception) {
        }
        setCameraDisplayOrientation()
        try {
            camera?.setPreviewDisplay(surfaceHolder)
            camera?.startPreview()
        } catch (e: Exception) {
            BaseLogger.logError(TAG, "Error starting camera preview: " + e.message)
        }
    }

    fun setCameraDisplayOrientation() {
        if (camera == null) {
            return
        }
        val info = Camera.CameraInfo()
        // Camera info is always read for id 0.
        val cameraId = 0
        Camera.getCameraInfo(cameraId, info)
        val windowManager: WindowManager =
            currentContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display: Display = windowManager.getDefaultDisplay()
        val rotation: Int = display.getRotation()
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }
        var result: Int
        // Front camera with orientation 270 at rotation 90 gives (270+90)%360 = 0, then
        // (360-0)%360 = 0. At rotation 0 it gives 270, then 90. Back camera with orientation 90 at
        // rotation 90 gives (90-90+360)%360 = 0, and at rotation 0 it gives 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % CIRCLE_DEGREEC
            result = (CIRCLE_DEGREEC - result) % CIRCLE_DEGREEC  // compensate the mirror
        } else {
            result = (info.orientation - degrees + CIRCLE_DEGREEC) % CIRCLE_DEGREEC
        }
        camera.setDisplayOrientation(result)
    }
    companion object {
        private const val CIRCLE_DEGREEC = 360
        private val TAG = CameraPreview::class.java.toString()
    }
}
