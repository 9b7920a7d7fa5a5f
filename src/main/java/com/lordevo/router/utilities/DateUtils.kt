/*
 * Formats pen transaction times as strings, choosing month-first or day-first order from the
 * configured server.
 */
package com.lordevo.router.utilities

import android.content.Context

import com.lordevo.R
import com.lordevo.router.enums.HistoryType
import com.lordevo.router.enums.Server

import java.sql.Timestamp
import java.text.SimpleDateFormat

object DateUtils {
    /**
     * A new formatter on each call, built without an explicit locale, so the default locale
     * applies.
     */
    fun initDateFormatByServer(server: Server): SimpleDateFormat {
        return when (server) {
            // Both RQ servers use month before day; every other server puts day first.
            Server.RQ_LIVE, Server.RQ_PRELIVE -> SimpleDateFormat("MM/dd/yyyy HH:mm:ss")
            else -> SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
        }
    }

    @JvmStatic
    fun formatPenTransactionDataFormat(context: Context, historyType: HistoryType, sentTime: Timestamp?, receivedTime: Timestamp?): String {
        // The server comes from the shared DestinyConstants setting at call time, so changing it
        // changes later output.
        val dateFormat = initDateFormatByServer(DestinyConstants.server)

        // SENT entries format sentTime, other types format receivedTime; a missing time gives the unavailable-time text.
        return if (historyType == HistoryType.SENT) {
            if (sentTime == null) {
                context.getString(R.string.history_unavailable_time)
            } else {
                dateFormat.format(sentTime)
            }
        } else {
            if (receivedTime == null) context.getString(R.string.history_unavailable_time) else dateFormat.format(receivedTime)
        }
    }
}
