/*
 * Serializable command carrying only a type string, which has no default value.
 */
package ch.melvelia.smoohscan.data

import kotlinx.serialization.Serializable

@Serializable
data class CommandType (
    val type: String
): Command
