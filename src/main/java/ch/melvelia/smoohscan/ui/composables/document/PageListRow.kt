/*
 * Renders one page as a cropped, clickable thumbnail labelled with its page number. Clicking it
 * opens the full image file with the system's default application through the AWT desktop API. The
 * row is drawn only when both the thumbnail file and the full file exist.
 */
package ch.melvelia.smoohscan.ui.composables.document

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toPainter
import androidx.compose.ui.layout.ContentScale
import ch.melvelia.smoohscan.os.NativeBridge
import ch.melvelia.smoohscan.redux.state.Page
import java.awt.Desktop
import java.io.File
import javax.imageio.ImageIO

@Composable
fun PageListRow(page: Page, pageNumber: Int) {
    val thumbnailFile = NativeBridge.getBlobThumbnail(page.blobUuid)
    val imageFile = NativeBridge.getBlobFile(page.blobUuid)
    if (thumbnailFile.exists() && imageFile.exists()) {
        // ImageIO.read returns null when no installed reader handles the format; no page shows then.
        val scaledImage = ImageIO.read(thumbnailFile) ?: return

        Image(
            painter = scaledImage.toPainter(),
            contentDescription = "Seite $pageNumber",
            modifier = Modifier.clickable { openFile(imageFile) },
            contentScale = ContentScale.Crop,
        )
    }
}

private fun openFile(file: File) {
    val desktop = Desktop.getDesktop()
    // The file is checked again at click time because it may have been removed after the row was
    // drawn.
    if (file.exists()) {
        desktop.open(file)
    }
}
