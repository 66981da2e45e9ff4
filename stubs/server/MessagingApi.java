/*
 * Part of the replacement for the app's server (see Server): messaging. The syncs of the token's
 * user (conversations, contacts, forms with their current versions, videos, route preferences,
 * workflow graphs) and what the app sends (messages, location updates, route activities,
 * navigation agreements), kept in memory under data.json's "messaging" key.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The messaging endpoints. A request names its user by the token of its
 * {@code Authorization: Token token=...} header, a session that a sign-in opened.
 */
class MessagingApi {

    static void register(Server server) {
        // The user's records of each kind; forms and workflow graphs are the same for every user.
        for (String kind : new String[]{"conversations", "contacts", "videos", "route_preferences"}) {
            server.route("GET", "/" + kind, request -> {
                JsonObject user = user(server, request);
                return user == null ? unauthorized() : Server.Response.ok(list(user, kind));
            });
        }
        for (String kind : new String[]{"forms", "workflow_graphs"}) {
            server.route("GET", "/" + kind, request -> user(server, request) == null
                    ? unauthorized() : Server.Response.ok(list(messaging(server), kind)));
        }

        // A message: into its conversation, which is created with the first message.
        server.route("POST", "/transactions", request -> {
            JsonObject user = user(server, request);
            if (user == null) {
                return unauthorized();
            }
            JsonObject body = request.json();
            synchronized (server.data) {
                JsonObject conversation = find(list(user, "conversations"), "uuid", body.get("conversation_uuid"));
                boolean isNew = conversation == null;
                if (isNew) {
                    conversation = new JsonObject();
                    conversation.add("uuid", body.get("conversation_uuid"));
                    conversation.add("subject", body.get("subject"));
                    conversation.add("contact_handle", body.get("contact_handle"));
                    conversation.addProperty("active", true);
                    conversation.add("transactions", new JsonArray());
                }
                JsonArray transactions = conversation.getAsJsonArray("transactions");
                // A message sent again (its answer lost) is stored once.
                if (find(transactions, "uuid", body.get("uuid")) == null) {
                    JsonObject tx = new JsonObject();
                    tx.add("uuid", body.get("uuid"));
                    tx.add("author", user.get("username"));
                    tx.add("body", body.get("body"));
                    tx.add("form_code", body.get("form_code"));
                    tx.add("data", body.get("data"));
                    tx.addProperty("active", true);
                    tx.addProperty("created_at", now());
                    transactions.add(tx);
                    conversation.add("last_transaction_at", tx.get("created_at"));
                }
                // Listed once complete, so no reader sees a conversation without its message.
                if (isNew) {
                    list(user, "conversations").add(conversation);
                }
                JsonObject answer = new JsonObject();
                answer.add("conversation_uuid", conversation.get("uuid"));
                answer.add("uuid", body.get("uuid"));
                return Server.Response.ok(answer);
            }
        });

        // Records the app reports: kept in the user's list of that kind.
        for (String kind : new String[]{"location_updates", "route_activities", "navigation_agreements"}) {
            server.route("POST", "/" + kind, request -> {
                JsonObject user = user(server, request);
                if (user == null) {
                    return unauthorized();
                }
                JsonObject record = request.json();
                record.addProperty("received_at", now());
                synchronized (server.data) {
                    list(user, kind).add(record);
                }
                return Server.Response.ok(record);
            });
        }
    }

    /**
     * The messaging data of the token's user (created empty the first time), or null for a
     * missing or unknown token.
     */
    static JsonObject user(Server server, Server.Request request) {
        String username = server.userOf(request);
        if (username == null) {
            return null;
        }
        synchronized (server.data) {
            JsonObject users = messaging(server).getAsJsonObject("users");
            if (!users.has(username)) {
                users.add(username, new JsonObject());
            }
            JsonObject user = users.getAsJsonObject(username);
            user.addProperty("username", username);
            return user;
        }
    }

    private static JsonObject messaging(Server server) {
        synchronized (server.data) {
            if (!server.data.has("messaging")) {
                server.data.add("messaging", new JsonObject());
            }
            JsonObject messaging = server.data.getAsJsonObject("messaging");
            if (!messaging.has("users")) {
                messaging.add("users", new JsonObject());
            }
            return messaging;
        }
    }

    private static JsonArray list(JsonObject parent, String kind) {
        if (!parent.has(kind)) {
            parent.add(kind, new JsonArray());
        }
        return parent.getAsJsonArray(kind);
    }

    private static JsonObject find(JsonArray records, String key, JsonElement value) {
        for (JsonElement record : records) {
            if (record.getAsJsonObject().has(key) && record.getAsJsonObject().get(key).equals(value)) {
                return record.getAsJsonObject();
            }
        }
        return null;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static Server.Response unauthorized() {
        return Server.Response.error(401, "unknown token");
    }
}
