/*
 * Opens the camera while the screen is in front and tries to decode every preview frame with
 * ZXing. A code not yet stored under the same key is added to the shared list, the whole list is
 * saved, and the code is appended to the on-screen list. The camera and its preview exist only
 * between onResume and onPause, which must release them again; the Done label just finishes the
 * activity.
 */
package com.lordevo.router.ui.activity.barcode

import android.content.Context
import android.hardware.Camera
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView

import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.lordevo.R
import com.lordevo.router.ui.base.BaseActivity
import com.lordevo.router.ui.customviews.CameraPreview
import com.lordevo.router.utilities.ObjectSerializer
import com.lordevo.router.utilities.gv.GlobalVariables

/**
 * Scans barcodes with the camera. Each new code is added to GlobalVariables' barcodes as
 * "<code> <key>", the key being the transaction key of the "key" extra, and the list is saved to
 * the "MyPrefsFile" preferences under "LIST", where AttachFragment reads it back.
 */
class BarcodeReaderActivity : BaseActivity() {

    /**
     * Set in onResume and cleared in onPause, so the null-checked calls there do nothing once the
     * camera is released.
     */
    private var camera: Camera? = null
    /**
     * One reader is used for every frame; decode resets it after each attempt.
     */
    private val reader = MultiFormatReader()

    override fun getLayoutId() = R.layout.activity_barcode_reader

    override fun initUi(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.barcodeDone).setOnClickListener { finish() }
    }

    override fun onResume() {
        super.onResume()
        camera = Camera.open()
        // Each frame is decoded at the preview size the camera reports for it.
        camera?.setPreviewCallback { data, cam -> decode(data, cam.parameters.previewSize) }
        // A new preview view is added on each resume, which is why onPause empties the frame
        // first.
        findViewById<FrameLayout>(R.id.barcodePreview).addView(CameraPreview(this, camera))
    }

    override fun onPause() {
        super.onPause()
        findViewById<FrameLayout>(R.id.barcodePreview).removeAllViews()
        // The callback is cleared before release, so no more frames reach decode.
        camera?.setPreviewCallback(null)
        camera?.release()
        camera = null
    }

    private fun decode(data: ByteArray, size: Camera.Size) {
        // The crop is the whole frame (left 0, top 0, full width and height), with no horizontal
        // mirroring.
        val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        val code = try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: NotFoundException) {
            // A frame without a code is skipped; the finally block still resets the reader.
            return
        } finally {
            reader.reset()
        }
        // For example, code 123 with key T1 gives "123 T1", so the same code under another key is
        // a new entry.
        val entry = code + " " + intent.getStringExtra("key")
        val barcodes = GlobalVariables.getInstance().barcodes
        if (barcodes.contains(entry)) return
        barcodes.add(entry)
        // The whole list is serialized and written again after each new entry.
        getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()
            .putString("LIST", ObjectSerializer.serialize(barcodes)).apply()
        findViewById<TextView>(R.id.barcodeList).append(code + "\n")
    }
}
