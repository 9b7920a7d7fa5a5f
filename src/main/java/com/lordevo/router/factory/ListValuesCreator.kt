/*
 * Contract for building a List of T values from an Android Context.
 */
package com.lordevo.router.factory

import android.content.Context

interface ListValuesCreator<T> {
	fun createArrayOfValues(context:Context):List<T>
}
