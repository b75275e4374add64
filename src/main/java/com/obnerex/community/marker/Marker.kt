/*
 * Markers are recorded through a MarkerScope, and LogMarkerScope writes each one as a single info
 * line such as "InternalServerErrorDisplayed {gackId=}".
 */
package com.obnerex.community.marker

import android.util.Log

/** Records markers of type [T], each with its attributes. */
interface MarkerScope<T> {
    fun record(marker: T, attributes: Map<String, String>)
}

enum class GlobalMarker {
    InternalServerErrorDisplayed,
    InternalServerErrorAlertDisplayed,
    SessionRefreshMayStart,
}

fun MutableMap<String, String>.setAttributes(vararg attributes: Pair<String, String>) = putAll(attributes)

/**
 * Fills a new insertion-ordered map, so attributes are logged in the order they were set; with no
 * block, the map is empty.
 */
fun <T> MarkerScope<T>.mark(marker: T, attributes: MutableMap<String, String>.() -> Unit = {}) =
    record(marker, linkedMapOf<String, String>().apply(attributes))

/** Writes each marker with its attributes to the Android log under [tag]. */
class LogMarkerScope<T>(private val tag: String) : MarkerScope<T> {
    override fun record(marker: T, attributes: Map<String, String>) {
        Log.i(tag, "$marker $attributes")
    }
}
