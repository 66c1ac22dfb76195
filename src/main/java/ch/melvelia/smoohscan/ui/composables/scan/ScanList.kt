/*
 * Shows the given scans in a ScrollableList, one ScanListRow each.
 */
package ch.melvelia.smoohscan.ui.composables.scan

import androidx.compose.runtime.Composable

import ch.melvelia.smoohscan.redux.state.Scan
import ch.melvelia.smoohscan.ui.composables.misc.ScrollableList

@Composable
fun ScanList(scans: List<Scan>) {
    ScrollableList(scans) { ScanListRow(it) }
}
