package com.lordevo.router.ui.fragments.attach.image

import android.arch.lifecycle.MutableLiveData
import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.media.ExifInterface
import android.provider.MediaStore

import com.lordevo.R
import com.lordevo.router.milador.fields.AttachPhotoTickBox
import com.lordevo.router.database.FormPhotoDAO
import com.lordevo.router.database.beans.FormPhotoBean
import com.lordevo.router.database.beans.TransactionFileBean
import com.lordevo.router.utilities.FileTools

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Random

/**
 * Fills imagesList with the form's own photos followed by gallery images, and writes resized
 * copies of the selected ones for attaching.
 */
class MobileImagesWorker(
    private val context: Context,
    private val attachPhotoTickBox: AttachPhotoTickBox?,
    var formPhotos: List<TransactionFileBean>
) {
    var imagesList = MutableLiveData<List<ImageItem>>()

    private val usedImageNumbers = HashSet<Int>()

    // ===========================================================
    // PUBLIC METHODS
    // ===========================================================

    /** Builds a list of ImageItem objects from the phone gallery and any photos that have been taken via the app for this Form.
     */
    fun getImageItems(notaryOnly: Boolean, penTransactionBeanKey: Int?) {

        val formPhotoBeans: ArrayList<FormPhotoBean>

        // Form photos come from the database only when there is no tick box and a transaction key
        // is given; otherwise the list starts empty.
        if (attachPhotoTickBox == null && penTransactionBeanKey != null){
            formPhotoBeans = (FormPhotoDAO.getInstance() as FormPhotoDAO).getFormPhotoBeans(
                penTransactionBeanKey,
                context
            )
        } else {
            formPhotoBeans = arrayListOf()
        }
  
        // The following lines access the phones gallery of items
        val projection = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA)
        val contentResolver = context.contentResolver

        val c: Cursor? = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection, null, null, MediaStore.Images.Media._ID + " desc"
        )

        // In notaryOnly mode gallery rows are not counted or added, so only form photos are
        // listed, though the cursor is still queried.
        val externalImageCursorCount = if (!notaryOnly && c != null) c.count else 0
        var thumbnailCount = formPhotoBeans.size + externalImageCursorCount

        var imageItems : ArrayList<ImageItem>
        try {
            imageItems = ArrayList()
            // When there is nothing to show, an empty list is still posted so observers receive a
            // value.
            if (thumbnailCount > 0) {

                // Paths already attached to the tick box, if any
                var paths:List<String>? = null
                if ( attachPhotoTickBox != null ) paths = attachPhotoTickBox.attachmentPathList

                // Form photos are added before gallery rows, and gallery rows arrive newest first
                // because the query sorts by _ID descending.
                initSelectedItems(formPhotoBeans, paths, imageItems)
                initSelectedWIthNotaryCondition(
                    contentResolver,
                    c,
                    notaryOnly,
                    paths,
                    imageItems
                )
                imagesList.value  = imageItems
                
            } else {
                imagesList.value =  ArrayList()
            }
        } finally {
            // The cursor is closed here even if building the items throws, and also in notaryOnly
            // mode where it is never read.
            c?.close()
        }
    }

    // ===========================================================
    // PRIVATE METHODS
    // ===========================================================

    private fun initSelectedItems(
        formPhotos: ArrayList<FormPhotoBean>,
        attachmentPathList: List<String>?,
        imageItems: MutableList<ImageItem>
    ) {
        for (formPhoto in formPhotos) {
            // Add a selected image to the collection
            val path = formPhoto.photoPath
            val imageItem = ImageItem(path)
            imageItems.add(imageItem)
            // Update the selected flag based on the passed paths
            if (attachmentPathList != null) {
                // Either a match in the tick box paths or a match with an already attached file
                // marks the item as selected.
                if (attachmentPathList.contains(imageItem.path)) {
                    imageItem.isSelected = true
                }
            }
            for (tf in this.formPhotos) {
                if (tf.filePath == imageItem.path) {
                    imageItem.isSelected = true
                    break
                }
            }
        }
    }

    private fun initSelectedWIthNotaryCondition(
        contentResolver: ContentResolver,
        externalImageCursor: Cursor?,
        notaryOnly: Boolean,
        attachmentPathList: List<String>?,
        imageItems: MutableList<ImageItem>
    ) {
        if (externalImageCursor != null && !notaryOnly) {
            // An empty cursor fails moveToFirst, so no gallery items are added.
            if (externalImageCursor.moveToFirst()) {
                val resources = context.resources
                while (!externalImageCursor.isAfterLast) {
                    // Add a selected image to the collection
                    val imageItem = getImageItem(
                        externalImageCursor,
                        contentResolver,
                        resources,
                        true
                    )
                    imageItems.add(imageItem)
                    // Update the selected flag based on the passed paths
                    if (attachmentPathList != null) {
                        if (attachmentPathList.contains(imageItem.path)) {
                            imageItem.isSelected = true
                        }
                    }
                    externalImageCursor.moveToNext()
                }
            }
        }
    }

    private fun getImageItem(
        thumbnailsCursor: Cursor,
        contentResolver: ContentResolver,
        resource: Resources,
        isExternal: Boolean
    ): ImageItem {

        val id = thumbnailsCursor.getInt(
            thumbnailsCursor
                .getColumnIndex(MediaStore.Images.Media._ID)
        )
        val path = thumbnailsCursor.getString(
            thumbnailsCursor
                .getColumnIndex(MediaStore.Images.Media.DATA)
        )
        val name = context.getString(R.string.attach_fragment_temp_image)
        return ImageItem(contentResolver, id, -1, name, isExternal, path)
    }

    /** Returns the file paths of the selected images, resized to the configured photo quality */
    fun getSelectedAttachPhotos(): List<String> {
        val attachmentList = ArrayList<String>()
        usedImageNumbers.clear()

        // An unrecognised setting leaves 0, which getScaledImagePath scales like the 25% case.
        var photoQuality = 0
        val photoQual = FileTools.getPhotoQualityFileValue(context)

        if (photoQual == "Full") photoQuality = 100
        if (photoQual == "Large (75% of the original)") photoQuality = 75
        if (photoQual == "Medium (50% of the original)") photoQuality = 50
        if (photoQual == "Small (25% of the original)") photoQuality = 25

        // If getImageItems has not posted a value yet, this list is empty and the fallback below
        // applies.
        for (imageItem in currentImages() ){
            if (imageItem.isSelected) {
                val imagePath = getScaledImagePath(imageItem.path, photoQuality)
                if (imagePath != null) { attachmentList.add(imagePath) }
            }
        }

        // Fall back to the form's photos when no image is selected
        if (attachmentList.isEmpty() ) {
            if (formPhotos.isNotEmpty() ){
                for (tf in formPhotos) {
                    val imagePath = getScaledImagePath(tf.filePath, photoQuality)
                    if (imagePath != null) {
                        attachmentList.add( imagePath )
                    }
                }
            }
        }
        return attachmentList
    }

    private fun currentImages(): List<ImageItem>{
        return imagesList.value ?: arrayListOf<ImageItem>()
    }

    private fun getScaledImagePath(path: String, qual: Int): String? {

        // At 100 the return exits with the original path and no copy is written. Other values
        // scale both sides, e.g. 4000x3000 at 50 gives 2000x1500.
        val b: String? = if (qual == 100) {
            return path
        } else {
            val bmp: Bitmap = BitmapFactory.decodeFile(path) ?: return null
            val ratio: Double = when (qual) {
                50 -> 0.5
                75 -> 0.75
                else -> 0.25
            }
            // toInt truncates, e.g. width 1001 at 0.25 gives 250.
            val newwidth = (bmp.width.toDouble() * ratio).toInt()
            val newheight = (bmp.height.toDouble() * ratio).toInt()
            this.getResizedBitmap(bmp, newwidth, newheight)
        }
        return b
    }

    /**
     * Create a re-sized bitmap by sending in a desired height and width.
     *
     * @param bm        Original according to [Bitmap]
     * @param newWidth  Target new width
     * @param newHeight Target new height
     * @return The path of the saved, scaled image
     */
    fun getResizedBitmap(bm: Bitmap, newWidth: Int, newHeight: Int): String? {

        // Create a bitmap the size we want and scale up or down to that size
        val scaleBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888)
        // Calculate the scale we want to apply based on original bitmap
        val scaleX = newWidth.toFloat() / bm.width
        // The ratios come from the target size, e.g. 2000/4000 = 0.5 on each axis. The pivot at
        // the origin lets the drawn image fill the new bitmap from its top-left corner.
        val scaleY = newHeight.toFloat() / bm.height
        val matrix = Matrix()
        matrix.setScale(scaleX, scaleY, 0.0f, 0.0f)

        // Now do the scaling based on the matrix using the object canvas
        val canvas = Canvas(scaleBitmap)
        canvas.setMatrix(matrix)
        // The filter flag smooths pixels while scaling.
        canvas.drawBitmap(bm, 0f, 0f, Paint(Paint.FILTER_BITMAP_FLAG))

        // Finally save the scaled bitmap
        val directory = File(context.getExternalFilesDir(null).toString() + "/" + ".req_images")
        directory.mkdirs()
        val n = Random()
        // Names draw on only 0..9999 and are not repeated within one send; an existing file with
        // that name from an earlier send is deleted first.
        var i: Int = n.nextInt(10000)
        while (!usedImageNumbers.add(i)) i = n.nextInt(10000)
        val imageSaveName = "Image-$i.jpg"
        val temp_image = File(directory, imageSaveName)
        val imgFilePath = temp_image.absolutePath
        if (temp_image.exists()) {
            temp_image.delete()
        }
        try {
            FileOutputStream(temp_image).use { out ->
                // JPEG quality stays at 90 for every setting. The photo quality setting changes only
                // the dimensions.
                scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
                out.flush()
            }

        } catch (e: Exception) {
            // No path is returned when writing failed.
            e.printStackTrace()
            scaleBitmap.recycle()
            return null
        }

        // Cleanup
        scaleBitmap.recycle()
        return imgFilePath
    }

    // ======= Can use this to rotate a bitmap if required ============
    fun Bitmap.rotate(degrees: Float): Bitmap {
        val matrix = Matrix().apply { postRotate(degrees) }
        return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
    }

    /**
     * Returns the image rotated to match its EXIF orientation. Throws NullPointerException when
     * imgUrl is null or the EXIF data cannot be read.
     */
    fun getUprightImage(imgUrl: String?): Bitmap {
        var ei: ExifInterface? = null
        try {
            ei = ExifInterface(imgUrl!!)
        } catch (e: IOException) {
        }

        if (ei == null) {
            throw NullPointerException()
        }

        // A missing tag counts as normal, and mirrored or transposed orientations fall to the else
        // branch, so those images are not rotated.
        val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        var rotation = 0
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotation = 90
            ExifInterface.ORIENTATION_ROTATE_180 -> rotation = 180
            ExifInterface.ORIENTATION_ROTATE_270 -> rotation = 270
            else -> {
            }
        }

        val matrix = Matrix()
        if (rotation != 0f.toInt()) {
            matrix.preRotate(rotation.toFloat())
        }

        val bMap = BitmapFactory.decodeFile(imgUrl)

        return Bitmap.createBitmap(bMap, 0, 0, bMap.width, bMap.height, matrix, true)
    }


}
