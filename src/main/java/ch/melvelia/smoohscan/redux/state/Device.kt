/*
 * Serializable state identifying one device by its name and deviceId strings.
 */
package ch.melvelia.smoohscan.redux.state

import kotlinx.serialization.Serializable

@Serializable
data class Device(
    val name: String,
    val deviceId: String,
)
