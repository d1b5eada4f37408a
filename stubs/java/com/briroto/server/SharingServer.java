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
    // How often the SDK is told to post its locations and poll its invites' views, in ms
    private static final int POST_RATE = 1000;

    private HttpServer server;

    // Accounts by id, and the account id of each access token
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    // Tickets by id, invites by code, and the locations each user posted
    private final Map<String, JSONObject> tickets = new HashMap<>();
    private final Map<String, JSONObject> invites = new HashMap<>();
    private final Map<String, JSONArray> locations = new HashMap<>();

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
            answer = answer(path.replaceFirst("^/(v2/)?", ""), query, body, token, exchange.getRequestHeaders().getFirst("Host"));
        } catch (JSONException e) {
            answer = failure("serialization_error", e.getMessage());
        }
        //System.out.println("SRV " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " B=" + body + " -> " + answer);
        // Slashes go unescaped: the SDK reads most strings as they stand
        byte[] out = answer.toString().replace("\\/", "/").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> query, String body, String token, String host) throws JSONException {
        long now = System.currentTimeMillis();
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
        String[] parts = path.split("/");
        if (path.equals("users/self")) {
            return ok(new JSONObject().put("id", user));
        }
        if (path.equals("config")) {
            return ok(new JSONObject());
        }
        if (path.equals("users/self/create_ticket")) {
            JSONObject ticket = new JSONObject().put("id", "t" + UUID.randomUUID().toString().replace("-", "").substring(0, 10))
                    .put("owner", user).put("start_time", now)
                    .put("end_time", now + Long.parseLong(query.get("duration")))
                    .put("properties", new JSONArray()).put("invites", new JSONArray());
            tickets.put(ticket.getString("id"), ticket);
            return ok(ticketView(ticket));
        }
        if (path.equals("users/self/tickets")) {
            JSONArray list = new JSONArray();
            for (JSONObject ticket : tickets.values()) {
                if (ticket.getString("owner").equals(user) && ticket.getLong("end_time") > now) {
                    list.put(ticketView(ticket));
                }
            }
            return ok(new JSONObject().put("tickets", list));
        }
        if (path.equals("users/self/invites") || path.equals("tickets/append_location")) {
            if (path.equals("tickets/append_location")) {
                appendLocations(user, new JSONArray(body));
            }
            // The views of the user's invites: how many viewed each and when last
            JSONArray views = new JSONArray();
            for (JSONObject ticket : tickets.values()) {
                if (ticket.getString("owner").equals(user)) {
                    JSONArray codes = ticket.getJSONArray("invites");
                    for (int i = 0; i < codes.length(); i++) {
                        JSONObject invite = invites.get(codes.getString(i));
                        views.put(new JSONObject().put("id", invite.getString("id")).put("ticket_id", ticket.getString("id"))
                                .put("status", invite.getString("status")).put("viewers", invite.getJSONObject("viewers").length())
                                .put("viewing", invite.getJSONObject("viewers").length()).put("last_view", invite.getLong("last_view")));
                    }
                }
            }
            return ok(new JSONObject().put("last_refresh", now).put("post_rate", POST_RATE).put("invites", views));
        }
        if (path.equals("tickets/append_data")) {
            JSONArray items = new JSONArray(body);
            for (String id : query.get("ids").split(",")) {
                JSONObject ticket = owned(id, user);
                if (ticket == null) {
                    return failure("invalid_argument", "no ticket " + id + " of this user");
                }
                for (int i = 0; i < items.length(); i++) {
                    ticket.getJSONArray("properties").put(items.getJSONObject(i));
                }
            }
            return ok(new JSONObject());
        }
        if (parts.length == 3 && parts[0].equals("tickets")) {
            JSONObject ticket = owned(parts[1], user);
            if (ticket == null) {
                return failure("invalid_argument", "no ticket " + parts[1] + " of this user");
            }
            if (parts[2].equals("create_invite")) {
                String code = "1" + String.format("%09d", (long) (Math.random() * 1e9));
                JSONObject invite = new JSONObject().put("id", code).put("ticket_id", ticket.getString("id"))
                        .put("type", query.get("type")).put("url", "http://" + host + "/" + code)
                        .put("status", "client".equals(query.get("send")) ? "client" : "sent")
                        .put("created", now).put("last_view", 0).put("viewers", new JSONObject());
                invites.put(code, invite);
                ticket.getJSONArray("invites").put(code);
                return ok(new JSONObject().put("id", code).put("url", invite.getString("url"))
                        .put("status", invite.getString("status")).put("created", now));
            }
            if (ticket.getLong("end_time") <= now && !parts[2].equals("delete")) {
                return failure("incorrect_state", "the ticket has expired");
            }
            if (parts[2].equals("update")) {
                ticket.put("end_time", now + Long.parseLong(query.get("duration")));
            } else if (parts[2].equals("expire")) {
                ticket.put("end_time", now);
            } else if (parts[2].equals("delete")) {
                tickets.remove(ticket.getString("id"));
            } else {
                return failure("not_found", "no such endpoint: " + path);
            }
            return ok(new JSONObject().put("start_time", ticket.getLong("start_time")).put("end_time", ticket.getLong("end_time")));
        }
        if (parts[0].equals("invites") && parts.length >= 2) {
            JSONObject invite = invites.get(parts[1]);
            JSONObject ticket = (invite == null) ? null : tickets.get(invite.getString("ticket_id"));
            if (ticket == null) {
                return failure("invite_code", "no such invite: " + parts[1]);
            }
            invite.getJSONObject("viewers").put(user, now);
            invite.put("last_view", now);
            return ok(inviteView(ticket, query.containsKey("next") ? Long.parseLong(query.get("next")) : 0L, now));
        }
        return failure("not_found", "no such endpoint: " + path);
    }

    private JSONObject owned(String id, String user) throws JSONException {
        JSONObject ticket = tickets.get(id);
        return (ticket != null && ticket.getString("owner").equals(user)) ? ticket : null;
    }

    // A ticket as its owner reads it; its invites are listed under "invites"."data"
    private JSONObject ticketView(JSONObject ticket) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray codes = ticket.getJSONArray("invites");
        for (int i = 0; i < codes.length(); i++) {
            JSONObject invite = invites.get(codes.getString(i));
            list.put(new JSONObject().put("id", invite.getString("id")).put("url", invite.getString("url"))
                    .put("status", invite.getString("status")).put("created", invite.getLong("created"))
                    .put("viewers", invite.getJSONObject("viewers").length()).put("last_view", invite.getLong("last_view"))
                    .put("recipient", new JSONObject().put("type", invite.getString("type"))));
        }
        return new JSONObject().put("id", ticket.getString("id"))
                .put("start_time", ticket.getLong("start_time")).put("end_time", ticket.getLong("end_time"))
                .put("properties", ticket.getJSONArray("properties"))
                .put("invites", new JSONObject().put("data", list));
    }

    // A ticket as a viewer of one of its invites reads it: its properties and the owner's
    // locations after the given time, as deltas like the SDK posts them
    private JSONObject inviteView(JSONObject ticket, long after, long now) throws JSONException {
        JSONArray properties = new JSONArray();
        long start = ticket.getLong("start_time");
        properties.put(item(start, "owner", ticket.getString("owner")));
        properties.put(item(start, "start_time", start));
        properties.put(item(start, "end_time", ticket.getLong("end_time")));
        JSONArray data = ticket.getJSONArray("properties");
        for (int i = 0; i < data.length(); i++) {
            JSONObject given = data.getJSONObject(i);
            properties.put(item(given.getLong("t"), given.getString("n"), given.get("v")).put("pid", given.optLong("pid")));
        }
        JSONArray track = new JSONArray();
        JSONArray points = locations.get(ticket.getString("owner"));
        long[] last = new long[8];
        boolean[] known = new boolean[8];
        for (int i = 0; points != null && i < points.length(); i++) {
            JSONArray point = points.getJSONArray(i);
            long time = point.getLong(0);
            if (time <= after || time < start || time > ticket.getLong("end_time")) {
                continue;
            }
            JSONArray delta = new JSONArray();
            for (int k = 0; k < 8; k++) {
                if (point.isNull(k)) {
                    delta.put(JSONObject.NULL);
                    known[k] = false;
                } else {
                    delta.put(known[k] ? point.getLong(k) - last[k] : point.getLong(k));
                    last[k] = point.getLong(k);
                    known[k] = true;
                }
            }
            track.put(delta);
        }
        return new JSONObject().put("type", "ticket_invite").put("reference", ticket.getString("id")).put("next", now)
                .put("properties", properties).put("location", track);
    }

    private static JSONObject item(long time, String name, Object value) throws JSONException {
        return new JSONObject().put("t", time).put("pid", 0).put("n", name).put("v", value);
    }

    // Decodes posted points (each an array of deltas from the last point written, in the order
    // time, lat, lon, speed, heading, altitude, hacc, vacc; null for a missing value, which makes
    // the next one absolute) and keeps them as absolute values
    private void appendLocations(String user, JSONArray posted) throws JSONException {
        JSONArray points = locations.get(user);
        if (points == null) {
            points = new JSONArray();
            locations.put(user, points);
        }
        long[] last = new long[8];
        boolean[] known = {true, true, true, true, true, true, true, true};
        for (int i = 0; i < posted.length(); i++) {
            JSONArray delta = posted.getJSONArray(i);
            JSONArray point = new JSONArray();
            for (int k = 0; k < 8; k++) {
                if (k >= delta.length() || delta.isNull(k)) {
                    point.put(JSONObject.NULL);
                    known[k] = false;
                } else {
                    last[k] = known[k] ? last[k] + delta.getLong(k) : delta.getLong(k);
                    known[k] = true;
                    point.put(last[k]);
                }
            }
            points.put(point);
        }
    }

    /**
     * The locations the user posted, each [time, lat, lon, ...] with degrees as microdegrees.
     */
    public synchronized JSONArray getLocations(String user) {
        return locations.get(user);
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
