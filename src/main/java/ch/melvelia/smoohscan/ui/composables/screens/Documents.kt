/*
 * Lists documents newest first, narrowed by filter text held in remembered state. Each
 * recomposition drops documents with missing page blobs, then matches the text against the name or
 * the formatted date.
 */
package ch.melvelia.smoohscan.ui.composables.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ch.melvelia.smoohscan.redux.state.Blob
import ch.melvelia.smoohscan.redux.state.Document
import ch.melvelia.smoohscan.ui.composables.document.DocumentList
import ch.melvelia.smoohscan.ui.composables.misc.Filter
import ch.melvelia.smoohscan.ui.helpers.AppTheme
import ch.melvelia.smoohscan.ui.helpers.DateFormatter
import java.util.UUID

@Composable
fun Documents(documents: List<Document>, blobs: List<Blob>) {
    val filterString = remember {
        mutableStateOf("")
    }

    val filter: String = filterString.value
    val blobUuids = blobs.map { it.uuid }
    val resultingDocuments = documents // get all valid (with blobs) documents
        .getValidDocuments(blobUuids).filter {
            // The filter is lowercased on input, so the name is lowercased to match. The date
            // string is compared as formatted, and an empty filter matches every document.
            it.name.lowercase().contains(filter)
                    || DateFormatter.timestampToLocal(it.timestamp).contains(filter)
        }.sortedBy { -it.timestamp }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Filter(filter) {
            filterString.value = it.lowercase()
        }
        Spacer(Modifier.size(AppTheme.spacing(2)))
        DocumentList(resultingDocuments)
    }
}

private fun List<Document>.getValidDocuments(uuids: List<UUID>): List<Document> {
    // A document with no pages passes, since all() is true on an empty list. Each page is checked
    // by a linear scan of the uuid list.
    return this.filter { it.pages.all { p -> uuids.contains(p.blobUuid) } }
}
