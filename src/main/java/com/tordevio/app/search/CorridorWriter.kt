/*
 * Builds a corridor search request as JSON: route geometry is merged and polyline-encoded, then
 * written with the load id, radius, layer codes and route ids into one object.
 */
package com.tordevio.app.search

import android.util.JsonWriter
import android.util.Log
import com.tordevio.sdk.util.Strings
import com.here.android.mpa.common.GeoCoordinate
import com.here.android.mpa.routing.Route
import java.io.IOException
import java.io.StringWriter

object CorridorWriter {
    private val LOG_TAG = CorridorWriter::class.java.canonicalName
    private val MILES_TO_METERS = 1609.34f
    fun toJson(routes: List<Route>, routeIds: List<String>, options: SearchOptions, loadId: String): String {
        val sw = StringWriter()
        val writer = JsonWriter(sw)
        // Several routes are joined in list order, so the line runs from each route's end to the
        // next route's start; an empty list fails at routes[0].
        val coords = if (routes.size > 1) {
            val joined = arrayListOf<GeoCoordinate>()
            for (route in routes) {
                joined.addAll(route.routeGeometry)
            }
            joined
        } else {
            routes[0].routeGeometry
        }
        val shape = PolyUtil.encode(coords)
        Log.d(LOG_TAG, "Size of shape: ${shape.toByteArray().size}")
        Log.d(LOG_TAG, "Radius: ${options.radius}, Layers: ${Strings.join(options.layers)}")
        try {
            // Radius is taken as miles and truncated to whole meters, e.g. 5 → 8046.7 → 8046.
            writer.beginObject()
                    .name("loadReference").value(loadId)
                    .name("radius").value((options.radius * MILES_TO_METERS).toInt().toLong())
                    .name("searchLayers").beginArray()
            options.layers.forEach { layer -> writer.value(layer) }
            writer.endArray()
                    .name("routeIds").beginArray()
            routeIds.forEach { id -> writer.value(id) }
            writer.endArray()
                    .name("routeLine").value(shape)
                    .endObject()

        } catch(e: IOException) {
            // On an IOException the partial text written so far is still returned.
            e.printStackTrace()
        }
        return sw.toString()
    }
}
