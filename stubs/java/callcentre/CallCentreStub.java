/*
 * Stand-in for the call centre behind the com.brirodor SDK, which is not served here.
 * 1. Its REST API on loopback: the three device endpoints IRequestAccountAPIService calls, answered in
 *    the centre's envelope {status, data, request_id, auth_token}. Every request needs the header
 *    X-Auth-Token = the centre's API token (else 401) and the centre's account id in the path (else 404).
 *      GET /v2/accounts/{acc}/devices?filter_name=N  -> data [{id, name}] of the devices named N ([] if none)
 *      PUT /v2/accounts/{acc}/devices/  {data:{name, sip:{username, password}, ...}} -> data = the new device
 *      GET /v2/accounts/{acc}/devices/{id}           -> data = the device {id, name, sip:{username, password}}
 *    It keeps the devices it creates (in memory).
 * 2. In-process, the SIP proxy the org.linphone stand-in talks to: registration checks a device's SIP
 *    user name and password, and a call to one of EXTENSIONS is answered by an agent until either side
 *    hangs up (hangUp plays the agent's side).
 * Start: CallCentreStub.start(port) in-process (0 = a free port), or main([port]).
 * The app's settings (strings_call.xml, callcentre_*) name ACCOUNT_ID, API_TOKEN and port 8001.
 */
