/*
 * Shows a full-screen camera preview, saves each captured photo through CameraViewModel and, on
 * the back button, returns the saved image paths to the caller. A shutter tap sets isTakingPicture
 * and calls takePicture. mPicture then rotates, saves and displays the image. reconnectCamera
 * restarts the preview 2000 ms later and clears the flag. onPause releases the camera and removes
 * the preview, and onResume rebuilds both and re-enables the orientation listener.
 */
package com.lordevo.router.ui.activity.camera

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.Camera
import android.os.Bundle
import android.widget.FrameLayout

import com.lordevo.R
import com.lordevo.router.ui.base.BaseViewModelActivity
import com.lordevo.router.ui.customviews.BaseImageView
import com.lordevo.router.ui.customviews.CameraPreview
import com.lordevo.router.ui.customviews.InkworksButton
import com.lordevo.router.utilities.BaseLogger
import com.lordevo.router.utilities.ScreenSizeUtil
import com.lordevo.router.utilities.UiUtils
import com.lordevo.router.utilities.camera.CameraUtil

import java.io.File

internal class CameraActivity : BaseViewModelActivity<CameraViewModel>() {

    /**
     * Null between onPause and the next initCamera; released in onPause and onDestroy.
     */
    private var mobileCamera: Camera? = null

    /**
     * Set on the shutter press and cleared in the delayed reconnect or on pause. While it is set,
     * back navigation and further shutter taps are ignored.
     */
    private var isTakingPicture = false

    /**
     * Null means the camera must be reopened, which onResume checks.
     */
    private var cameraPreview: CameraPreview? = null

    override fun getLayoutId() = R.layout.activity_camera

    override fun initViewModel(savedInstanceState: Bundle?) {
        initViewModel()
    }

    override fun initUi(savedInstanceState: Bundle?) {
        finishIfNoCameraPermissions()
        initUi()
    }

