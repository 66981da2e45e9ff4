/*
 * Part of the replacement for the app's server (see Server): the token's user's rescan requests,
 * under data.json's "scanning" key.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * GET /rescan_requests: the open rescan requests of the token's user (an empty list when there
 * are none); an unknown token is a 401.
 */
class ScanningApi {

    static void register(Server server) {
        server.route("GET", "/rescan_requests", request -> {
            String username = server.userOf(request);
            if (username == null) {
                return Server.Response.error(401, "unknown token");
            }
            JsonObject users = server.data.has("scanning")
                    ? server.data.getAsJsonObject("scanning").getAsJsonObject("users") : new JsonObject();
            JsonElement user = users.get(username);
            return Server.Response.ok(user != null && user.getAsJsonObject().has("rescan_requests")
                    ? user.getAsJsonObject().get("rescan_requests") : new JsonArray());
        });
    }
}
