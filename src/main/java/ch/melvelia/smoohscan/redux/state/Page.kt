/*
 * Serializable record pairing a page id with its blob's UUID.
 */
package ch.melvelia.smoohscan.redux.state

import ch.melvelia.smoohscan.data.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * java.util.UUID lacks a built-in kotlinx serializer, hence UUIDSerializer on blobUuid.
 */
@Serializable
data class Page (
    @Serializable(with = UUIDSerializer::class)
    val blobUuid: UUID,
    val id: Int
)
