/*
 * Serializable Command that wraps a single Scan rather than a list.
 */
package ch.melvelia.smoohscan.data

import ch.melvelia.smoohscan.redux.state.Scan
import kotlinx.serialization.Serializable

@Serializable
data class UpdateCommand(
    val scan: Scan
) : Command
