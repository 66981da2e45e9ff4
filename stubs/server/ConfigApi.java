/*
 * Part of the replacement for the app's server (see Server): the login screen's config.
 */
package server;

import com.google.gson.JsonObject;
import com.tordevio.sdk.util.UserAgent;

/**
 * GET /apps/platform/config: the config of the client key the app sends; an unknown key is a 404.
 */
class ConfigApi {

    static void register(Server server) {
        server.route("GET", "/apps/platform/config", request -> {
            JsonObject configs = server.data.getAsJsonObject("configs");
            String clientKey = request.header(UserAgent.HEADER_CLIENT_KEY);
            if (clientKey == null || !configs.has(clientKey)) {
                return Server.Response.error(404, "unknown client key");
            }
            return Server.Response.ok(configs.get(clientKey));
        });
    }
}
