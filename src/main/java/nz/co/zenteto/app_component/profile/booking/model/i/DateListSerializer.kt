package nz.co.zenteto.app_component.profile.booking.model.i

import java.util.Date
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonTransformingSerializer
import nz.co.zenteto.model.DateSerializer

/**
 * Accepts either a JSON array of dates or a single date, which is wrapped into a one-element list.
 */
object DateListSerializer : JsonTransformingSerializer<List<Date>>(ListSerializer(DateSerializer)) {
    // If response is not an array, then it is a single object we should wrap it into array
    override fun transformDeserialize(element: JsonElement): JsonElement =
        if (element !is JsonArray) JsonArray(listOf(element)) else element
}
