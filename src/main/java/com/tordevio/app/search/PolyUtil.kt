/*
 * Encodes a path as a polyline string: each point is rounded to five decimals as integers and
 * stored as its difference from the previous point, starting from zero.
 */
package com.tordevio.app.search

import com.here.android.mpa.common.GeoCoordinate

class PolyUtil {
    companion object {
        /**
         * Returns a String representation of the list using the Encoded Polyline Algorithm.
         */
        fun encode(path: List<GeoCoordinate>): String {
            var lastLat: Long = 0
            var lastLng: Long = 0

            val result = StringBuffer()

            for (point in path) {
                val lat = Math.round(point.latitude * 1E5)
                val lng = Math.round(point.longitude * 1E5)

                val dLat = lat - lastLat
                val dLng = lng - lastLng

                encode(dLat, result)
                encode(dLng, result)

                lastLat = lat
                lastLng = lng
            }
            return result.toString()
        }

        private fun encode(value: Long, result: StringBuffer) {
            var v = value
            // The zigzag step keeps the sign in the low bit: 1 becomes 2, and -1 becomes 1.
            v = if (v < 0) (v shl 1).inv() else v shl 1
            // Five bits go out per character, lowest first; 0x20 marks that more follow, and 63 is
            // added to each.
            while (v >= 0x20) {
                result.append(Character.toChars(((0x20 or (v and 0x1f).toInt()) + 63).toInt()))
                v = v shr 5
            }
            result.append(Character.toChars((v + 63).toInt()))
        }
    }
}
