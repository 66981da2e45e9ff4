/*
 * Part of the replacement for the app's server (see Server): the driver's loads, the scripts they
 * name, and the workflow actions taken on them.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * GET /loads: the loads of the token's user (data "loads"."by_user"), with script paths made
 * absolute; GET /loads/scripts/{name}: a script (data "loads"."scripts"); PUT
 * /loads/{ref}/actions/{uuid}: stores a workflow action and advances the load past its stop.
 * A missing or unknown token is a 401.
 */
class LoadsApi {

    private static final String[] SCRIPT_FIELDS = {"route_analysis_javascript_url", "offline_workflow_javascript_url"};

    static void register(Server server) {
        server.route("GET", "/loads", request -> {
            String user = server.userOf(request);
            if (user == null) {
                return Server.Response.error(401, "unknown token");
            }
            JsonArray loads = new JsonArray();
            for (JsonElement element : loadsOf(server, user)) {
                JsonObject load = element.getAsJsonObject().deepCopy();
                for (String field : SCRIPT_FIELDS) {
                    if (load.has(field) && load.get(field).getAsString().startsWith("/")) {
                        load.addProperty(field, "http://" + request.header("Host") + load.get(field).getAsString());
                    }
                }
                loads.add(load);
            }
            return Server.Response.ok(loads);
        });

        server.route("GET", "/loads/scripts/([^/]+)", request -> {
            if (server.userOf(request) == null) {
                return Server.Response.error(401, "unknown token");
            }
            JsonElement script = server.data.getAsJsonObject("loads").getAsJsonObject("scripts")
                    .get(request.match.group(1));
            return script == null ? Server.Response.error(404, "no such script")
                    : Server.Response.ok(script.getAsString());
        });

        server.route("PUT", "/loads/([^/]+)/actions/([^/]+)", request -> {
            String user = server.userOf(request);
            if (user == null) {
                return Server.Response.error(401, "unknown token");
            }
            String reference = request.match.group(1);
            JsonObject load = null;
            for (JsonElement element : loadsOf(server, user)) {
                if (reference.equals(element.getAsJsonObject().get("id").getAsString())) {
                    load = element.getAsJsonObject();
                }
            }
            if (load == null) {
                return Server.Response.error(404, "no such load");
            }
            JsonObject action = request.json();
            JsonObject actions = server.data.getAsJsonObject("loads").getAsJsonObject("actions");
            actions.add(request.match.group(2), action);
            if (action.has("stop_number") && !action.get("stop_number").isJsonNull()) {
                advance(load, action.get("stop_number").getAsLong());
            }
            return Server.Response.ok(action);
        });
    }

    private static JsonArray loadsOf(Server server, String user) {
        JsonElement loads = server.data.getAsJsonObject("loads").getAsJsonObject("by_user").get(user);
        return loads == null ? new JsonArray() : loads.getAsJsonArray();
    }

    /** The stop's work is done: the next stop in the load's order becomes the current one. */
    private static void advance(JsonObject load, long stopNumber) {
        JsonArray stops = load.getAsJsonArray("stops");
        for (int i = 0; i < stops.size(); i++) {
            JsonObject stop = stops.get(i).getAsJsonObject();
            if (stop.get("internal_stop_number").getAsLong() == stopNumber) {
                stop.addProperty("current", false);
                if (i + 1 < stops.size()) {
                    stops.get(i + 1).getAsJsonObject().addProperty("current", true);
                }
            }
        }
    }
}
