/*
 * Serializable Command whose defaults give type iban and a fixed error string.
 */
package ch.melvelia.smoohscan.data

import kotlinx.serialization.Serializable

@Serializable
data class IBANErrorCommand(
    val type: String = "iban",
    val error: String = "IBAN-Translation-Error"
) : Command
