package com.lordevo.router.extensions

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

/**
 * Shows entries (their toString()) as the spinner's items; null shows none.
 */
fun Spinner.setSpinnerEntries(entries: List<Any?>?) {
	val arrayAdapter = ArrayAdapter<Any?>(context, android.R.layout.simple_spinner_item, entries ?: emptyList())
	arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
	adapter = arrayAdapter
}

/**
 * Selects the entry equal to value; a value that is not an entry leaves the selection as it is.
 */
fun Spinner.setSpinnerValue(value: Any?) {
	val arrayAdapter = adapter as? ArrayAdapter<*> ?: return
	for (position in 0 until arrayAdapter.count) {
		if (arrayAdapter.getItem(position) == value) {
			setSelection(position, false)
			return
		}
	}
}

/**
 * Hands each selected entry to listener; null removes the listener.
 */
fun Spinner.setSpinnerItemSelectedListener(listener: ItemSelectedListener?) {
	if (listener == null) {
		onItemSelectedListener = null
		return
	}
	onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
		override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
			listener.onItemSelected(parent.getItemAtPosition(position))
		}

		override fun onNothingSelected(parent: AdapterView<*>) {}
	}
}
