/*
 * Updates document-related State from document actions: the document list, the save folder and the
 * save-as setting are each replaced wholesale by the action's value, while any other action
 * returns the state untouched.
 */
package ch.melvelia.smoohscan.redux.reducers

import ch.melvelia.smoohscan.redux.Action
import ch.melvelia.smoohscan.redux.DocumentAction
import ch.melvelia.smoohscan.redux.Reducer
import ch.melvelia.smoohscan.redux.state.Document
import ch.melvelia.smoohscan.redux.state.State

class DocumentReducer: Reducer {

    override fun reduce(action: Action, state: State): State {
        return when(action) {
            is DocumentAction.SyncDocuments -> {
                syncDocuments(state, action.documents)
            }
            is DocumentAction.ChangeSaveDocumentsFolder -> {
                changeSaveDocumentsFolder(state, action.path)
            }
            is DocumentAction.ChangeSaveDocumentAs -> {
                changeSaveDocumentAs(state, action.saveAs)
            }
            else -> {
                state
            }
        }
    }

    private fun syncDocuments(state: State, documents: List<Document>): State {
        // Replaces rather than merges, so documents absent from the action vanish from State.
        return state.copy(documents = documents)
    }

    private fun changeSaveDocumentsFolder(state: State, path: String?): State {
        // A null path is stored as is, clearing the folder.
        return state.copy(saveDocumentsFolder = path)
    }

    private fun changeSaveDocumentAs(state: State, saveAs: String?): State {
        return state.copy(saveDocumentAs = saveAs)
    }
}
