/*
 * Converts the app's LatLng points and BannedPolygon shapes into HERE SDK GeoCoordinate and
 * GeoPolygon values through stateless companion functions.
 */
package com.tordevio.app.routing

import com.here.android.mpa.common.GeoCoordinate
import com.here.android.mpa.common.GeoPolygon

class RouteUtil {
    companion object {

        fun convertPolygon(bannedPolygon: BannedPolygon): GeoPolygon {
            val polygon: MutableList<GeoCoordinate> = mutableListOf<GeoCoordinate>()
            // Vertices are added in the banned polygon's own order, one GeoCoordinate per point.
            bannedPolygon.polygon.map { polygon.add(GeoCoordinate(it.lat, it.long)) }
            return GeoPolygon(polygon)
        }

        fun convertCoordinate(latLng: LatLng): GeoCoordinate{
            return GeoCoordinate(latLng.lat, latLng.long)
        }
    }
}
