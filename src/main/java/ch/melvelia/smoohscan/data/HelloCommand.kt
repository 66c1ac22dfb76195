/*
 * Serializable Command introducing a device by id, name and data hash, with the id serialized
 * under the key deviceid.
 */
package ch.melvelia.smoohscan.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HelloCommand(
    @SerialName("deviceid")
    val deviceId: String,
    val name: String,
    val data_hash: String
) : Command
