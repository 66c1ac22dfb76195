/*
 * Renders a document's page list, passing both nullable save settings to PageList, or a centered
 * German notice when the document is null.
 */
package ch.melvelia.smoohscan.ui.composables.screens

import androidx.compose.runtime.Composable
import ch.melvelia.smoohscan.redux.state.Document
import ch.melvelia.smoohscan.ui.composables.document.PageList
import ch.melvelia.smoohscan.ui.composables.misc.CenteredTitle

@Composable
fun Document(
    document: Document?,
    saveDocumentAs: String?,
    saveDocumentsFolder: String?
) {
    if (document != null) {
        PageList(document, saveDocumentAs, saveDocumentsFolder)
    } else {
        CenteredTitle("Dieses Dokument existiert nicht.")
    }
}
