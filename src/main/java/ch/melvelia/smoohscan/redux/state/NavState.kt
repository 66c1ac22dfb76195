/*
 * Serializable immutable value holding one name string, compared by content as a data class.
 */
package ch.melvelia.smoohscan.redux.state

import kotlinx.serialization.Serializable

@Serializable
data class NavState(
    val name: String
)
