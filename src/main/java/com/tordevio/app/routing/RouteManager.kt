/*
 * Turns stops, avoid areas and driving state into a JSON trip-plan request, posts it to the server
 * and hands the parsed reply to EventBus subscribers. calculateRoute runs buildRequest and then
 * sendSynchronous on a background thread, and posts the result back on the UI thread.
 * sendSynchronous waits on a Volley RequestFuture for up to 30 seconds and turns the outcome into
 * a Status on a RouteResponse. One Gson setup writes RouteRequest and reads RouteResponse with
 * underscore naming, so Kotlin property names become the JSON keys. The constructor fills the
 * injected queue, config and session manager.
 */
package com.tordevio.app.routing

import android.content.Context
import android.util.Log

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.RequestFuture
import com.android.volley.toolbox.StringRequest
import com.tordevio.app.Application
import com.tordevio.app.routing.event.NavigationRouteApiResultEvent
import com.tordevio.app.routing.event.RouteApiResultEvent
import com.tordevio.sdk.auth.SessionManager
import com.tordevio.sdk.loads.Coordinate
import com.tordevio.sdk.loads.Stop
import com.tordevio.sdk.util.IConfig
import com.tordevio.sdk.util.UserAgent
import com.tordevio.sdk.util.inject.InjectingApplication
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import de.greenrobot.event.EventBus

import java.nio.charset.StandardCharsets
import java.util.Date
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import javax.inject.Inject

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

open class RouteManager(var application: Application) {
    /**
     * These three fields stay null until the injection in init runs; sendSynchronous needs mConfig
     * and throws through !! if it is still null.
     */
    @Inject @JvmField var mRequestQueue: RequestQueue? = null
    @Inject @JvmField var mConfig: IConfig? = null
    @Inject @JvmField var mSessionManager: SessionManager? = null

    val LOG_TAG = javaClass.canonicalName

    /**
     * The application must be an InjectingApplication, or the cast throws and the manager is never
     * built.
     */
    init {
        (application as InjectingApplication).appComponent.inject(this)
    }

    /**
     * UNKNOWN is only the default on a fresh RouteResponse; sendSynchronous always replaces it
     * with one of the other three values.
     */
    enum class Status {
        UNKNOWN,
        SUCCESS,
        NETWORK_ERROR,
        SERVER_ERROR,
    }

    /**
     * The type string, not the enum name, is what goes into the request's request_type key.
     */
    enum class RequestType(val type: String) {
        TRIP_PLANNER("planning-route"),
        TURN_BY_TURN_ROUTE("turn-by-turn-route"),
        REROUTE("reroute"),
        TRAFFIC_REROUTE("polling-route"),
    }

    /**
     * Plain trip planning, with no speed, heading, remaining time or distance, no router override
     * and no forced reroute.
     */
    open fun calculateRoute(stops: List<Stop>, avoids: List<DifficultManeuver>?, departure: Date?) {
        calculateRoute(stops, avoids, departure, null, null, RequestType.TRIP_PLANNER, null, null, null, false)
    }

    /**
     * Failures reach subscribers as a RouteResponse whose status is NETWORK_ERROR or SERVER_ERROR,
     * not as an exception, so every call posts exactly one event.
     */
    open fun calculateRoute(stops: List<Stop>, avoids: List<DifficultManeuver>?, departure: Date?, speed: Int?, heading: Int?, type: RequestType, timeRemaining: Int?, metersLeft: Int?, modifiedOptions: JsonObject?, forceReroute: Boolean) {
        doAsync {
            val jsonBody = buildRequest(stops, avoids, departure, speed, heading, type,
                                        timeRemaining, metersLeft, modifiedOptions, forceReroute)
            val result = sendSynchronous(jsonBody)
            uiThread {
                Log.d(LOG_TAG, "Finished calculate")
                // TRIP_PLANNER results go to RouteApiResultEvent; TURN_BY_TURN_ROUTE, REROUTE and
                // TRAFFIC_REROUTE all go to NavigationRouteApiResultEvent.
                if (type == RequestType.TRIP_PLANNER) {
                    EventBus.getDefault().post(RouteApiResultEvent(result))
                } else {
                    EventBus.getDefault().post(NavigationRouteApiResultEvent(result))
                }
            }
        }
    }

