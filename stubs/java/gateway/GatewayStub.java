/*
 * Stand-in for the operator's API gateway (its billing and sign-in backend), which is not rebuilt
 * here. An HTTP server on loopback that takes the app's requests as AccountSession sends them:
 * POST {wsCode, sessionId, token, language, wsRequest:{params}} and answers
 * {errorCode "S200" | "E...", errorMessage, result ...}. Its state (subscribers, balances, app
 * config, versions) is seeded from stubs/data/gateway-seed.json, kept in memory and changed by the
 * requests. OTPs are made per request and written to the log (lastOtp reads them).
 * Start: GatewayStub.start(port) in-process (0 = a free port), or main(port [seedFile]).
 */
package gateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.io.UncheckedIOException;

public class GatewayStub {

    public static final String SEED_RESOURCE = "gateway-seed.json";
    public static final String SEED_FILE = "stubs/data/" + SEED_RESOURCE;
    public static final String PATH = "/gateway";

    // The sign-in ws codes, as AccountSession names them.
    static final String WS_LOGIN = "wsLogin";
    static final String WS_LOGIN_OTP = "wsLoginOtp";
    static final String WS_LOGIN_IP = "wsLoginByIp";
    static final String WS_SEND_OTP = "wsSendOtp";
    static final String WS_LOGOUT = "wsLogout";
    static final String WS_REGISTER = "wsRegister";
    static final String WS_FORGOT_PASSWORD = "wsForgotPassword";

    /**
     * One request as the handler sees it: the ws code, its params and, when it carried a valid
     * session, the subscriber.
     */
    static class Call {
        String wsCode;
        JsonNode params;
        ObjectNode subscriber;

        String param(String name) {
            JsonNode value = params.get(name);
            return value == null || value.isNull() ? "" : value.asText().trim();
        }

        /**
         * The named parameter read by parser (Integer::parseInt, Long::parseLong, ...); a refusal
         * (E400) when it is not such a number.
         */
        <T> T param(String name, java.util.function.Function<String, T> parser) throws Refusal {
            try {
                return parser.apply(param(name));
            } catch (NumberFormatException e) {
                throw new Refusal("E400", "Bad " + name + ": " + param(name));
            }
        }
    }

    /**
     * A refusal: the gateway's error code and message, and the HTTP status it goes with.
     */
    static class Refusal extends Exception {
        final String code;
        final int status;

        Refusal(String code, String message) {
            this(code, message, 200);
        }

        Refusal(String code, String message, int status) {
            super(message);
            this.code = code;
            this.status = status;
        }
    }

    interface Handler {
        /**
         * Fills answer (already holding errorCode S200) with "result" or, for sign-ins, top-level fields.
         */
        void handle(Call call, ObjectNode answer) throws Refusal;
    }

    static final ObjectMapper mapper = new ObjectMapper();

    final Map<String, Handler> handlers = new HashMap<>();
    final Map<String, Boolean> needsSession = new HashMap<>();

    final ObjectNode seed;
    final Map<String, ObjectNode> subscribers = new LinkedHashMap<>();
    final Map<String, String> ipToIsdn = new HashMap<>();
    final Map<String, String[]> sessions = new HashMap<>(); // sessionId -> {isdn, token}
    final Map<String, String> otps = new HashMap<>(); // purpose + ":" + isdn -> otp
    final Map<String, String> lastOtps = new HashMap<>(); // isdn -> otp
    final SecureRandom random = new SecureRandom();

    private HttpServer server;

    GatewayStub(ObjectNode seed) {
        this.seed = seed;
        for (JsonNode node : seed.path("subscribers")) {
            ObjectNode subscriber = ((ObjectNode) node).deepCopy();
            String isdn = normalize(subscriber.path("isdn").asText());
            subscriber.put("isdn", isdn);
            subscribers.put(isdn, subscriber);
            for (JsonNode ip : subscriber.path("ips")) {
                ipToIsdn.put(ip.asText(), isdn);
            }
        }
        registerHandlers();
    }

