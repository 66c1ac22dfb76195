package ch.melvelia.smoohscan.ui.composables.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import ch.melvelia.smoohscan.redux.state.Scan
import ch.melvelia.smoohscan.ui.composables.misc.Filter
import ch.melvelia.smoohscan.ui.composables.scan.ScanList
import ch.melvelia.smoohscan.ui.helpers.AppTheme
import ch.melvelia.smoohscan.ui.helpers.DateFormatter

@Composable
fun Scan(scans: List<Scan>) {
  // An empty filter keeps every scan, since every string contains "".
  var filter by remember { mutableStateOf("") }
  val filteredScans = scans.filter {
    it.toString().lowercase().contains(filter) ||
        DateFormatter.timestampToLocal(it.timestamp * 1000).contains(filter)
  }
  // Negating the timestamp sorts newest first.
  val sortedList = filteredScans.sortedBy { -it.timestamp }
  Column(
    modifier = Modifier,
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    // The filter is stored lowercased, so the match in the filter step lowercases only the scan
    // text. The date is compared as the row shows it (the timestamp is in seconds).
    Filter(filter, { filter = it.lowercase() })
    Spacer(Modifier.size(AppTheme.spacing(2)))
    ScanList(sortedList)
  }
}
