/*
 * Part of the replacement for the app's server (see Server): sign-in, verify and the Drive Axle
 * session of the identity, for the SDK's AuthManager.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * The users of data.json's "auth" key (username, password, identity) sign in with their password,
 * an OpenCab provider's token or a one-time Drive Axle ticket; each sign-in issues a token that
 * names the user (kept under "sessions"), which verify and the Drive Axle session check. An
 * unknown token is a 401.
 */
class AuthApi {

    static void register(Server server) {
        JsonObject auth = server.data.getAsJsonObject("auth");
        JsonObject sessions = new JsonObject();
        JsonObject driveAxleSessions = new JsonObject();
        auth.add("sessions", sessions);
        auth.add("drive_axle_sessions", driveAxleSessions);

        server.route("POST", "/auth/login", request -> {
            JsonObject credentials = request.json();
            JsonObject user = "opencab".equals(string(credentials, "credentials_type"))
                    ? findOpenCabUser(auth, credentials)
                    : findUser(auth, string(credentials, "username"), string(credentials, "password"));
            if (user == null) {
                return Server.Response.error(401, "Incorrect username or password.");
            }
            return Server.Response.ok(signIn(server, sessions, user, credentials));
        });

        server.route("POST", "/auth/verify", request -> {
            JsonObject session = session(sessions, request);
            if (session == null) {
                return Server.Response.error(401, "Unknown or revoked token.");
            }
            JsonObject device = request.json();
            for (String key : device.keySet()) {
                session.add(key, device.get(key));
            }
            JsonObject user = findUser(auth, string(session, "username"));
            return Server.Response.ok(identity(server, user, request.token()));
        });

        server.route("POST", "/drive_axle/login", request -> {
            JsonObject body = request.json();
            JsonObject tickets = auth.getAsJsonObject("tickets");
            String ticket = string(body, "ticket");
            if (ticket == null || !tickets.has(ticket)) {
                return Server.Response.error(401, "Unknown or used ticket.");
            }
            // A ticket signs in once.
            JsonObject user = findUser(auth, tickets.remove(ticket).getAsString());
            JsonObject identity = signIn(server, sessions, user, body);
            identity.addProperty("drive_axle_token", openDriveAxleSession(driveAxleSessions, user));
            return Server.Response.ok(identity);
        });

        server.route("POST", "/drive_axle/authenticate", request -> {
            JsonObject session = session(sessions, request);
            if (session == null) {
                return Server.Response.error(401, "Unknown or revoked token.");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("token",
                    openDriveAxleSession(driveAxleSessions, findUser(auth, string(session, "username"))));
            return Server.Response.ok(answer);
        });

        server.route("POST", "/drive_axle/verify", request -> {
            JsonObject session = session(driveAxleSessions, request);
            if (session == null) {
                return Server.Response.error(401, "Unknown or revoked token.");
            }
            JsonObject body = request.json();
            if (body.has("gcm_registration_id")) {
                session.add("gcm_registration_id", body.get("gcm_registration_id"));
            }
            JsonObject answer = new JsonObject();
            answer.add("username", session.get("username"));
            return Server.Response.ok(answer);
        });
    }

    /** Issues a token for the user, keeps what the app sent with it, and answers the identity. */
    private static JsonObject signIn(Server server, JsonObject sessions, JsonObject user, JsonObject sent) {
        String token = UUID.randomUUID().toString();
        JsonObject session = new JsonObject();
        session.add("username", user.get("username"));
        for (String key : new String[]{"gcm_registration_id", "terms_accepted", "credentials_type"}) {
            if (sent.has(key)) {
                session.add(key, sent.get(key));
            }
        }
        sessions.add(token, session);
        return identity(server, user, token);
    }

    private static String openDriveAxleSession(JsonObject driveAxleSessions, JsonObject user) {
        String token = UUID.randomUUID().toString();
        JsonObject session = new JsonObject();
        session.add("username", user.get("username"));
        driveAxleSessions.add(token, session);
        return token;
    }

    /** The user's identity with the token; a bypass server given as a path is on this server. */
    private static JsonObject identity(Server server, JsonObject user, String token) {
        JsonObject identity = user.getAsJsonObject("identity").deepCopy();
        identity.addProperty("token", token);
        identity.add("username", user.get("username"));
        JsonObject bypass = identity.getAsJsonObject("bypass");
        if (bypass != null && string(bypass, "server_url") != null && string(bypass, "server_url").startsWith("/")) {
            bypass.addProperty("server_url", server.getBaseUrl() + string(bypass, "server_url"));
        }
        return identity;
    }

    /** The session named by the request's "Authorization: Token token=..." header, or null. */
    private static JsonObject session(JsonObject sessions, Server.Request request) {
        String token = request.token();
        return token != null && sessions.has(token) ? sessions.getAsJsonObject(token) : null;
    }

    /** The user with this username (in any case) and, when a password is given, that password. */
    private static JsonObject findUser(JsonObject auth, String username, String... password) {
        for (JsonElement element : auth.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (username != null && username.equalsIgnoreCase(string(user, "username"))
                    && (password.length == 0 || string(user, "password").equals(password[0]))) {
                return user;
            }
        }
        return null;
    }

    /** The user whose OpenCab token one of the provider identities carries. */
    private static JsonObject findOpenCabUser(JsonObject auth, JsonObject credentials) {
        if (credentials.has("opencab_identities")) {
            for (JsonElement identity : credentials.getAsJsonArray("opencab_identities")) {
                String token = string(identity.getAsJsonObject(), "token");
                for (JsonElement element : auth.getAsJsonArray("users")) {
                    JsonObject user = element.getAsJsonObject();
                    if (token != null && token.equals(string(user, "opencab_token"))) {
                        return user;
                    }
                }
            }
        }
        return null;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