    /**
     * Finishes when the device reports no camera hardware feature.
     */
    private fun finishIfNoCameraPermissions() {
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            finish()
        }
    }

    private fun initUi() {
        initBackButtonListener()
        initCamera()
        initTakePhotoListener()
    }

    private fun initBackButtonListener() {
        val backButton = findViewById<InkworksButton?>(R.id.ibBackButton)

        backButton?.setOnClickListener {
            if (!isTakingPicture) {
                val pathList = viewModel.getImagesPathList()

                // With, for example, two saved photos, both paths go back with RESULT_OK; with
                // none, the activity just closes.
                if (!pathList.isEmpty()) {
                    returnFilepath(pathList)
                } else {
                    finish()
                }
            }
        }
    }

    private fun initCamera() {

        // Also called from onResume after a pause has released the previous camera.
        mobileCamera = CameraUtil.initCamera()

        cameraPreview = CameraPreview(this, mobileCamera)

        val preview = findViewById<FrameLayout>(R.id.cameraViewHolder)
        preview.addView(cameraPreview)
    }

    private fun initTakePhotoListener() {
        val takePhotoButton = findViewById<InkworksButton>(R.id.ibTakePhoto)


        takePhotoButton?.setOnClickListener {
            if (!isTakingPicture) {
                this@CameraActivity.isTakingPicture = true

                // Marks the button active until reconnectCamera or onPause resets it.
                findViewById<InkworksButton>(R.id.ibTakePhoto)?.setActive(true)

                // Only the JPEG callback is given, so mPicture receives the image bytes.
                mobileCamera?.takePicture(null, null, mPicture)
            }
        }
    }

    override fun onBackPressed() {
        if (!isTakingPicture) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        mobileCamera?.release()
    }

    override fun onPause() {
        super.onPause()

        viewModel.orientationEventListener?.disable()

        // The hardware camera is let go while paused, so that other apps can open it, and opened
        // again on resume. A picture still being taken is dropped with it.
        findViewById<FrameLayout>(R.id.cameraViewHolder).removeView(cameraPreview)
        cameraPreview = null
        mobileCamera?.release()
        mobileCamera = null
        isTakingPicture = false
        findViewById<InkworksButton>(R.id.ibTakePhoto)?.setActive(false)
    }

    override fun onResume() {
        super.onResume()

        // Skipped while a preview already exists, so the camera is not opened twice.
        if (cameraPreview == null) {
            initCamera()
        }
        // The listener is built again on every resume and enabled only when the device can detect
        // orientation.
        viewModel.initOrientationEventListener()

        if (viewModel.orientationEventListener?.canDetectOrientation() == true) {
            viewModel.orientationEventListener?.enable()
        }
    }

    private fun returnFilepath(filepath: ArrayList<String>) {
        val bundle = Bundle()
        // The caller reads the paths under PHOTO_FILE_RESULT.
        bundle.putStringArrayList(PHOTO_FILE_RESULT, filepath)

        val intent = Intent()
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Runs once per capture. The early return on a null file still passes through finally, so the
     * preview is always restarted and the shutter unblocked.
     */
    private val mPicture = Camera.PictureCallback { data, camera ->
        try {
            val pictureFile = viewModel.initPictureFile() ?: return@PictureCallback

            val bitmap = initBitmapFromByteArray(pictureFile, data)

            findViewById<BaseImageView>(R.id.previewImage)?.setImageBitmap(bitmap)

        } catch (error: OutOfMemoryError) {
            // Logs the used heap in bytes, computed as total minus free memory.
            BaseLogger.logError(TAG, "onPictureTaken - usedMemory(OutOfMemoryError): " +
                    "${Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()}")

            UiUtils.showToast(getString(R.string.camera_big_image_error), this)
        } catch (error: Exception) {
            BaseLogger.logError(TAG, "onPictureTaken - Exception: $error")
        } finally {
            reconnectCamera()
        }
    }

    // The preview stops after a picture is taken, so it is restarted after a short delay
    private fun reconnectCamera() {
        // Posted on the preview view, so nothing is scheduled when onPause has already cleared
        // cameraPreview; onPause has then reset the flag itself.
        cameraPreview?.postDelayed({
            try {
                // Does nothing if the camera was released before the delay ran out.
                mobileCamera?.run {
                    reconnect()
                    startPreview()
                }
            } catch (e: Exception) {
                BaseLogger.logError(TAG, e.message)
            }

            // Cleared after the delay (or on pause), so the shutter stays blocked for 2000 ms
            // after each capture.
            isTakingPicture = false

            findViewById<InkworksButton>(R.id.ibTakePhoto)?.setActive(false)

        }, RECONNECT_CAMERA_DELAY)
    }

    private fun initBitmapFromByteArray(pictureFile: File, data: ByteArray): Bitmap? {
        val screenSize = ScreenSizeUtil.getScreenSize(this)
        // A square screen counts as landscape; for example, 1920×1080 gives true.
        val isLandscape = screenSize.width >= screenSize.height

        val rotation = viewModel.initRotation(isLandscape)

        // The bytes are decoded and turned by the rotation chosen above; the same bitmap is saved
        // and then shown.
        val bitmap = viewModel.getBitmapFromByteArray(data, rotation)

        viewModel.saveBitmapToFile(bitmap, pictureFile)

        return bitmap
    }

    private fun initViewModel() {
        // A missing extra becomes an empty key.
        val penTransactionKey = intent.getStringExtra("penTransactionKey") ?: ""

        val factory = CameraViewModelProvider(application, penTransactionKey)
        val cameraViewModel = ViewModelProviders.of(this, factory).get(CameraViewModel::class.java)

        viewModel = cameraViewModel
    }

    companion object {
        private const val TAG = "CameraActivity"
        const val PHOTO_FILE_RESULT = "photo_file_result"
        /**
         * Delay in milliseconds.
         */
        const val RECONNECT_CAMERA_DELAY = 2000L
    }
}
