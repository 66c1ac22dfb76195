/*
 * Serializable system status whose defaults (false flags, no IPs, port 5401) let it be built or
 * decoded with fields missing.
 */
package ch.melvelia.smoohscan.redux.state

import kotlinx.serialization.Serializable

@Serializable
data class SystemState(
    val isDNSRegistered: Boolean = false,
    val isServerRunning: Boolean = false,
    val isStatePersisted: Boolean = false,
    val ip: List<String> = emptyList(),
    val port: Int = 5401)
