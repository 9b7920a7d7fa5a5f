/*
 * Shorthand visibility setters; changeVisibility maps false to GONE, which frees the view's layout
 * space.
 */
package com.lordevo.router.extensions

import android.view.View

fun View.visible(){
	visibility = View.VISIBLE
}

fun View.invisible() {
	visibility = View.INVISIBLE
}

fun View.gone(){
	visibility = View.GONE
}

fun View.changeVisibility(isVisible:Boolean){
	if(isVisible) visible() else gone()
}
