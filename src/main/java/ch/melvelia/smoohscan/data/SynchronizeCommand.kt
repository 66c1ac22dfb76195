/*
 * Serializable Command that pairs a data_hash string with a list of Scan entries.
 */
package ch.melvelia.smoohscan.data

import ch.melvelia.smoohscan.redux.state.Scan
import kotlinx.serialization.Serializable

@Serializable
data class SynchronizeCommand(
        val data_hash: String,
        val scans: List<Scan>
) : Command
