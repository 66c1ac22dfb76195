/*
 * Serializable command holding a possibly null IBAN; type defaults to "iban" unless set.
 */
package ch.melvelia.smoohscan.data

import kotlinx.serialization.Serializable

@Serializable
data class IBANCalculatedCommand(
    val type: String = "iban",
    val iban: String?
) : Command
