/*
 * Converts an orientation code from 1 to 4 plus a landscape flag into a rotation in degrees, and
 * sorts sensor angles into bands; every member is stateless.
 */
package com.lordevo.router.utilities.camera

object OrientationHelper {
    val ORIENTATION_PORTRAIT_NORMAL = 1
    val ORIENTATION_PORTRAIT_INVERTED = 3
    val ORIENTATION_LANDSCAPE_NORMAL = 2
    val ORIENTATION_LANDSCAPE_INVERTED = 4

    val TAG = "OrientationHelper"

    fun initRotation(landscape: Boolean, orientation: Int): Int {
        // Codes outside 1 to 4 fall through every branch and return 0.
        var rotate = 0
        if (orientation == ORIENTATION_PORTRAIT_NORMAL) {
            rotate = if (landscape) {
                180
            } else {
                90
            }
        } else if (orientation == ORIENTATION_LANDSCAPE_NORMAL) {
            rotate = if (landscape) {
                0
            } else {
                90
            }
        } else if (orientation == ORIENTATION_PORTRAIT_INVERTED) {
            rotate = if (landscape) {
                0
            } else {
                270
            }
        } else if (orientation == ORIENTATION_LANDSCAPE_INVERTED) {
            rotate = if (landscape) {
                180
            } else {
                270
            }
        }
        return rotate
    }

    fun isLandscape(orientation: Int): Boolean {
        // This band wraps past zero: 350 and 44 match, but 45 does not.
        return orientation >= 315 || orientation < 45
    }

    fun isLandscapeInverted(orientation: Int): Boolean {
        // Covers 135 to 224; angles from 45 to 134 match none of the three checks.
        return orientation < 225 && orientation >= 135
    }

    fun isPortraitInverted(orientation: Int): Boolean {
        return orientation < 315 && orientation >= 225
    }
}
