/*
 * Serializable command asking for synced pages; its type defaults to a fixed tag.
 */
package ch.melvelia.smoohscan.data

import kotlinx.serialization.Serializable

@Serializable
data class RequestSyncedPagesCommand(
        val type: String = "requestSyncedPages"
) : Command
