/*
 * Part of the replacement for the app's server (see Server): the drive engine's sign-in endpoint
 * that the identity's bypass URL names (POST /pridatra), for com.pridatra's network provider.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The engine posts each user's ident with HTTP basic authorization (the bypass's credential id and
 * token). A credential that no user's bypass holds is a 401; an ident for another driver than the
 * credential's is a 403; otherwise the ident is kept (data "pridatra") and the answer gives the
 * engine its attributes and the entity info it signed in with.
 */
class PridatraApi {

    static void register(Server server) {
        JsonArray idents = new JsonArray();
        server.data.add("pridatra", idents);

        server.route("POST", "/pridatra", request -> {
            JsonObject bypass = bypassOf(server, request.header("Authorization"));
            if (bypass == null) {
                return Server.Response.error(401, "Unknown credential.");
            }
            JsonObject ident = request.json();
            JsonObject entityInfo = ident.getAsJsonObject("entityInfo");
            JsonObject driver = entityInfo == null ? null : entityInfo.getAsJsonObject("driver");
            String driverId = driver == null ? null : string(driver, driver.has("id") ? "id" : "externalId");
            String expected = string(bypass, bypass.has("reseller_id") ? "external_driver_id" : "driver_id");
            if (driverId == null || !driverId.equals(expected)) {
                return Server.Response.error(403, "The credential is not this driver's.");
            }
            idents.add(ident);
            entityInfo.getAsJsonObject("credential").remove("token");
            JsonObject attributes = new JsonObject();
            attributes.addProperty("driverId", driverId);
            attributes.addProperty("credentialId", string(bypass, "credential_id"));
            JsonObject answer = new JsonObject();
            answer.add("attributes", attributes);
            answer.add("entityInfo", entityInfo);
            return Server.Response.ok(answer);
        });
    }

    /** The bypass of the user whose credential id and token the basic authorization carries. */
    private static JsonObject bypassOf(Server server, String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        for (JsonElement element : server.data.getAsJsonObject("auth").getAsJsonArray("users")) {
            JsonObject identity = element.getAsJsonObject().getAsJsonObject("identity");
            JsonObject bypass = identity == null ? null : identity.getAsJsonObject("bypass");
            if (bypass != null && pair.equals(string(bypass, "credential_id") + ":" + string(bypass, "credential_token"))) {
                return bypass;
            }
        }
        return null;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
