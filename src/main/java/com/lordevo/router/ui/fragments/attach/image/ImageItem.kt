/*
 * Describes one image shown in the attach picker, either a gallery image found by MediaStore IDs
 * through a ContentResolver or a form photo known only by its file path. getThumbnail builds the
 * drawable for either kind and falls back to a bundled raw resource when no bitmap can be made.
 */
package com.lordevo.router.ui.fragments.attach.image

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.provider.MediaStore

import com.lordevo.R
import com.lordevo.router.utilities.bitmap.BitmapHelper

import java.io.Serializable

class ImageItem : Serializable {
    var imageID: Int = 0
    private var formThumbnail: Drawable? = null
    var name: String? = null
    private var cr: ContentResolver? = null
    private var thumbnailID: Int? = null
    var isExternal: Boolean? = null
    val path: String
    private var formPhoto: Boolean = false
    var isSelected: Boolean = false

    constructor(
        crParam: ContentResolver,
        imageIDParam: Int,
        thumbnailIDParam: Int,
        nameStr: String,
        isExternalP: Boolean,
        path: String,
    ) {
        this.name = nameStr
        this.cr = crParam
        this.imageID = imageIDParam
        this.thumbnailID = thumbnailIDParam
        this.isExternal = isExternalP
        this.path = path
    }

    /**
     * Form-photo form: no ContentResolver or IDs are set, so getThumbnail must take the file-path
     * branch.
     */
    constructor(path: String) {
        this.path = path
        this.formPhoto = true
        this.name = "temporaryForm"
    }

    fun getThumbnail(c: Context): Drawable {
        val sourceBitmap: Bitmap?
        val d: Drawable
        val size = 3
        // Only form photos reuse the stored drawable; gallery images ask MediaStore again on each
        // call even though the field is filled below.
        if (formPhoto && formThumbnail != null) {
            return formThumbnail!!
        } else {
            sourceBitmap = if (formPhoto) {
                BitmapHelper.getScaledBitmap(
                    this.path,
                    200,
                    200,
                )
            } else {
                MediaStore.Images.Thumbnails.getThumbnail(
                    cr,
                    imageID.toLong(),
                    size,
                    null,
                )
            }
            if (sourceBitmap != null) {
                d = BitmapDrawable(c.resources, sourceBitmap)
                formThumbnail = d
                return d
            } else {
                // The fallback drawable is read fresh each time and not stored, so a missing
                // bitmap is tried again on the next call.
                d = c.resources.openRawResource(R.raw.abcd).use {
                    Drawable.createFromStream(
                        it,
                        "Resource Car Image",
                    )
                }
                return d
            }
        }
    }

    override fun toString(): String {
        return name ?: ""
    }
}
