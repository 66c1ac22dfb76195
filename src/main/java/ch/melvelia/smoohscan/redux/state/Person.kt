package ch.melvelia.smoohscan.redux.state

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so keys absent from the input still decode.
 */
@Serializable
data class Person(
    val name: String? = null,
    @SerialName("streetname")
    val streetName: String? = null,
    @SerialName("buildingnumber")
    val buildingNumber: String? = null,
    @SerialName("postcode")
    val postCode: String? = null,
    @SerialName("townname")
    val townName: String? = null,
    val country: String? = null
) {

    fun getAddress(): String {
        // Only a null name yields the dash placeholder; other missing parts are left out.
        return if (name == null) "-"
        else listOfNotNull(name, streetName, buildingNumber, postCode, townName, country).joinToString(" ")
    }
}
