/*
 * Holds one scanned payment record for kotlinx serialization; only scanId and timestamp lack
 * defaults, so decoding requires just those two keys, and @SerialName maps properties to keys such
 * as scanid and refnr.
 */
package ch.melvelia.smoohscan.redux.state

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * alternativePayments defaults to an empty list when its key is absent, but remains nullable, so
 * an explicit null still decodes as null.
 */
@Serializable
data class Scan(@SerialName("scanid") val scanId: Int,
                val account: String? = null,
                val timestamp: Long,
                val code: String? = null,
                val amount: String? = null,
                val currency: String? = null,
                @SerialName("refnr") val refNr: String? = null,
                @SerialName("reftype") val refType: String? = null,
                val creditor: Person? = null,
                val debitor: Person? = null,
                @SerialName("unstructeredmessage") val unstructuredMessage: String? = null,
                @SerialName("alternativepayments") val alternativePayments: List<String>? = emptyList())
