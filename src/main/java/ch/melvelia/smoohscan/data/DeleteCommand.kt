/*
 * Serializable command carrying one scan id, encoded under the key "scanid", with no type field.
 */
package ch.melvelia.smoohscan.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeleteCommand(
	@SerialName("scanid")
	val scanId: Int,
) : Command