    /**
     * Later issues add their ws codes here.
     */
    private void registerHandlers() {
        on(WS_LOGIN, false, this::login);
        on(WS_SEND_OTP, false, this::sendOtp);
        on(WS_LOGIN_OTP, false, this::loginOtp);
        on(WS_LOGIN_IP, false, this::loginByIp);
        on(WS_LOGOUT, true, this::logout);
        on(WS_REGISTER, false, this::register);
        on(WS_FORGOT_PASSWORD, false, this::forgotPassword);
        on("wsDetachIP", false, this::detachIp);
        on("wsCheckForceUpdateApp", false, this::checkForceUpdate);
        on("wsCheckUpdateVersionApp", false, this::checkUpdateVersion);
        on("wsGetAppConfig", false, this::getAppConfig);
        on("wsGetSubMainInfo", true, this::getSubMainInfo);
        on("wsGetSubAccountInfo", true, this::getSubAccountInfo);
        on("wsGetSubInfo", true, this::getSubInfo);
        HomeHandlers.register(this);
        UtilityHandlers.register(this);
        BuyHandlers.register(this);
        ServiceHandlers.register(this);
        GameHandlers.register(this);
    }

    void on(String wsCode, boolean withSession, Handler handler) {
        handlers.put(wsCode, handler);
        needsSession.put(wsCode, withSession);
    }

    // ---- start and stop

    public static GatewayStub start(int port) throws IOException {
        return start(port, null);
    }

    /**
     * seedFile null: the seed on the class path, else stubs/data/gateway-seed.json.
     */
    public static GatewayStub start(int port, String seedFile) throws IOException {
        GatewayStub stub = new GatewayStub(readSeed(seedFile));
        stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        stub.server.createContext(PATH, stub::serve);
        stub.server.start();
        log("listening on " + stub.getUrl());
        return stub;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        start(port, args.length > 1 ? args[1] : null);
    }

