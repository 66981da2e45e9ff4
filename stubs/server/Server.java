/*
 * Replacement for the app's server, which cannot be had here: a small HTTP server on 127.0.0.1
 * (com.sun.net.httpserver, Gson) that answers the endpoints the app calls. It starts from the
 * data file beside it (data.json), keeps what the app sends in memory, and computes each answer
 * from the request and that data. Each area's endpoints are registered by its own class.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * The server: routes requests by method and path pattern to the areas' handlers.
 */
public class Server {

    public static final String DEFAULT_DATA = "stubs/server/data.json";

    /** Computes the answer to one request. */
    public interface Handler {
        Response handle(Request request) throws IOException;
    }

    /** One request: its method, the path pattern's groups, query, headers and body. */
    public static class Request {
        public final String method;
        public final String path;
        public final Matcher match;
        public final Map<String, String> query;
        public final Map<String, String> headers = new HashMap<>();
        public final String body;

        Request(HttpExchange exchange, Matcher match, String body) {
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.match = match;
            this.query = parseForm(exchange.getRequestURI().getRawQuery());
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        /** The token of the header "Authorization: Token token=<token>", or null. */
        public String token() {
            String header = header("Authorization");
            Matcher match = header != null ? TOKEN.matcher(header) : null;
            return match != null && match.matches() ? match.group(1) : null;
        }

        public JsonObject json() {
            return body == null || body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }

        /** The body as form fields (application/x-www-form-urlencoded). */
        public Map<String, String> form() {
            return parseForm(body);
        }
    }

    /** One answer: a status and a JSON body (or none). */
    public static class Response {
        public final int status;
        public final String body;

        public Response(int status, Object body) {
            this.status = status;
            this.body = body == null ? null : body instanceof String ? (String) body : GSON.toJson(body);
        }

        public static Response ok(Object body) {
            return new Response(200, body);
        }

        public static Response error(int status, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("error", message);
            return new Response(status, error);
        }
    }

    private static final Gson GSON = new Gson();
    private static final Pattern TOKEN = Pattern.compile("Token token=(\\S+)");

    private final HttpServer mHttp;
    private final List<Object[]> mRoutes = new ArrayList<>();
    /** The data file's content; areas keep what the app sends in it too. */
    public final JsonObject data;

    public Server(int port, File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttp.createContext("/", this::serve);
        ConfigApi.register(this);
        AuthApi.register(this);
        LoadsApi.register(this);
        MessagingApi.register(this);
        ScanningApi.register(this);
        TodoPayrollApi.register(this);
        NavigationApi.register(this);
        PridatraApi.register(this);
    }

    /** Starts a server on the port (0 for a free one) with the given data file. */
    public static Server start(int port, File dataFile) throws IOException {
        Server server = new Server(port, dataFile);
        server.mHttp.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Server server = start(port, new File(args.length > 1 ? args[1] : DEFAULT_DATA));
        System.out.println("Server replacement listening on " + server.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort();
    }

    public void stop() {
        mHttp.stop(0);
    }

    /**
     * The user that the request's token names ("Authorization: Token token=<token>", a session
     * that a sign-in opened, see AuthApi), or null.
     */
    public String userOf(Request request) {
        String token = request.token();
        JsonElement session = token == null ? null : data.getAsJsonObject("auth").getAsJsonObject("sessions").get(token);
        return session == null ? null : session.getAsJsonObject().get("username").getAsString();
    }

    /** Registers a handler for a method and a path regular expression (its groups reach the handler). */
    public void route(String method, String pathPattern, Handler handler) {
        mRoutes.add(new Object[]{method, Pattern.compile(pathPattern), handler});
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response = Response.error(404, "no such endpoint");
        try {
            for (Object[] route : mRoutes) {
                Matcher match = ((Pattern) route[1]).matcher(exchange.getRequestURI().getPath());
                if (route[0].equals(exchange.getRequestMethod()) && match.matches()) {
                    response = ((Handler) route[2]).handle(new Request(exchange, match, readBody(exchange)));
                    break;
                }
            }
        } catch (RuntimeException e) {
            response = Response.error(400, String.valueOf(e));
        }
        byte[] bytes = response.body == null ? new byte[0] : response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        byte[] raw = exchange.getRequestBody().readAllBytes();
        InputStream in = new ByteArrayInputStream(raw);
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] parts = pair.split("=", 2);
                fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }
}
