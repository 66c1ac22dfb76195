/*
 * Turns epoch-millisecond timestamps into day/month/year hour:minute text in the default locale.
 */
package ch.melvelia.smoohscan.ui.helpers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatter {
    fun timestampToLocal(timestamp: Long): String {
        // A fresh formatter per call shares no formatter state between callers.
        return SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date(timestamp))
    }
}
