/*
 * Stand-in for the company's server, which can't be had here: a small HTTP server on localhost
 * (the port that base_url names) with the endpoints the app calls, keeping what it receives in
 * memory. Started in-process by the runs that need it, or on its own by main.
 */
package it.quareza.stubs.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ColdChainServer {
    /** The port that the app's base_url names. */
    public static final int PORT = 18080;
    public static final String POLICY_PATH = "/privacy/policy.html";

    private static final ObjectMapper JSON = new ObjectMapper();

    private final Map<String, String> accounts;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<Map<String, Object>> sensorRecords = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> logRecords = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> systemLogs = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, Object>> statuses = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Set<String> refused = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    /**
     * @param accounts user name to password of the accounts that may log in
     */
    public ColdChainServer(int port, Map<String, String> accounts) throws IOException {
        this.accounts = new HashMap<>(accounts);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public ColdChainServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Records received on POST /feeds/sensor.json. */
    public List<Map<String, Object>> sensorRecords() {
        return sensorRecords;
    }

    /** Records received on POST /feeds/log.json. */
    public List<Map<String, Object>> logRecords() {
        return logRecords;
    }

    /** Records received on POST /api/m/syslog. */
    public List<Map<String, Object>> systemLogs() {
        return systemLogs;
    }

    /** The last status received for each sensor. */
    public Map<String, Map<String, Object>> statuses() {
        return statuses;
    }

    /** Each request as "METHOD path Authorization". */
    public List<String> requests() {
        return requests;
    }

    /** Stores a sensor's status as if the app had sent it. */
    public void putStatus(String sensor, String lastrecord, String lastreset) {
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("sensor", sensor);
        status.put("lastrecord", lastrecord);
        status.put("lastreset", lastreset);
        statuses.put(sensor, status);
    }

    /** While refused, POSTs to this path get 503 and store nothing. */
    public void setRefused(String path, boolean refuse) {
        if (refuse) {
            refused.add(path);
        } else {
            refused.remove(path);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            requests.add(method + " " + path + " " + authorization);
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);

            if (path.equals(POLICY_PATH) && method.equals("GET")) {
                send(exchange, 200, "text/html; charset=utf-8",
                        "<html><body><h1>Privacy policy</h1><p>Your readings stay with your company.</p></body></html>");
                return;
            }
            if ((path.equals("/api/m/auth/token") || path.equals("/m/auth/token")) && method.equals("POST")) {
                token(exchange, authorization, body);
                return;
            }
            if (authorization == null || !authorization.startsWith("Bearer ")
                    || !tokens.contains(authorization.substring("Bearer ".length()))) {
                send(exchange, 401, "text/plain", "Unauthorized");
                return;
            }
            if (method.equals("POST") && refused.contains(path)) {
                send(exchange, 503, "text/plain", "Service unavailable");
                return;
            }
            switch (method + " " + path) {
                case "GET /api/m/test":
                    send(exchange, 200, "text/plain", "");
                    return;
                case "POST /feeds/sensor.json":
                    sensorRecords.addAll(records(body));
                    break;
                case "POST /feeds/log.json":
                    logRecords.addAll(records(body));
                    break;
                case "POST /api/m/syslog":
                    systemLogs.addAll(records(body));
                    break;
                case "POST /feeds/sensor-status.json":
                    for (Map<String, Object> status : records(body)) {
                        statuses.put(String.valueOf(status.get("sensor")), status);
                    }
                    break;
                case "GET /feeds/sensor-status.json":
                    sendJson(exchange, sensorStatus(query(exchange)));
                    return;
                default:
                    send(exchange, 404, "text/plain", "Not found: " + path);
                    return;
            }
            send(exchange, 200, "application/json", "{}");
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", "Bad request: " + e.getMessage());
        }
    }

    /** Checks the basic credentials and answers a fresh token, 401 otherwise. */
    private void token(HttpExchange exchange, String authorization, String body) throws IOException {
        String user = null;
        String password = null;
        if (authorization != null && authorization.startsWith("Basic ")) {
            String[] pair = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            user = pair[0];
            password = pair.length > 1 ? pair[1] : "";
        }
        if (user == null || user.isEmpty() || !password.equals(accounts.get(user))
                || !body.contains("grant_type=client_credentials")) {
            send(exchange, 401, "text/plain", "Unauthorized");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("access_token", token);
        answer.put("token_type", "Bearer");
        sendJson(exchange, answer);
    }

    /** The stored statuses of the sensors named in s, all when s is absent. */
    private Map<String, Object> sensorStatus(Map<String, String> query) {
        List<String> names = query.containsKey("s") ? Arrays.asList(query.get("s").split(",")) : new ArrayList<>(statuses.keySet());
        List<Map<String, Object>> found = new ArrayList<>();
        for (String name : names) {
            Map<String, Object> status = statuses.get(name);
            if (status != null) {
                Map<String, Object> copy = new LinkedHashMap<>(status);
                copy.put("lastrecord", isoSeconds(copy.get("lastrecord")));
                copy.put("lastreset", isoSeconds(copy.get("lastreset")));
                found.add(copy);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("records", found);
        answer.put("total", found.size());
        return answer;
    }

    /** An ISO-8601 time in UTC to whole seconds, with a Z; empty or unreadable times stay as they are. */
    private static Object isoSeconds(Object time) {
        if (time == null || time.toString().isEmpty()) {
            return time;
        }
        try {
            return OffsetDateTime.parse(time.toString()).toInstant().truncatedTo(ChronoUnit.SECONDS).toString();
        } catch (RuntimeException e) {
            return time;
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> records(String body) {
        try {
            Object records = JSON.readValue(body, Map.class).get("records");
            return records == null ? Collections.emptyList() : (List<Map<String, Object>>) records;
        } catch (IOException e) {
            throw new IllegalArgumentException("not JSON: " + body, e);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void sendJson(HttpExchange exchange, Object body) throws IOException {
        send(exchange, 200, "application/json", JSON.writeValueAsString(body));
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Runs the server on its own: arguments are the port (default PORT) and user:password pairs.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        Map<String, String> accounts = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split(":", 2);
            accounts.put(pair[0], pair[1]);
        }
        new ColdChainServer(port, accounts).start();
        System.out.println("Server stand-in on http://localhost:" + port + " with accounts " + accounts.keySet());
    }
}