    /**
     * An area's own part of the seed: gateway-seed-NAME.json beside the main seed.
     */
    static ObjectNode seedPart(String name) {
        try {
            return readSeed(null, "gateway-seed-" + name + ".json");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static ObjectNode readSeed(String seedFile) throws IOException {
        return readSeed(seedFile, SEED_RESOURCE);
    }

    private static ObjectNode readSeed(String seedFile, String resource) throws IOException {
        if (seedFile == null) {
            try (InputStream in = GatewayStub.class.getClassLoader().getResourceAsStream(resource)) {
                if (in != null) {
                    return (ObjectNode) mapper.readTree(in);
                }
            }
            seedFile = "stubs/data/" + resource;
        }
        return (ObjectNode) mapper.readTree(new File(seedFile));
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + PATH;
    }

    /**
     * The last OTP made for isdn (any purpose), or null.
     */
    public synchronized String lastOtp(String isdn) {
        return lastOtps.get(normalize(isdn));
    }

    /**
     * Makes wsDetachIP answer isdn for ip (the device's address in a test).
     */
    public synchronized void bindIp(String ip, String isdn) {
        ipToIsdn.put(ip, normalize(isdn));
    }

    /**
     * A copy of the subscriber isdn as the gateway keeps it now (null when unknown), for tests.
     */
    public synchronized JsonNode subscriberState(String isdn) {
        ObjectNode subscriber = subscribers.get(normalize(isdn));
        return subscriber == null ? null : subscriber.deepCopy();
    }

    /**
     * The versions wsCheckForceUpdateApp compares with: below minimum an update is forced, below
     * latest it is recommended.
     */
    public synchronized void setVersions(String minimum, String latest) {
        ObjectNode versions = (ObjectNode) seed.path("versions");
        versions.put("minimum", minimum);
        versions.put("latest", latest);
    }

    /**
     * The notice wsCheckUpdateVersionApp gives for os (type 0 recommend, 1 force: the app exits).
     */
    public synchronized void setUpdateNotice(String os, int type, String title, String content) {
        ObjectNode notice = ((ObjectNode) seed.path("updateNotices")).putObject(os);
        notice.put("version", seed.path("versions").path("latest").asText());
        notice.put("link", "");
        notice.put("type", type);
        notice.put("title", title);
        notice.put("content", content);
    }

    // ---- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        int status;
        ObjectNode answer;
        try (InputStream in = exchange.getRequestBody()) {
            JsonNode request = mapper.readTree(in);
            Call call = new Call();
            call.wsCode = request.path("wsCode").asText();
            call.params = request.path("wsRequest");
            answer = mapper.createObjectNode();
            answer.put("errorCode", "S200");
            answer.put("errorMessage", "Success");
            status = dispatch(call, request, answer);
        } catch (IOException | RuntimeException e) {
            status = 400;
            answer = error("E400", "Bad request");
        }
        byte[] bytes = mapper.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized int dispatch(Call call, JsonNode request, ObjectNode answer) {
        Handler handler = handlers.get(call.wsCode);
        try {
            if (handler == null) {
                throw new Refusal("E404", "Unknown service " + call.wsCode);
            }
            String[] session = sessions.get(request.path("sessionId").asText());
            if (session != null && session[1].equals(request.path("token").asText())) {
                call.subscriber = subscribers.get(session[0]);
            }
            if (needsSession.get(call.wsCode) && call.subscriber == null) {
                throw new Refusal("E401", "Your session has ended. Please sign in again.", 401);
            }
            handler.handle(call, answer);
            log(call.wsCode + " -> S200");
            return 200;
        } catch (Refusal refusal) {
            log(call.wsCode + " -> " + refusal.code + " " + refusal.getMessage());
            answer.removeAll();
            answer.setAll(error(refusal.code, refusal.getMessage()));
            return refusal.status;
        }
    }

    static ObjectNode error(String code, String message) {
        ObjectNode answer = mapper.createObjectNode();
        answer.put("errorCode", code);
        answer.put("errorMessage", message);
        return answer;
    }

    static void log(String line) {
        System.out.println("[gateway] " + line);
    }

    // ---- helpers

    /**
     * The number without "+", "-", " " and a leading "95" or "0", as the app strips it.
     */
    static String normalize(String isdn) {
        String number = isdn == null ? "" : isdn.replace("+", "").replace("-", "").replace(" ", "");
        if (number.startsWith("95")) {
            number = number.substring(2);
        } else if (number.startsWith("0")) {
            number = number.substring(1);
        }
        return number;
    }

    private ObjectNode subscriber(Call call) throws Refusal {
        String isdn = normalize(call.param("isdn"));
        if (isdn.isEmpty()) {
            throw new Refusal("E400", "Please enter your phone number.");
        }
        ObjectNode subscriber = subscribers.get(isdn);
        if (subscriber == null) {
            throw new Refusal("E404", "The number " + isdn + " is not a subscriber of this network.");
        }
        return subscriber;
    }

    static boolean hasAccount(ObjectNode subscriber) {
        return !subscriber.path("password").asText("").isEmpty();
    }

    String makeOtp(String purpose, String isdn) {
        String otp = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        otps.put(purpose + ":" + isdn, otp);
        lastOtps.put(isdn, otp);
        log("OTP for " + isdn + " (" + purpose + "): " + otp);
        return otp;
    }

    private void checkOtp(String purpose, String isdn, String otp) throws Refusal {
        String expected = otps.get(purpose + ":" + isdn);
        if (expected == null || !expected.equals(otp)) {
            throw new Refusal("E406", "The OTP is wrong or has expired.");
        }
        otps.remove(purpose + ":" + isdn);
    }

    void signIn(ObjectNode subscriber, ObjectNode answer) {
        String sessionId = UUID.randomUUID().toString();
        String token = UUID.randomUUID().toString();
        sessions.put(sessionId, new String[]{subscriber.path("isdn").asText(), token});
        answer.put("username", subscriber.path("isdn").asText());
        answer.put("sessionId", sessionId);
        answer.put("token", token);
        answer.put("subType", subscriber.path("subType").asInt());
    }

    private static int[] versionParts(String version) {
        String[] parts = version.split("\\.");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            numbers[i] = Integer.parseInt(parts[i].trim());
        }
        return numbers;
    }

    private static boolean older(String version, String than) {
        int[] a = versionParts(version);
        int[] b = versionParts(than);
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? a[i] : 0;
            int y = i < b.length ? b[i] : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    // ---- sign-in

    private void login(Call call, ObjectNode answer) throws Refusal {
        ObjectNode subscriber = subscriber(call);
        String password = call.param("password");
        if (password.isEmpty()) {
            throw new Refusal("E400", "Please enter your password.");
        }
        if (!hasAccount(subscriber)) {
            throw new Refusal("E404", "This number has no account yet. Please sign up.");
        }
        if (!subscriber.path("password").asText().equals(password)) {
            throw new Refusal("E403", "Wrong phone number or password.");
        }
        signIn(subscriber, answer);
    }

    private void sendOtp(Call call, ObjectNode answer) throws Refusal {
        ObjectNode subscriber = subscriber(call);
        makeOtp("login", subscriber.path("isdn").asText());
        answer.put("errorMessage", "An OTP has been sent to your number.");
    }

    private void loginOtp(Call call, ObjectNode answer) throws Refusal {
        ObjectNode subscriber = subscriber(call);
        checkOtp("login", subscriber.path("isdn").asText(), call.param("otp"));
        signIn(subscriber, answer);
    }

    private void loginByIp(Call call, ObjectNode answer) throws Refusal {
        ObjectNode subscriber = subscriber(call);
        if (!subscriber.path("isdn").asText().equals(ipToIsdn.get(call.param("ip")))) {
            throw new Refusal("E403", "This address does not belong to the number.");
        }
        signIn(subscriber, answer);
    }

    private void logout(Call call, ObjectNode answer) {
        String isdn = call.subscriber.path("isdn").asText();
        Iterator<Map.Entry<String, String[]>> it = sessions.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue()[0].equals(isdn)) {
                it.remove();
            }
        }
    }

