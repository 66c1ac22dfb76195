/*
 * Renders one document as a card made from its first page's thumbnail. The card shows the
 * document's name, its timestamp in local time and its page count, with an action that opens the
 * document view. Nothing is emitted if the document has no pages, or if that thumbnail file is
 * missing or can't be decoded.
 */
package ch.melvelia.smoohscan.ui.composables.document

import androidx.compose.runtime.Composable
import ch.melvelia.smoohscan.os.NativeBridge
import ch.melvelia.smoohscan.redux.NavAction
import ch.melvelia.smoohscan.redux.Store
import ch.melvelia.smoohscan.redux.state.Document
import ch.melvelia.smoohscan.redux.state.NavState
import ch.melvelia.smoohscan.ui.composables.misc.ImageCard
import ch.melvelia.smoohscan.ui.helpers.DateFormatter
import ch.melvelia.smoohscan.ui.helpers.Navigation
import javax.imageio.ImageIO

@Composable
fun DocumentListRow(document: Document) {
    // A document with zero pages has no first page, so the row returns early and draws nothing.
    val firstPage = document.pages.firstOrNull()?.blobUuid ?: return
    val thumbnailFile = NativeBridge.getBlobThumbnail(firstPage)

    if (!thumbnailFile.exists()) {
        return
    }

    val bitMap = ImageIO.read(thumbnailFile) ?: return

    ImageCard(
        image = bitMap,
        title = document.name,
        details = listOf(
            DateFormatter.timestampToLocal(document.timestamp),
            "Anzahl Seiten: ${document.pages.size}"
        ),
        action = "Dokument Öffnen",
        onAction = { openDocumentDetails(document) }
    )
}

private fun openDocumentDetails(document: Document) {
    // The document is selected first, and then the document screen is pushed onto the backstack,
    // both through the shared Store.
    Store.dispatch(NavAction.SelectDocument(document = document))
    Store.dispatch(NavAction.PushToBackstack(NavState(name = Navigation.DOCUMENT)))
}
