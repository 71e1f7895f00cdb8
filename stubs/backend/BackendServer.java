/*
 * Stand-in for the apps' backend (DataManager.Endpoints, https://api.backend.example), a server that
 * can't be had here: a small HTTP server on 127.0.0.1 that keeps its users in memory and serves
 * what the apps call. Start it with BackendServer.start(), which points the apps at it through the
 * system property momo.endpoint.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class BackendServer {
    public static final String ENDPOINT_PROPERTY = "momo.endpoint";

    private final Gson gson = new Gson();
    /** Users by email, as registered. */
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    /** Emails by the tokens handed out at registration and authentication. */
    private final Map<String, String> tokens = new HashMap<>();

    /**
     * Starts the server on a free port and sets momo.endpoint to its URL, unless the property is
     * set already; returns the endpoint the apps use.
     */
    public static synchronized String start() throws IOException {
        String endpoint = System.getProperty(ENDPOINT_PROPERTY);
        if (endpoint == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            BackendServer backend = new BackendServer();
            server.createContext("/", backend::handle);
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "backend");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            endpoint = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            System.setProperty(ENDPOINT_PROPERTY, endpoint);
        }
        return endpoint;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        int status;
        Object answer;
        synchronized (this) {
            if (method.equals("POST") && path.equals("/register-anonymous")) {
                JsonObject request = body(exchange);
                String email = string(request, "email");
                if (email == null || users.containsKey(email)) {
                    status = 409;
                    answer = error("An account with this email exists already.");
                } else {
                    JsonObject user = new JsonObject();
                    user.addProperty("id", UUID.randomUUID().toString());
                    user.addProperty("email", email);
                    user.add("appStoreProducts", new JsonArray());
                    users.put(email, user);
                    passwords.put(email, string(request, "password"));
                    status = 200;
                    answer = authResponse(email);
                }
            } else if (method.equals("POST") && path.equals("/auth")) {
                JsonObject request = body(exchange);
                String email = string(request, "email");
                String password = string(request, "password");
                if (email != null && password != null && password.equals(passwords.get(email))) {
                    status = 200;
                    answer = authResponse(email);
                } else {
                    status = 401;
                    answer = error("Unknown email or wrong password.");
                }
            } else if (method.equals("GET") && path.equals("/auth")) {
                String email = authorized(exchange);
                status = email != null ? 200 : 401;
                answer = email != null ? authResponse(email) : error("Unknown token.");
            } else if (method.equals("PATCH") && path.startsWith("/users/")) {
                String email = authorized(exchange);
                JsonObject user = email != null ? users.get(email) : null;
                if (user == null || !path.substring("/users/".length()).equals(string(user, "id"))) {
                    status = 401;
                    answer = error("Not allowed to change this user.");
                } else {
                    JsonObject sent = body(exchange);
                    if (sent.has("appStoreProducts")) {
                        user.add("appStoreProducts", sent.get("appStoreProducts"));
                    }
                    status = 200;
                    answer = user;
                }
            } else {
                status = 404;
                answer = error("No such resource.");
            }
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A new token for the user, with the user. */
    private JsonObject authResponse(String email) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, email);
        JsonObject response = new JsonObject();
        response.addProperty("token", token);
        response.add("user", users.get(email));
        return response;
    }

    /** The email of the "Authorization: Pasit <token>" header's user, or null. */
    private String authorized(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Pasit ")) {
            return null;
        }
        return tokens.get(header.substring("Pasit ".length()));
    }

    private JsonObject body(HttpExchange exchange) {
        JsonObject body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        return body != null ? body : new JsonObject();
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        return error;
    }
}
