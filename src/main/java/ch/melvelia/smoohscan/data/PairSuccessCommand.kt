/*
 * Serializable Command of type paired; its synchronized string, default NO, is keyed synchron.
 */
package ch.melvelia.smoohscan.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PairSuccessCommand(
    val type: String = "paired",
    @SerialName("synchron")
    val synchronized: String = "NO"
): Command
