/*
 * Serializable command holding optional text content, which may be null.
 */
package ch.melvelia.smoohscan.data

import kotlinx.serialization.Serializable

@Serializable
data class PushCommand(val content: String?) : Command
