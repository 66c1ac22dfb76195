/*
 * Serializable command pairing a Blob with a type string that defaults to "data".
 */
package ch.melvelia.smoohscan.data

import ch.melvelia.smoohscan.redux.state.Blob
import kotlinx.serialization.Serializable

@Serializable
data class DataUploadCommand(
    val type: String = "data",
    val dataInfo: Blob
) : Command
