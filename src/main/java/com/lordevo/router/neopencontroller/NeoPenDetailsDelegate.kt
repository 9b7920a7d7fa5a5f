package com.lordevo.router.neopencontroller

import com.lordevo.router.ui.fragments.pen_configuration.NeoPenDetails

/**
 * Delegate interface for information retrieved from
 * the connected pen.
 *
 */
interface NeoPenDetailsDelegate {
    /**
     * Called when the details of the pen were retrieved.
     * @param details information retrieved from
     * connected pen.
     */
    fun detailsRetrieved(details: NeoPenDetails)

    /**
     * Called instead of detailsRetrieved when the pen's details could not be read.
     */
    fun detailsFailed()
}
