/*
 * Shows the given documents in a ScrollableList, one DocumentListRow each.
 */
package ch.melvelia.smoohscan.ui.composables.document

import androidx.compose.runtime.Composable

import ch.melvelia.smoohscan.redux.state.Document
import ch.melvelia.smoohscan.ui.composables.misc.ScrollableList

@Composable
fun DocumentList(documents: List<Document>) {
    ScrollableList(documents) { DocumentListRow(it) }
}
