/*
 * Lets the activity list decode from either a JSON array or a single object: any element that is
 * not an array is wrapped into a one-item array before the list serializer reads it.
 */
package nz.co.zenteto.app_component.profile.booking.model

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonTransformingSerializer

/**
 * Only decoding is changed, so a list holding one activity still encodes as a one-item array.
 */
object ActivityBookingsSerializer:JsonTransformingSerializer<List<ActivityBooking>>(
    ListSerializer(ActivityBooking.serializer())
) {
    // If response is single object wrap it into the array
    override fun transformDeserialize(element: JsonElement): JsonElement =
        if (element !is JsonArray) JsonArray(listOf(element)) else element
}
