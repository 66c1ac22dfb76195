/*
 * Shows a document's name, two save-format buttons and its pages in a grid, and carries out a
 * pending save while composing. PageList gets the chosen format and folder as arguments; when both
 * are set, it builds a destination file and passes it to Save. Save either dispatches SaveDocument
 * at once or first asks through ReplaceDialog whether to overwrite. Every state change goes
 * through Store.dispatch rather than local state.
 */
package ch.melvelia.smoohscan.ui.composables.document

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ch.melvelia.smoohscan.redux.DocumentAction
import ch.melvelia.smoohscan.redux.Store
import ch.melvelia.smoohscan.redux.state.Document
import ch.melvelia.smoohscan.ui.helpers.AppTheme
import ch.melvelia.smoohscan.ui.helpers.DocumentSaver
import ch.melvelia.smoohscan.ui.helpers.SaveOptions

import java.io.File

@Composable
fun PageList(document: Document, saveDocumentAs: String?, saveDocumentsFolder: String?) {

    // This check runs on every composition. A null folder skips saving entirely, and a format that
    // is null or not JPG or PDF matches no branch, so nothing is saved.
    if (saveDocumentsFolder != null) {
        when (saveDocumentAs) {
            SaveOptions.JPG -> SaveAsJPG(File(saveDocumentsFolder), document)
            SaveOptions.PDF -> SaveAsPDF(File(saveDocumentsFolder), document)
        }
    }

    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = document.name,
                style = MaterialTheme.typography.h6
            )
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // Both format buttons share this style: the primary colour, bold, at the h6 font
                // size.
                val textStyle = TextStyle(color = MaterialTheme.colors.primary, fontSize = MaterialTheme.typography.h6.fontSize, fontWeight = FontWeight.Bold)
                Text(text = "Speichern als", style = MaterialTheme.typography.h6)
                Spacer(Modifier.size(AppTheme.spacing(1)))
                // These buttons ask for the folder, then record the format. The save itself runs on
                // a later composition, and only once a folder is also set.
                TextButton(onClick = { DocumentSaver.chooseDirectory(); Store.dispatch(DocumentAction.ChangeSaveDocumentAs(SaveOptions.JPG)) }, content = {
                    Text(text = "JPG", style = textStyle)
                })
                Spacer(Modifier.size(AppTheme.spacing(1)))
                TextButton(onClick = { DocumentSaver.chooseDirectory(); Store.dispatch(DocumentAction.ChangeSaveDocumentAs(SaveOptions.PDF)) }, content = {
                    Text(text = "PDF", style = textStyle)
                })
            }
        }
        Divider()
        Spacer(modifier = Modifier.size(AppTheme.spacing(2)))
        // Adaptive cells fit as many columns of at least 256 dp as the width allows, so a width
        // under twice that plus spacing gives a single column.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 256.dp),
            horizontalArrangement = Arrangement.spacedBy(AppTheme.spacing(1)),
            verticalArrangement = Arrangement.spacedBy(AppTheme.spacing(1)),
            content = {
                itemsIndexed(document.pages) { index, it -> PageListRow(it, index + 1) }
            }
        )
    }

}

@Composable
private fun SaveAsJPG(destinationFolder: File, document: Document) {
    // Unlike SaveAsPDF, no extension is added here, so the destination is the folder joined with
    // the sanitized name alone.
    val destination = File(destinationFolder, DocumentSaver.getValidFileName(document.name))
    Save(destination)
}

@Composable
private fun SaveAsPDF(destinationFolder: File, document: Document) {
    val name = DocumentSaver.getValidFileName(document.name)
    // For example, if getValidFileName returns "Scan", the destination is the folder joined with
    // "Scan.pdf".
    val destination = File(destinationFolder, "$name.pdf")
    Save(destination)
}

@Composable
private fun Save(destination: File) {
    // The existence test runs against the file system on every composition of Save, so the dialog
    // keeps showing as long as the file exists and Save is still composed. For JPG, the path
    // tested has no extension.
    if (destination.exists()) {
        // Ask before overwriting; declining resets the pending save format
        ReplaceDialog { accepted ->
            if (accepted)
                // Confirming dispatches the same SaveDocument action as the branch for a file that
                // does not yet exist.
                Store.dispatch(DocumentAction.SaveDocument(destination))
            else
                Store.dispatch(DocumentAction.ChangeSaveDocumentAs(null))
        }
    } else
        Store.dispatch(DocumentAction.SaveDocument(destination))
}

@Composable
private fun ReplaceDialog(onAction: (Boolean) -> Unit) {
    // Both tapping outside the dialog and pressing Abbrechen call onAction(false); only the
    // confirm button passes true.
    AlertDialog(
        onDismissRequest = { onAction(false) },
        confirmButton = {
            Button(onClick = { onAction(true) }) { Text("Überschreiben") }
        },
        dismissButton = {
            OutlinedButton(onClick = { onAction(false) }) { Text("Abbrechen") }
        },
        title = { Text(text = "Dokument existiert") },
        text = { Text("Das Dokument existiert, soll es überschrieben werden?") }
    )
}
