/*
 * Serializable state describing one file by its UUID, filename, MIME type and size in bytes; the
 * UUID is encoded through UUIDSerializer.
 */
package ch.melvelia.smoohscan.redux.state

import ch.melvelia.smoohscan.data.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class Blob(
    @Serializable(with = UUIDSerializer::class)
    val uuid: UUID,

    val filename: String,
    val mimeType: String,
    val fileByteSize: Int,
)
