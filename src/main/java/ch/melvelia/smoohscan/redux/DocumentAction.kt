/*
 * Action types for the document list and for saving; each case carries only the data a reducer or
 * saga needs.
 */
package ch.melvelia.smoohscan.redux

import ch.melvelia.smoohscan.redux.state.Document
import java.io.File

sealed class DocumentAction : Action {
    data class SyncDocuments(val documents: List<Document>) : DocumentAction()
    data class ChangeSaveDocumentsFolder(val path: String?) : DocumentAction()
    data class ChangeSaveDocumentAs(val saveAs: String?) : DocumentAction()
    data class SaveDocument(val destination: File) : DocumentAction()
}