    /**
     * Blocks the calling thread for up to 30 seconds, which is why calculateRoute calls it inside
     * doAsync.
     */
    fun sendSynchronous(body: String): RouteResponse {
        val future = RequestFuture.newFuture<String>()
        Log.d(LOG_TAG, "Token present: ${mSessionManager?.authentication?.token != null}")
        val tripPlanUrl = "${mConfig!!.baseUrl}/api/v2/trip_plans/"
        Log.d(LOG_TAG, "Posting route request to: $tripPlanUrl")
        val stringRequest = object : StringRequest(Request.Method.POST,
                tripPlanUrl, future, future) {

            // Add body to POST
            override fun getBody(): ByteArray {
                return body.toByteArray()
            }

            override fun getHeaders(): MutableMap<String, String> {
                val headers = UserAgent.createHeaders(mConfig)
                headers.put("Authorization", "Token token="
                        + mSessionManager?.getAuthentication()?.token)
                headers.put("Accept", "application/json")
                headers.put("Content-Type", "application/json")
                return headers
            }

            // Only logs the status code and trace header; the body is still decoded by
            // StringRequest itself.
            override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
                Log.i(LOG_TAG, "parseNetworkResponse()")
                val headers = response?.headers

                val traceId = headers?.get("x-amzn-trace-id")
                val statusCode = response?.statusCode

                Log.i(LOG_TAG, "Response status: $statusCode; x-amzn-trace-id $traceId")
                return super.parseNetworkResponse(response)
            }
        }
        // Zero retries means the POST is sent at most once. The 30 s socket timeout matches the
        // wait on the future below. It is set before the queue can hand the request to a worker.
        stringRequest.retryPolicy = DefaultRetryPolicy(30 * 1000, 0, 1f)
        // If the queue is null the request is never sent, the wait below runs out, and the result
        // is NETWORK_ERROR after 30 seconds.
        mRequestQueue?.add(stringRequest)
        var routeResponse: RouteResponse
        try {
            // SUCCESS means a body arrived in time. A body that Gson cannot read still gives an
            // empty RouteResponse, because parseResult catches the error, and it is still marked
            // SUCCESS.
            val result = future.get(30, TimeUnit.SECONDS)
            routeResponse = parseResult(result)
            routeResponse.status = Status.SUCCESS
        } catch (e: InterruptedException) {
            Log.d(LOG_TAG, "InterruptedException: ", e)
            routeResponse = RouteResponse()
            routeResponse.status = Status.NETWORK_ERROR
        } catch (e: ExecutionException) {
            // A VolleyError that carries a networkResponse, such as an HTTP 500, stays
            // SERVER_ERROR. One without a response, such as no connection, becomes NETWORK_ERROR.
            // A cause that is not a VolleyError stays SERVER_ERROR.
            Log.d(LOG_TAG, "ExecutionException: ", e)
            routeResponse = RouteResponse()
            routeResponse.status = Status.SERVER_ERROR
            if (e.cause is VolleyError) {
                val volleyError = e.cause as VolleyError
                if (volleyError.networkResponse != null) {
                    Log.d(LOG_TAG, "VolleyError: $volleyError.class")
                    Log.d(LOG_TAG, "Failed route requeest with status "
                            + volleyError.networkResponse.statusCode + ": " + volleyError.message)
                } else {
                    // No connection at all
                    routeResponse.status = Status.NETWORK_ERROR
                }
            }
        } catch (e: TimeoutException) {
            Log.d(LOG_TAG, "TimeoutException")
            e.printStackTrace()
            routeResponse = RouteResponse()
            routeResponse.status = Status.NETWORK_ERROR
        }

