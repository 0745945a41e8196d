package nz.co.zenteto.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A calendar day as "yyyy-MM-dd", read as midnight in the device's time zone. Text after the day
 * (a time part) is ignored.
 */
object DateSerializer : KSerializer<Date> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("nz.co.zenteto.model.DateSerializer", PrimitiveKind.STRING)

    private fun format() = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    override fun serialize(encoder: Encoder, value: Date) {
        encoder.encodeString(format().format(value))
    }

    override fun deserialize(decoder: Decoder): Date = format().parse(decoder.decodeString())!!
}
