/*
 * On SaveState the saga writes the whole State as JSON to state.json in the NativeBridge storage
 * folder, then dispatches ChangePersistence(true), and loadState parses that file back. On
 * RemoveUnusedBlobs it gathers the blobUuid of every page in every document. For each blob outside
 * that set it deletes the file and thumbnail and dispatches RemoveBlob. Other actions are ignored.
 */
package ch.melvelia.smoohscan.redux.sagas

import ch.melvelia.smoohscan.os.NativeBridge
import ch.melvelia.smoohscan.redux.Action
import ch.melvelia.smoohscan.redux.BlobAction
import ch.melvelia.smoohscan.redux.PersistenceAction
import ch.melvelia.smoohscan.redux.SystemAction
import ch.melvelia.smoohscan.redux.state.State
import java.io.File
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Keeps the state in a JSON file in the storage folder between runs, and removes blobs that no
 * document uses.
 */
class PersistenceSaga(private val dispatcher: (Action) -> Unit) : Saga {
    private val stateFile = File(NativeBridge.getStorageFolder(), "state.json")

    /**
     * A missing or unreadable file gives the initial State().
     */
    fun loadState(): State {
        return try {
            Json.decodeFromString<State>(stateFile.readText())
        } catch (e: Exception) {
            State()
        }
    }

    override fun onAction(action: Action, state: State) {
        when (action) {
            is PersistenceAction.SaveState -> saveState(state)
            is PersistenceAction.RemoveUnusedBlobs -> removeUnusedBlobs(state)
        }
    }

    private fun saveState(state: State) {
        stateFile.writeText(Json.encodeToString(state))
        // This is dispatched only after writeText returns, so a write that throws never marks the
        // state as persisted.
        dispatcher(SystemAction.ChangePersistence(true))
    }

    private fun removeUnusedBlobs(state: State) {
        // Example: if the pages reference blob A and the blobs are [A, B], only B is deleted.
        val usedBlobs = state.documents.flatMap { it.pages }.map { it.blobUuid }.toSet()
        state.blobs.filter { it.uuid !in usedBlobs }.forEach {
            NativeBridge.getBlobFile(it).delete()
            NativeBridge.getBlobThumbnail(it.uuid).delete()
            dispatcher(BlobAction.RemoveBlob(it.uuid))
        }
    }
}
