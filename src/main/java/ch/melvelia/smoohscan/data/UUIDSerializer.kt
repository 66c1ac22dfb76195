/*
 * Serializes a UUID as its canonical string form and parses that string back into a UUID.
 */
package ch.melvelia.smoohscan.data

import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

// The serialization plugin generates the descriptor for this external serializer.
@Serializer(forClass = UUID::class)
object UUIDSerializer: KSerializer<UUID> {
    override fun serialize(output: Encoder, obj: UUID) = output.encodeString(obj.toString())
    /**
     * UUID.fromString throws IllegalArgumentException on a malformed string, so bad input makes
     * decoding fail.
     */
    override fun deserialize(input: Decoder): UUID = UUID.fromString(input.decodeString())
}
