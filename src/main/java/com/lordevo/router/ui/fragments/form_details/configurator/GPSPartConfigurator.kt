/*
 * Reveals the GPS row and fills it with the transaction's GPS time, longitude, latitude and
 * altitude in one formatted resource string.
 */
package com.lordevo.router.ui.fragments.form_details.configurator

import android.view.View
import android.widget.TextView
import com.lordevo.R
import com.lordevo.databinding.FragmentFormDetailsBinding
import com.lordevo.router.database.beans.PenTransactionBean
import com.lordevo.router.extensions.visible
import com.lordevo.router.utilities.DateUtils
import com.lordevo.router.utilities.DestinyConstants

class GPSPartConfigurator(binding: FragmentFormDetailsBinding, private val penTransactionBean: PenTransactionBean) {
    private val valueGps: TextView = binding.valueGps
    private val titleGps: TextView = binding.titleGps
    private val lineGps: View = binding.lineGps

    fun showGPS() {
        lineGps.visible()
        titleGps.visible()
        valueGps.visible()
        // A null GPS time becomes an empty string, so the format still gets four arguments. The
        // date pattern is chosen by the configured server.
        val gpsDateString = if (penTransactionBean.gpsTime != null) DateUtils.initDateFormatByServer(DestinyConstants.server).format(penTransactionBean.gpsTime) else ""
        // The argument order is time, longitude, latitude, altitude, and it must match the
        // placeholders in form_details_gps_format.
        valueGps.text = lineGps.context.getString(R.string.form_details_gps_format, gpsDateString, penTransactionBean.gpsLong, penTransactionBean.gpsLat, penTransactionBean.gpsAlt)
    }
}
