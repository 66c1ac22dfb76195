/*
 * Serializable immutable value holding an id, a list of pages, a Long timestamp and a name.
 */
package ch.melvelia.smoohscan.redux.state

import kotlinx.serialization.Serializable

@Serializable
data class Document(
    val id: Int,
    val pages: List<Page>,
    val timestamp: Long,
    val name: String
)
