/*
 * Names where a screen was opened from; intents store the label string as the "origin" extra.
 */
package nz.co.zenteto.util.intent

enum class PoiOrigin(val label: String) {
    RECOMMENDATION("recommendation"), FAVOURITE_LIST("favourite_list"), LIST("list")
}
