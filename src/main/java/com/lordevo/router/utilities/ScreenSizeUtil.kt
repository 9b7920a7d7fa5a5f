package com.lordevo.router.utilities

import android.app.Activity
import android.graphics.Point

object ScreenSizeUtil {

	/** Model for keeping track of the screen size */
	data class SizeModel( var width: Int, var height: Int)

	/** Retrieve size of the screen */
	fun getScreenSize(activity : Activity): SizeModel {
		val windowManager = activity.windowManager
		val display = windowManager.defaultDisplay
		val size = Point()
		/**
		 * Gives pixels for the current rotation. Some system decoration may be excluded, so the
		 * result can be smaller than the physical display.
		 */
		display.getSize(size)
		return SizeModel(width = size.x, height = size.y)
	}
}
