/*
 * Writes the selected document to the given file when a SaveDocument action arrives, as JPG or PDF
 * according to the chosen save option, then clears that option.
 */
package ch.melvelia.smoohscan.redux.sagas

import ch.melvelia.smoohscan.redux.Action
import ch.melvelia.smoohscan.redux.DocumentAction
import ch.melvelia.smoohscan.redux.Store
import ch.melvelia.smoohscan.redux.state.State
import ch.melvelia.smoohscan.ui.helpers.DocumentSaver
import ch.melvelia.smoohscan.ui.helpers.SaveOptions
import java.io.File

class SaveDocumentSaga : Saga {
    override fun onAction(action: Action, state: State) {
        if (action is DocumentAction.SaveDocument)
            saveDocument(state, action.destination)
    }

    private fun saveDocument(
        state: State,
        destination: File
    ) {
        // With no selected document, nothing is saved and the option stays set. Any option other
        // than JPG or PDF writes nothing, but the option is still cleared.
        val document = state.selectedDocument ?: return
        val saveAs = state.saveDocumentAs
        when {
            saveAs == SaveOptions.JPG -> DocumentSaver.saveJpg(destination, document)
            saveAs == SaveOptions.PDF -> DocumentSaver.savePdf(destination, document)
        }
        Store.dispatch(DocumentAction.ChangeSaveDocumentAs(null))
    }

}