package callcentre;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CallCentreStub {

    public static final String ACCOUNT_ID = "callcentre-account";
    public static final String API_TOKEN = "callcentre-token";
    public static final int DEFAULT_PORT = 8001;
    /** The numbers the centre answers: the app dials "voicecall" for a voice call and "video" for a video call. */
    public static final List<String> EXTENSIONS = Arrays.asList("voicecall", "video");

    /** The stand-in started last plays the SIP proxy at this machine's addresses. */
    private static volatile CallCentreStub sipProxy;

    private final Gson gson = new Gson();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Set<String> registered = new HashSet<>();
    private final Map<String, String> calls = new LinkedHashMap<>();
    private HttpServer server;

    public static CallCentreStub start(int port) throws IOException {
        CallCentreStub stub = new CallCentreStub();
        stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        stub.server.createContext("/v2/accounts/", stub::handle);
        stub.server.start();
        sipProxy = stub;
        return stub;
    }

    public static void main(String[] args) throws IOException {
        CallCentreStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("call centre stand-in at " + stub.getUrl()
                + " (account " + ACCOUNT_ID + ", token " + API_TOKEN + ")");
    }

    public void stop() {
        server.stop(0);
        if (sipProxy == this) {
            sipProxy = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    // region REST
    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] parts = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/+");
            String method = exchange.getRequestMethod();
            if (!API_TOKEN.equals(exchange.getRequestHeaders().getFirst("X-Auth-Token"))) {
                error(exchange, 401, "invalid_credentials");
            } else if (parts.length < 4 || parts.length > 5 || !"devices".equals(parts[3])) {
                error(exchange, 404, "not_found");
            } else if (!ACCOUNT_ID.equals(parts[2])) {
                error(exchange, 404, "bad_identifier");
            } else if (parts.length == 4 && "GET".equals(method)) {
                findDevices(exchange, query(exchange, "filter_name"));
            } else if (parts.length == 4 && "PUT".equals(method)) {
                createDevice(exchange);
            } else if (parts.length == 5 && "GET".equals(method)) {
                getDevice(exchange, parts[4]);
            } else {
                error(exchange, 405, "method_not_allowed");
            }
        } catch (RuntimeException e) {
            error(exchange, 400, "invalid_data");
        } finally {
            exchange.close();
        }
    }

    private synchronized void findDevices(HttpExchange exchange, String name) throws IOException {
        JsonArray found = new JsonArray();
        for (JsonObject device : devices.values()) {
            if (name == null || name.equals(device.get("name").getAsString())) {
                JsonObject row = new JsonObject();
                row.add("id", device.get("id"));
                row.add("name", device.get("name"));
                found.add(row);
            }
        }
        success(exchange, 200, found);
    }

    private synchronized void createDevice(HttpExchange exchange) throws IOException {
        JsonObject data = JsonParser.parseString(readBody(exchange)).getAsJsonObject().getAsJsonObject("data");
        JsonObject sip = data == null ? null : data.getAsJsonObject("sip");
        if (sip == null || !hasText(data, "name") || !hasText(sip, "username") || !hasText(sip, "password")) {
            error(exchange, 400, "invalid_data");
            return;
        }
        for (JsonObject device : devices.values()) {
            if (device.get("name").getAsString().equals(data.get("name").getAsString())
                    || device.getAsJsonObject("sip").get("username").getAsString().equals(sip.get("username").getAsString())) {
                error(exchange, 409, "unique");
                return;
            }
        }
        JsonObject device = data.deepCopy();
        device.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
        devices.put(device.get("id").getAsString(), device);
        success(exchange, 201, device);
    }

    private synchronized void getDevice(HttpExchange exchange, String id) throws IOException {
        JsonObject device = devices.get(id);
        if (device == null) {
            error(exchange, 404, "bad_identifier");
        } else {
            success(exchange, 200, device);
        }
    }

    /**
     * Adds a device as an administrator would; its id.
     */
    public synchronized String addDevice(String name, String sipPassword) {
        JsonObject sip = new JsonObject();
        sip.addProperty("username", name);
        sip.addProperty("password", sipPassword);
        JsonObject device = new JsonObject();
        device.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
        device.addProperty("name", name);
        device.addProperty("enabled", true);
        device.add("sip", sip);
        devices.put(device.get("id").getAsString(), device);
        return device.get("id").getAsString();
    }

    private static boolean hasText(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && !e.getAsString().isEmpty();
    }

    private static String query(HttpExchange exchange, String key) {
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return null;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void success(HttpExchange exchange, int code, JsonElement data) throws IOException {
        JsonObject body = new JsonObject();
        body.add("data", data);
        body.addProperty("status", "success");
        body.addProperty("request_id", UUID.randomUUID().toString());
        body.addProperty("auth_token", API_TOKEN);
        send(exchange, code, body);
    }

    private void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("data", data);
        body.addProperty("error", String.valueOf(code));
        body.addProperty("message", message);
        body.addProperty("status", "error");
        body.addProperty("request_id", UUID.randomUUID().toString());
        send(exchange, code, body);
    }

    private void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
    // endregion

    // region SIP (the org.linphone stand-in's proxy)

    /**
     * The stand-in playing the SIP proxy at host, or null when host is not this machine or none runs.
     */
    public static CallCentreStub sipProxy(String host) {
        boolean loopback = "127.0.0.1".equals(host) || "localhost".equals(host);
        return loopback ? sipProxy : null;
    }

    public synchronized boolean sipRegister(String user, String password) {
        for (JsonObject device : devices.values()) {
            JsonObject sip = device.getAsJsonObject("sip");
            if (sip.get("username").getAsString().equals(user)) {
                if (sip.get("password").getAsString().equals(password)) {
                    registered.add(user);
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /** A registered user calls an extension; true when an agent takes the call. */
    public synchronized boolean sipInvite(String user, String extension) {
        if (!registered.contains(user) || !EXTENSIONS.contains(extension)) {
            return false;
        }
        calls.put(user, extension);
        return true;
    }

    public synchronized boolean sipInCall(String user) {
        return calls.containsKey(user);
    }

    /** The caller hangs up. */
    public synchronized void sipBye(String user) {
        calls.remove(user);
    }

    /** The calls in progress: caller's SIP user name -> extension. */
    public synchronized Map<String, String> calls() {
        return new LinkedHashMap<>(calls);
    }

    /** The agent hangs up on user's call. */
    public synchronized void hangUp(String user) {
        calls.remove(user);
    }
    // endregion
}
