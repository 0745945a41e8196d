/*
 * Converts an OffsetDateTime to and from one JSON string using ThreeTenBP's ISO offset formatter.
 * The offset is kept as written rather than being converted to UTC.
 */
package nz.co.zenteto.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * A date and time with its offset, as ISO-8601 text ("2021-03-04T10:15:30+13:00").
 */
object OffsetDateTimeSerializer : KSerializer<OffsetDateTime> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("nz.co.zenteto.model.OffsetDateTimeSerializer", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: OffsetDateTime) {
        // Seconds are always printed and fractions only when they are non-zero. A zero offset
        // prints as "Z", e.g. "2021-03-04T10:15:30Z".
        encoder.encodeString(value.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME))
    }

    /**
     * Text without an offset, such as a plain local date-time, makes parse throw
     * DateTimeParseException, which reaches the decoder's caller.
     */
    override fun deserialize(decoder: Decoder): OffsetDateTime =
        OffsetDateTime.parse(decoder.decodeString(), DateTimeFormatter.ISO_OFFSET_DATE_TIME)
}