    /**
     * Without otp: sends one. With it: the number gets its account with the password.
     */
    private void register(Call call, ObjectNode answer) throws Refusal {
        ObjectNode subscriber = subscriber(call);
        String isdn = subscriber.path("isdn").asText();
        String password = call.param("password");
        if (password.isEmpty()) {
            throw new Refusal("E400", "Please enter a password.");
        }
        if (hasAccount(subscriber)) {
            throw new Refusal("E409", "This number already has an account.");
        }
        String otp = call.param("otp");
        if (otp.isEmpty()) {
            makeOtp("register", isdn);
            answer.put("errorMessage", "An OTP has been sent to your number.");
            return;
        }
        checkOtp("register", isdn, otp);
        subscriber.put("password", password);
        log(isdn + " signed up");
    }

    /**
     * Without otp: sends one. With it: a new password is made and sent by SMS (the log).
     */
    private void forgotPassword(Call call, ObjectNode answer) throws Refusal {
        ObjectNode subscriber = subscriber(call);
        String isdn = subscriber.path("isdn").asText();
        if (!hasAccount(subscriber)) {
            throw new Refusal("E404", "This number has no account yet. Please sign up.");
        }
        String otp = call.param("otp");
        if (otp.isEmpty()) {
            makeOtp("forgot", isdn);
            answer.put("errorMessage", "An OTP has been sent to your number.");
            return;
        }
        checkOtp("forgot", isdn, otp);
        String password = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        subscriber.put("password", password);
        log("SMS to " + isdn + ": your new password is " + password);
    }

    private void detachIp(Call call, ObjectNode answer) throws Refusal {
        String ip = call.param("ip");
        if (ip.isEmpty()) {
            throw new Refusal("E400", "No address given.");
        }
        String isdn = ipToIsdn.get(ip);
        if (isdn == null) {
            throw new Refusal("E404", "No subscriber uses this address.");
        }
        answer.putObject("result").put("isdn", isdn);
    }

    // ---- app

    /**
     * Force below the minimum version, recommend below the latest one.
     */
    private void checkForceUpdate(Call call, ObjectNode answer) throws Refusal {
        String version = call.param("version");
        JsonNode versions = seed.path("versions");
        boolean force;
        boolean recommend;
        try {
            force = older(version, versions.path("minimum").asText());
            recommend = older(version, versions.path("latest").asText());
        } catch (NumberFormatException e) {
            throw new Refusal("E400", "Bad version " + version);
        }
        ObjectNode result = answer.putObject("result");
        result.put("currVersion", version);
        result.put("newVersion", versions.path("latest").asText());
        result.put("forceUpgrade", String.valueOf(force));
        result.put("recommendUpgrade", String.valueOf(recommend));
        result.put("updateInfo", versions.path("updateInfo").asText());
    }

    /**
     * The update notice of the os (type 0 recommend, 1 force, other none).
     */
    private void checkUpdateVersion(Call call, ObjectNode answer) throws Refusal {
        JsonNode notice = seed.path("updateNotices").get(call.param("os"));
        if (notice == null) {
            throw new Refusal("E400", "Unknown os " + call.param("os"));
        }
        answer.set("result", notice.deepCopy());
    }

    private void getAppConfig(Call call, ObjectNode answer) {
        answer.putObject("result").put("appConfig", seed.path("appConfig").toString());
    }

    // ---- subscriber

    private void getSubMainInfo(Call call, ObjectNode answer) {
        ObjectNode s = call.subscriber;
        ObjectNode result = answer.putObject("result");
        result.put("name", s.path("name").asText());
        result.put("avatar_url", s.path("avatarUrl").asText());
        result.put("idNo", s.path("idNo").asText());
        result.put("idType", s.path("idType").asText());
        result.put("subType", s.path("subType").asInt());
        result.put("subId", s.path("subId").asText());
    }

    private void getSubAccountInfo(Call call, ObjectNode answer) {
        answer.set("result", call.subscriber.path("account").deepCopy());
    }

    private void getSubInfo(Call call, ObjectNode answer) {
        ObjectNode result = answer.putObject("result");
        result.put("name", call.subscriber.path("name").asText());
        result.setAll((ObjectNode) call.subscriber.path("profile").deepCopy());
    }
}
