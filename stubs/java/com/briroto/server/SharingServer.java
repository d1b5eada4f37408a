package com.briroto.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the location-sharing SDK's server, which is not in the tree: a small HTTP server on
 * this machine's loopback address that answers the requests the SDK sends for sharing (accounts,
 * sign-in, tickets, invites, locations), keeping accounts, tickets and locations in memory.
 * Answers use the SDK's envelope: {"result":"ok","response":{...},"meta":{"time":...}}.
 */
public class SharingServer {
    private HttpServer server;

    // Accounts by id, and the account id of each access token
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    // Tickets by id
    private final Map<String, JSONObject> tickets = new HashMap<>();

    /**
     * Starts the server on the given port of 127.0.0.1 (0 picks a free one); returns its address,
     * as the app's server address setting takes it.
     */
    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = (auth != null && auth.startsWith("Bearer ")) ? auth.substring(7) : null;
        JSONObject answer;
        try {
            answer = answer(path.replaceFirst("^/(v2/)?", ""), query, body, token);
        } catch (JSONException e) {
            answer = failure("serialization_error", e.getMessage());
        }
        //System.out.println("SRV " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " B=" + body + " -> " + answer);
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> query, String body, String token) throws JSONException {
        String[] parts = path.split("/");
        if (path.equals("account/create")) {
            String id = "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            String password = UUID.randomUUID().toString();
            accounts.put(id, new JSONObject().put("password", password).put("api_key", query.get("api_key")));
            return ok(new JSONObject().put("id", id).put("password", password));
        }
        if (path.equals("account/login")) {
            JSONObject account = accounts.get(query.get("id"));
            if (account == null || !account.getString("password").equals(query.get("password"))) {
                return failure("access_denied", "unknown account or wrong password");
            }
            String access = UUID.randomUUID().toString();
            tokens.put(access, query.get("id"));
            return ok(new JSONObject().put("access_token", access).put("expires_in", 86400));
        }
        String user = (token == null) ? null : tokens.get(token);
        if (user == null) {
            return failure("oauth_token", "no valid access token");
        }
        if (path.equals("users/self/create_ticket")) {
            long now = System.currentTimeMillis();
            JSONObject ticket = new JSONObject().put("id", "t" + (tickets.size() + 1) + UUID.randomUUID().toString().substring(0, 6))
                    .put("owner", user).put("start_time", now)
                    .put("end_time", now + Long.parseLong(query.get("duration")))
                    .put("properties", new JSONArray()).put("invites", new JSONArray()).put("locations", new JSONArray());
            tickets.put(ticket.getString("id"), ticket);
            return ok(view(ticket));
        }
        return failure("not_found", "no such endpoint: " + path);
    }

    // A ticket as the SDK reads it: its invites are listed under "invites"."data"
    private static JSONObject view(JSONObject ticket) throws JSONException {
        return new JSONObject().put("id", ticket.getString("id"))
                .put("start_time", ticket.getLong("start_time")).put("end_time", ticket.getLong("end_time"))
                .put("properties", ticket.getJSONArray("properties"))
                .put("invites", new JSONObject().put("data", ticket.getJSONArray("invites")));
    }

    private static JSONObject ok(JSONObject response) throws JSONException {
        return new JSONObject().put("result", "ok").put("response", response)
                .put("meta", new JSONObject().put("time", System.currentTimeMillis()));
    }

    private static JSONObject failure(String error, String detail) {
        try {
            return new JSONObject().put("result", "failure").put("response", new JSONObject())
                    .put("meta", new JSONObject().put("time", System.currentTimeMillis()).put("error", error).put("error_detail", detail));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = (eq < 0) ? pair : pair.substring(0, eq);
                String value = (eq < 0) ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
