/*
 * Part of the replacement for the app's server (see Server): trip plans (route shapes between a
 * load's stops), route log batches with their trip policy results (data.json's "routing") and
 * points of interest (data.json's "search"."pois", each with a category: a searchable layer code).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * POST /api/v2/trip_plans/: each stop echoed, or with an error for a stop without a location. A
 * planning request gives each stop after the first the geometry from the previous stop (a straight
 * line in about 5 km steps); any other request gives the first stop after the start the whole line
 * to the destination, a traffic poll ("seconds_remaining") only when it takes less time than that
 * or "force_reroute" is set. The total miles and seconds at data "routing"."traffic_speed_mps". PUT /routes/batch/{uuid}: keeps the batch and
 * answers one trip policy result per data "routing"."policies" entry, a violation when a leg's
 * route is longer than its max_miles. GET /pois?lat=&lng=&radius= (miles): the POIs within the
 * radius of the point. POST /pois (a corridor search: searchLayers, radius in meters, routeLine an
 * encoded polyline): the POIs of those layers within the radius of the line; both
 * answer {"pois": [...]}; a missing or unknown token is a 401. GET /1/tiles.json?layer=&level=&tilexy=
 * (the truck speed limit tiles): per tile x,y the links of data "routing"."truck_speed_limits"
 * inside it; a 401 unless a test has set "routing"."pde_licence_granted".
 */
class NavigationApi {

    static final double METERS_PER_MILE = 1609.34;

    static void register(Server server) {
        server.route("POST", "/api/v2/trip_plans/?", request -> {
            if (server.userOf(request) == null) {
                return Server.Response.error(401, "unknown token");
            }
            JsonObject body = request.json();
            boolean planning = "planning-route".equals(body.get("request_type").getAsString());
            JsonArray stops = body.getAsJsonArray("stops");
            JsonArray answer = new JsonArray();
            JsonArray whole = new JsonArray();
            double meters = 0;
            boolean failed = false;
            JsonObject previous = null;
            for (JsonElement element : stops) {
                JsonObject stop = element.getAsJsonObject().deepCopy();
                JsonObject location = stop.has("location") ? stop.getAsJsonObject("location") : null;
                if (location == null) {
                    JsonObject error = new JsonObject();
                    error.addProperty("message", "The stop " + stop.get("name") + " has no location.");
                    error.addProperty("retry", false);
                    stop.add("error", error);
                    failed = true;
                } else if (previous != null && !failed) {
                    JsonArray leg = line(previous, location);
                    if (planning) {
                        stop.add("geometry", leg);
                    } else {
                        // The leg's first point ends the line so far.
                        if (whole.size() > 0) {
                            whole.remove(whole.size() - 1);
                        }
                        whole.addAll(leg);
                    }
                    meters += distance(lat(previous), lng(previous), lat(location), lng(location));
                }
                previous = location;
                answer.add(stop);
            }
            JsonObject plan = new JsonObject();
            plan.add("stops", answer);
            if (!failed) {
                long seconds = Math.round(meters / routing(server).get("traffic_speed_mps").getAsDouble());
                plan.addProperty("total_distance_miles", meters / METERS_PER_MILE);
                plan.addProperty("duration_with_traffic_seconds", seconds);
                if (!planning && (!body.has("seconds_remaining") || body.has("force_reroute")
                        || seconds < body.get("seconds_remaining").getAsLong())) {
                    answer.get(1).getAsJsonObject().add("geometry", whole);
                }
            }
            return Server.Response.ok(plan);
        });

        server.route("PUT", "/routes/batch/([^/]+)", request -> {
            if (server.userOf(request) == null) {
                return Server.Response.error(401, "unknown token");
            }
            JsonObject batch = request.json();
            routing(server).getAsJsonObject("batches").add(request.match.group(1), batch);
            double longest = 0;
            for (JsonElement leg : batch.getAsJsonArray("routeLegs")) {
                JsonObject route = leg.getAsJsonObject().getAsJsonObject("route");
                if (route != null && route.has("length")) {
                    longest = Math.max(longest, route.get("length").getAsDouble() / METERS_PER_MILE);
                }
            }
            JsonArray results = new JsonArray();
            for (JsonElement element : routing(server).getAsJsonArray("policies")) {
                JsonObject policy = element.getAsJsonObject();
                double max = policy.get("max_miles").getAsDouble();
                JsonObject result = new JsonObject();
                result.add("id", policy.get("id"));
                result.add("code", policy.get("code"));
                result.add("title", policy.get("title"));
                result.addProperty("violation", longest > max);
                result.addProperty("display_text", String.format("Longest leg %.0f mi, limit %.0f mi", longest, max));
                result.add("disclaimer", policy.get("disclaimer"));
                results.add(result);
            }
            JsonObject answer = new JsonObject();
            answer.add("trip_policy_results", results);
            return Server.Response.ok(answer);
        });

        server.route("GET", "/1/tiles.json", request -> {
            // The tile service's licence check: refused unless a test has granted it.
            if (!routing(server).has("pde_licence_granted")
                    || !routing(server).get("pde_licence_granted").getAsBoolean()) {
                return Server.Response.error(401, "invalid app_id or app_code");
            }
            int level = Integer.parseInt(request.query.get("level"));
            double size = 180.0 / (1 << level);
            String[] xy = request.query.get("tilexy").split(",");
            JsonArray tiles = new JsonArray();
            for (int i = 0; i + 1 < xy.length; i += 2) {
                JsonArray rows = new JsonArray();
                for (JsonElement element : routing(server).getAsJsonArray("truck_speed_limits")) {
                    JsonObject link = element.getAsJsonObject();
                    if (Math.floor((link.get("lng").getAsDouble() + 180) / size) == Integer.parseInt(xy[i])
                            && Math.floor((link.get("lat").getAsDouble() + 90) / size) == Integer.parseInt(xy[i + 1])) {
                        JsonObject row = new JsonObject();
                        row.add("LINK_ID", link.get("link_id"));
                        row.addProperty("FROM_REF_SPEED_LIMIT", link.get("speed_limit").getAsString());
                        row.addProperty("VEHICLE_TYPES", "truck");
                        rows.add(row);
                    }
                }
                JsonObject tile = new JsonObject();
                tile.add("Meta", new JsonObject());
                tile.add("Rows", rows);
                tiles.add(tile);
            }
            JsonObject answer = new JsonObject();
            answer.add("Tiles", tiles);
            return Server.Response.ok(answer);
        });

        server.route("GET", "/pois", request -> {
            if (server.userOf(request) == null) {
                return Server.Response.error(401, "unknown token");
            }
            double lat = Double.parseDouble(request.query.get("lat"));
            double lng = Double.parseDouble(request.query.get("lng"));
            double meters = Double.parseDouble(request.query.get("radius")) * METERS_PER_MILE;
            JsonArray found = new JsonArray();
            for (JsonElement poi : pois(server)) {
                if (distance(poi.getAsJsonObject(), lat, lng) <= meters) {
                    found.add(poi);
                }
            }
            return answer(found);
        });

        server.route("POST", "/pois", request -> {
            if (server.userOf(request) == null) {
                return Server.Response.error(401, "unknown token");
            }
            JsonObject search = request.json();
            double meters = search.get("radius").getAsDouble();
            JsonArray layers = search.getAsJsonArray("searchLayers");
            JsonArray found = new JsonArray();
            List<double[]> line = decode(search.get("routeLine").getAsString());
            for (int i = 0; i < line.size(); i++) {
                double[] from = line.get(i);
                double[] to = line.get(Math.min(i + 1, line.size() - 1));
                for (JsonElement poi : pois(server)) {
                    if (layers.contains(poi.getAsJsonObject().get("category")) && !found.contains(poi)
                            && toSegment(poi.getAsJsonObject(), from, to) <= meters) {
                        found.add(poi);
                    }
                }
            }
            return answer(found);
        });
    }

