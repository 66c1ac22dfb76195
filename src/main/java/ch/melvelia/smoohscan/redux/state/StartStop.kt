/*
 * Serializable pair of optional start and stop strings; both default to null, so either may be
 * omitted.
 */
package ch.melvelia.smoohscan.redux.state

import kotlinx.serialization.Serializable

@Serializable
data class StartStop(val start: String? = null, val stop: String? = null)
