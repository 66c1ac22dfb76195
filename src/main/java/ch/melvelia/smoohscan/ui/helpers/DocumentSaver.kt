/*
 * Exports a scanned document: pages are read as blob files through NativeBridge and written either
 * as numbered JPG copies in a folder or as one PDF with one page per image. Both export methods
 * start work on the IO dispatcher and return at once, so a caller cannot tell when writing has
 * finished. chooseDirectory stores the picked export folder by dispatching to the Store rather
 * than returning it.
 */
package ch.melvelia.smoohscan.ui.helpers

import ch.melvelia.smoohscan.os.NativeBridge
import ch.melvelia.smoohscan.redux.DocumentAction
import ch.melvelia.smoohscan.redux.Store
import ch.melvelia.smoohscan.redux.state.Document
import com.pdfjet.A4
import com.pdfjet.Image
import com.pdfjet.PDF
import com.pdfjet.Page
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import javax.swing.JFileChooser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object DocumentSaver {

    // Strips characters that are not allowed in file names
    fun getValidFileName(name: String): String {
        // Removes each listed character, backslash included, so "a/b.c" becomes "abc"; other
        // characters pass through.
        val regex = Regex("[*\"'`.,;:=?%<>|/\\\\]")
        return name.replace(regex, "")
    }

    /**
     * Blocks until the dialog closes; cancelling dispatches null, which replaces any previously
     * stored folder.
     */
    fun chooseDirectory() {
        val fileChooser = JFileChooser()
        fileChooser.fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
        val result = fileChooser.showOpenDialog(null)
        if (result == JFileChooser.APPROVE_OPTION) {
            Store.dispatch(DocumentAction.ChangeSaveDocumentsFolder(fileChooser.selectedFile.path))
        } else {
            Store.dispatch(DocumentAction.ChangeSaveDocumentsFolder(null))
        }
    }

    fun saveJpg(destination: File, document: Document) {
        CoroutineScope(Dispatchers.IO).launch {
            // mkdir creates only the last folder level, so its parent must already exist.
            if (!destination.exists())
                destination.mkdir()
            document.pages.forEachIndexed { index, page ->
                val sourcePage = NativeBridge.getBlobFile(page.blobUuid)
                // Index 7 becomes "007", so names sort in page order; index 1000 stays "1000".
                val destinationPageName = index.toString().padStart(3, '0')
                val destinationPage = File(destination, "seite_$destinationPageName.jpg")
                // Re-exporting into the same folder overwrites earlier files with the same name.
                Files.copy(sourcePage.toPath(), destinationPage.toPath(), StandardCopyOption.REPLACE_EXISTING)
            }
        }
    }

    fun savePdf(destination: File, document: Document) {
        CoroutineScope(Dispatchers.IO).launch {
            val fos = FileOutputStream(destination)
            val pdf = PDF(fos)
            createPdf(pdf, document)
            // The PDF is closed before its stream so its remaining output reaches the file.
            pdf.close()
            fos.close()
        }
    }

    private fun createPdf(pdf: PDF, document: Document) {
        document.pages.forEach {
            val fis = FileInputStream(NativeBridge.getBlobFile(it.blobUuid))
            // use closes the input stream once the image is read.
            val img = fis.use { stream -> Image(pdf, stream, 0) }
            val orientation =
                if (img.height >= img.width) A4.PORTRAIT else A4.LANDSCAPE
            val page = Page(pdf, orientation)
            scaleImageToPage(page, img)
            drawPage(page, img)
        }
    }

    /**
     * The smaller ratio makes the image fit both sides: page 600x800 and image 1200x1000 give
     * ratios 0.5 and 0.8, so it scales by 0.5 to 600x500.
     */
    private fun scaleImageToPage(page: Page, image: Image) {
        val widthRatio = page.width / image.width.toDouble()
        val heightRatio = page.height / image.height.toDouble()
        if (widthRatio < heightRatio) {
            image.scaleBy(widthRatio)
        } else {
            image.scaleBy(heightRatio)
        }
    }

    private fun drawPage(page: Page, image: Image) {
        // Uses the scaled size to centre: 600x500 on 600x800 starts at x 0, y 150.
        val startX = (page.width - image.width) / 2
        val startY = (page.height - image.height) / 2
        image.setPosition(startX, startY)
        image.drawOn(page)
    }
}
