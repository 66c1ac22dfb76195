/*
 * Actions that add a whole blob or remove a blob by its UUID.
 */
package ch.melvelia.smoohscan.redux

import ch.melvelia.smoohscan.redux.state.Blob
import java.util.UUID

sealed class BlobAction : Action {
    data class AddBlob(val blob: Blob) : BlobAction()
    data class RemoveBlob(val blobId: UUID) : BlobAction()
}