        return routeResponse
    }

    /**
     * Returns the JSON text for sendSynchronous. Gson leaves out null fields, so unset driving
     * values such as speed never appear in the body.
     */
    fun buildRequest(stops: List<Stop>, avoids: List<DifficultManeuver>?, departure: Date?, speed: Int?, heading: Int?, type: RequestType, timeRemaining: Int?, metersLeft: Int?, modifiedOptions: JsonObject?, forceReroute: Boolean): String {
        val req = RouteRequest()
        req.request_type = type.type
        // Set departure time
        req.departureTime = departure
        // Setting the field only when true leaves it null otherwise, so a false flag is left out
        // of the body instead of being sent.
        if (forceReroute) {
            req.forceReroute = forceReroute
        }
        req.currentHeading = heading
        req.currentSpeed = speed
        req.secondsRemaining = timeRemaining
        req.metersRemaining = metersLeft

        val apiStops = mutableListOf<RouteApiStop>()
        for (stop in stops) {
            val apiStop = RouteApiStop()
            apiStop.id = stop.internalStopNumber.toString()
            apiStop.name = stop.name

            apiStop.address = stop.address
            apiStop.location = stop.location
            apiStop.isVia = stop.isVia

            // A non-null modifiedOptions replaces the router options of every stop, not just one.
            if (modifiedOptions != null) {
                apiStop.router = modifiedOptions
            } else {
                apiStop.router = stop.router
            }

            apiStops.add(apiStop)
        }
        req.stops = apiStops

        // Build avoid areas
        val apiAvoids = mutableListOf<RouteApiAvoid>()
        // A null avoids list leaves avoid_areas out of the body, while an empty list sends an
        // empty array. Each banned polygon becomes its own entry carrying its maneuver's id, so a
        // maneuver with three polygons gives three entries that share one id.
        if (avoids != null) {
            for (difficultManeuver in avoids) {
                for (poly in difficultManeuver.bannedPolygons!!) {
                    val avoid = RouteApiAvoid()
                    avoid.id = difficultManeuver.id
                    avoid.polygon = convert(poly.polygon)
                    apiAvoids.add(avoid)
                }
            }
            req.avoid_areas = apiAvoids
        }

        return getGson().toJson(req)
    }

    /**
     * Any parse exception is logged and replaced by an empty RouteResponse, so callers get an
     * object with null stops and null totals.
     */
    private fun parseResult(result: String?): RouteResponse {
        try {
            return getGson().fromJson(result, RouteResponse::class.java)
        } catch (e: Exception) {
            Log.e(LOG_TAG, "Error parsing route result: ", e)
            return RouteResponse()
        }
    }

    /**
     * Builds a new Gson on each call. The naming policy maps totalDistanceMiles to
     * total_distance_miles and departureTime to departure_time, and request_type and avoid_areas
     * already match their keys.
     */
    fun getGson(): Gson {
        val gson = GsonBuilder()

        // ISO 8601 dates with milliseconds and a timezone offset
        gson.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
        gson.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)

        return gson.create()
    }

    /**
     * sendSynchronous overwrites status after parsing, so a status key in the server JSON does not
     * survive.
     */
    class RouteResponse {
        var stops: List<RouteApiStop>? = null
        // Bare minimum to get an arrival time
        var totalDistanceMiles: Float? = null
        var durationWithTrafficSeconds: Int? = null
        var status = Status.UNKNOWN
        var routeAcceptance: String? = null

        /**
         * Reads the stop at stopIndex + 1. With three stops, indices 0 and 1 return the geometry
         * of stops 1 and 2, and index 2 or more returns null.
         */
        fun getGeometry(stopIndex: Int): List<Coordinate>? {
            var geometry: List<Coordinate>? = null
            if (stops != null) {
                if (stops!!.size > stopIndex + 1) {
                    geometry = stops!![stopIndex + 1]?.geometry
                }
            }
            return geometry
        }
    }

    /**
     * Used for both request and response stops; buildRequest never sets geometry or error, so only
     * parsed responses fill those.
     */
    class RouteApiStop {
        var id: String? = null
        var address: String? = null
        var geometry: List<Coordinate>? = null
        var location: Coordinate? = null
        var error: JsonElement? = null
        var router: JsonObject? = null
        var name: String? = null
        var isVia: Boolean = false
    }

    /**
     * includeGeometry and considerTraffic are always sent as true. The default request_type is
     * always replaced by buildRequest with the enum's type string.
     */
    private class RouteRequest {
        var request_type: String = RequestType.TRIP_PLANNER.name
        var stops: List<RouteApiStop>? = null
        var includeGeometry: Boolean = true
        var considerTraffic: Boolean = true
        var departureTime: Date? = null
        var forceReroute: Boolean? = null
        var currentHeading: Int? = null
        var currentSpeed: Int? = null
        var secondsRemaining: Int? = null
        var metersRemaining: Int? = null
        var avoid_areas: List<RouteApiAvoid>? = null
    }

    private class RouteApiLocation

    class RouteApiAvoid {
        var id: String? = null
        var polygon: List<Coordinate>? = null
    }

    /**
     * Copies each LatLng's lat and long into a Coordinate in the same order, keeping the point
     * order of the polygon.
     */
    private fun convert(inputs: List<LatLng>): List<Coordinate> {
        val coords = mutableListOf<Coordinate>()
        for (input in inputs) {
            coords.add(Coordinate(input.lat, input.long))
        }
        return coords
    }

    /**
     * Sizes the buffer from available(), reads once and decodes the bytes as UTF-8. Any exception,
     * such as a missing asset, returns null.
     */
    protected open fun loadJSONFromAsset(context: Context, assetName: String): String? {
        var json: String? = null
        try {
            val stream = context.assets.open(assetName)

            val size = stream.available()

            val buffer = ByteArray(size)

            stream.read(buffer)
            stream.close()

            json = String(buffer, StandardCharsets.UTF_8)
            Log.d(LOG_TAG, "Successfully load file: $assetName")
        } catch (ex: Exception) {
            Log.d(LOG_TAG, "Failed to load file: $assetName")
            return null
        }

        return json
    }

    /**
     * Logs text in slices of at most 4000 characters by recursing on what is left, so 9000
     * characters produce slices of 4000, 4000 and 1000.
     */
    open fun largeLog(content: String) {
        if (content.length > 4000) {
            Log.d(LOG_TAG, content.substring(0, 4000))
            largeLog(content.substring(4000))
        } else {
            Log.d(LOG_TAG, content)
        }
    }
}
