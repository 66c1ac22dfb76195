/*
 * Serializable command carrying a list of pages, with type defaulting to a fixed tag.
 */
package ch.melvelia.smoohscan.data

import ch.melvelia.smoohscan.redux.state.Page
import kotlinx.serialization.Serializable

@Serializable
data class SyncedPagesCommand(
    val type: String = "syncedPages",
    val pages: List<Page>
) : Command