    private static JsonObject routing(Server server) {
        return server.data.getAsJsonObject("routing");
    }

    private static JsonArray line(JsonObject from, JsonObject to) {
        int steps = Math.max(1, (int) (distance(lat(from), lng(from), lat(to), lng(to)) / 5000));
        JsonArray points = new JsonArray();
        for (int i = 0; i <= steps; i++) {
            JsonObject point = new JsonObject();
            point.addProperty("latitude", lat(from) + (lat(to) - lat(from)) * i / steps);
            point.addProperty("longitude", lng(from) + (lng(to) - lng(from)) * i / steps);
            points.add(point);
        }
        return points;
    }

    private static double lat(JsonObject location) {
        return location.get("latitude").getAsDouble();
    }

    private static double lng(JsonObject location) {
        return location.get("longitude").getAsDouble();
    }

    /** Great-circle distance in meters. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JsonArray pois(Server server) {
        return server.data.getAsJsonObject("search").getAsJsonArray("pois");
    }

    private static Server.Response answer(JsonArray pois) {
        JsonObject answer = new JsonObject();
        answer.add("pois", pois);
        return Server.Response.ok(answer);
    }

    private static double distance(JsonObject poi, double lat, double lng) {
        return distance(poi.get("lat").getAsDouble(), poi.get("lng").getAsDouble(), lat, lng);
    }

    /** Meters from the POI to the segment, on a flat plane around the POI. */
    private static double toSegment(JsonObject poi, double[] from, double[] to) {
        double lat = poi.get("lat").getAsDouble();
        double lng = poi.get("lng").getAsDouble();
        double scale = Math.cos(Math.toRadians(lat));
        double ax = (from[1] - lng) * scale, ay = from[0] - lat;
        double bx = (to[1] - lng) * scale, by = to[0] - lat;
        double length = (bx - ax) * (bx - ax) + (by - ay) * (by - ay);
        double t = length == 0 ? 0 : Math.max(0, Math.min(1, -(ax * (bx - ax) + ay * (by - ay)) / length));
        return Math.hypot(ax + t * (bx - ax), ay + t * (by - ay)) * 111195;
    }

    /** The points of an encoded polyline (1e-5 degrees, deltas, 5-bit chunks). */
    private static List<double[]> decode(String line) {
        List<double[]> points = new ArrayList<>();
        long[] values = new long[2];
        int index = 0;
        while (index < line.length()) {
            for (int i = 0; i < 2; i++) {
                long value = 0;
                int shift = 0;
                int chunk;
                do {
                    chunk = line.charAt(index++) - 63;
                    value |= (long) (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                values[i] += (value & 1) != 0 ? ~(value >> 1) : value >> 1;
            }
            points.add(new double[]{values[0] / 1e5, values[1] / 1e5});
        }
        return points;
    }
}
