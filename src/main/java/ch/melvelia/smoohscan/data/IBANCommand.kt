/*
 * Serializable command with optional account and bank, both null by default; account is serialized
 * under the key "konto".
 */
package ch.melvelia.smoohscan.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IBANCommand(
    @SerialName("konto")
    val account: String? = null,
    val bank: String? = null
) : Command
