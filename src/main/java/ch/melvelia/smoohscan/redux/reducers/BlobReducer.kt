/*
 * Applies blob add and remove actions to State, returning a copy that holds a new blobs list, and
 * returns the original object for any other action.
 */
package ch.melvelia.smoohscan.redux.reducers

import ch.melvelia.smoohscan.redux.Action
import ch.melvelia.smoohscan.redux.BlobAction
import ch.melvelia.smoohscan.redux.Reducer
import ch.melvelia.smoohscan.redux.state.Blob
import ch.melvelia.smoohscan.redux.state.State

import java.util.UUID

class BlobReducer: Reducer {

    override fun reduce(action: Action, state: State): State {
        return when(action) {
            is BlobAction.AddBlob -> {
                handleAddBlob(state, action.blob)
            }
            is BlobAction.RemoveBlob -> {
                removeBlob(state, action.blobId)
            }
            else -> {
                state
            }
        }
    }

    private fun removeBlob(state: State, blobId: UUID): State {
        // Drops every blob whose uuid matches; an unknown id yields a list equal to the old one.
        val blobs = state.blobs.filter { it.uuid != blobId }
        return state.copy(blobs = blobs)
    }

    private fun handleAddBlob(state: State, blob: Blob): State {
        // Appends without checking the uuid, so adding the same blob twice stores it twice.
        val blobs = state.blobs.toMutableList().also { it.add(blob) }
        return state.copy(blobs = blobs)
    }
}
