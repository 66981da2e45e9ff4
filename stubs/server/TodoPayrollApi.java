/*
 * Part of the replacement for the app's server (see Server): the token's user's to-do items and
 * paychecks, under data.json's "todos" and "payroll" keys.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * GET /todos and GET /paychecks: the token's user's list (empty when there is none); an unknown
 * token is a 401.
 */
class TodoPayrollApi {

    static void register(Server server) {
        server.route("GET", "/todos", request -> list(server, request, "todos"));
        server.route("GET", "/paychecks", request -> list(server, request, "payroll"));
    }

    private static Server.Response list(Server server, Server.Request request, String key) {
        String username = server.userOf(request);
        if (username == null) {
            return Server.Response.error(401, "unknown token");
        }
        JsonElement list = server.data.has(key)
                ? server.data.getAsJsonObject(key).getAsJsonObject("by_user").get(username) : null;
        return Server.Response.ok(list != null ? list : new JsonArray());
    }
}
