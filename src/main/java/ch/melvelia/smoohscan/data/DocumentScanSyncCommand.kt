/*
 * Bundles a list of documents into a serializable Command whose type string defaults to
 * synchronizeDocuments.
 */
package ch.melvelia.smoohscan.data

import ch.melvelia.smoohscan.redux.state.Document
import kotlinx.serialization.Serializable

@Serializable
data class DocumentScanSyncCommand(
    val type: String = "synchronizeDocuments",
    val documents: List<Document>,
) : Command
