/*
 * STAND-IN: this is not Lanravo code and not the real Lanravo API server. It stands in for the
 * game's Lanravo API server (the endpoints declared by com.lanravo.api.LanravoApi and
 * com.lanravo.api.UserApi) so that the SDK can be started and tested on this machine only.
 */
package com.lanravo.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the Lanravo API server: a small HTTP server on 127.0.0.1 (JDK
 * com.sun.net.httpserver, free port) that answers every endpoint of LanravoApi and UserApi with
 * snake_case JSON. It keeps users, tokens, settings, matches, scores, heartbeats and push tokens
 * in memory and computes each answer from what it was sent. Tests read and change that state
 * through the plain Java accessors below.
 * <p>
 * Errors are answered as {"name": ..., "message": ...} with a matching HTTP status.
 */
public final class LanravoStubServer {

    /** Device types a MoPub location gets one unit for. */
    private static final List<String> AD_UNIT_TYPES = Arrays.asList(
            "AndroidPhone_portrait", "AndroidPhone_landscape", "AndroidTablet_portrait", "AndroidTablet_landscape");

    private static final Pattern USER_CHECKIN = Pattern.compile("/users/([^/]+)/checkin");
    private static final Pattern USER_PROFILE = Pattern.compile("/users/([^/]+)/profile");
    private static final Pattern HEARTBEATS = Pattern.compile("/users/([^/]+)/matches/([^/]+)/players/([^/]+)/heartbeats");
    private static final Pattern MATCH_SCORES = Pattern.compile("/matches/([^/]+)/scores");
    private static final Pattern MATCH_ABORT = Pattern.compile("/matches/([^/]+)/abort");
    private static final Pattern AD_UNITS_LOCATION = Pattern.compile("/ads/units/([^/]+)");

    private final Gson mGson = new GsonBuilder().serializeNulls().create();
    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    // All state below is guarded by "this".
    private final Map<String, String> mSettings = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Object> mOtaConfig = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Object> mReplaySettings = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, String> mAdUnits = new LinkedHashMap<>();            // location -> unit id
    private final Map<String, StubUser> mUsersById = new LinkedHashMap<>();
    private final Map<String, String> mUserIdByToken = new HashMap<>();
    private final Map<String, List<String>> mMatchPlayers = new HashMap<>();      // match id -> user ids
    private final Map<String, Map<String, Map<String, Object>>> mMatchScores = new HashMap<>(); // match -> user -> report
    private final List<Map<String, Object>> mHeartbeats = new ArrayList<>();
    private final Map<String, List<String>> mPushTokens = new HashMap<>();        // user id -> tokens
    private final Map<String, Integer> mCheckins = new HashMap<>();
    private final List<String> mRequestPaths = new ArrayList<>();
    private final Map<String, Deque<Answer>> mFailures = new HashMap<>();          // path -> queued failures
    private int mUserCount;
    private int mHeartbeatCount;

    private LanravoStubServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(mExecutor);

        mSettings.put("out.of.date.prompt", "true");
        mSettings.put("heartbeat.status", "ON");
        mSettings.put("heartbeat.seconds", "5");

        mOtaConfig.put("bundle_url", null);
        mOtaConfig.put("required", false);
        mOtaConfig.put("load_bundle_enabled", false);
        mOtaConfig.put("load_theme_enabled", false);
        mOtaConfig.put("load_images_enabled", false);

        mReplaySettings.put("beta_enabled", false);

        mAdUnits.put("interstitial", "stub-interstitial-unit");
    }

    /**
     * Starts a server on 127.0.0.1 on a free port.
     */
    public static LanravoStubServer start() {
        try {
            LanravoStubServer server = new LanravoStubServer();
            server.mServer.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("Could not start the Lanravo stand-in server", e);
        }
    }

    /**
     * @return the base URL, e.g. "http://127.0.0.1:43121"
     */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    // region Accessors for tests

    /**
     * The live settings map (key → value) answered by GET /settings. Defaults:
     * out.of.date.prompt=true, heartbeat.status=ON, heartbeat.seconds=5.
     */
    public Map<String, String> settings() {
        return mSettings;
    }

    /**
     * The live OTA config answered by GET /ota/config (snake_case keys: bundle_url, required,
     * load_bundle_enabled, load_theme_enabled, load_images_enabled).
     */
    public Map<String, Object> otaConfig() {
        return mOtaConfig;
    }

    /**
     * Sets the MoPub unit id of an ad location (one unit per device type); null removes the
     * location. Default: "interstitial" → "stub-interstitial-unit".
     */
    public synchronized void setAdUnit(String location, String unitId) {
        if (unitId == null) {
            mAdUnits.remove(location);
        } else {
            mAdUnits.put(location, unitId);
        }
    }

    /**
     * Creates an account that can log in with this username and password.
     *
     * @return the new user's id
     */
    public synchronized String createUser(String username, String password) {
        StubUser user = newUser(username);
        user.password = password;
        return user.id;
    }

    /**
     * @return the ids of all accounts, in creation order
     */
    public synchronized List<String> userIds() {
        return new ArrayList<>(mUsersById.keySet());
    }

    /**
     * @return the username of the account, or null
     */
    public synchronized String username(String userId) {
        StubUser user = mUsersById.get(userId);
        return user != null ? user.username : null;
    }

    /**
     * Registers a match and the user ids playing it; scores are accepted only for registered
     * matches and players, and a match is complete once each of them has reported.
     */
    public synchronized void addMatch(String matchId, String... playerUserIds) {
        mMatchPlayers.put(matchId, new ArrayList<>(Arrays.asList(playerUserIds)));
        mMatchScores.put(matchId, new LinkedHashMap<>());
    }

    /**
     * @return the match result as GET /matches/{id}/scores answers it, or null for an unknown match
     */
    public synchronized Map<String, Object> matchResult(String matchId) {
        return mMatchPlayers.containsKey(matchId) ? result(matchId) : null;
    }

    /**
     * @return the abort type the user sent for the match, or null when the user sent none
     */
    public synchronized String abortType(String matchId, String userId) {
        Map<String, Object> entry = mMatchScores.getOrDefault(matchId, Collections.emptyMap()).get(userId);
        return entry != null ? (String) entry.get("abort_type") : null;
    }

    /**
     * @return the heartbeats received, in order (keys id, user_id, match_id, player_id, score, reported_at)
     */
    public synchronized List<Map<String, Object>> heartbeats() {
        return new ArrayList<>(mHeartbeats);
    }

    /**
     * @return the push tokens registered by the user, in order
     */
    public synchronized List<String> pushTokens(String userId) {
        return new ArrayList<>(mPushTokens.getOrDefault(userId, Collections.emptyList()));
    }

    /**
     * @return how many requests had a path starting with the prefix
     */
    public synchronized int requestCount(String pathPrefix) {
        int count = 0;
        for (String path : mRequestPaths) {
            if (path.startsWith(pathPrefix)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Makes the next request to exactly this path (e.g. "/settings") fail with the status and
     * body. Calls queue up, one per request.
     */
    public synchronized void failNext(String path, int status, String body) {
        mFailures.computeIfAbsent(path, k -> new ArrayDeque<>()).add(new Answer(status, body != null ? body : ""));
    }

    // endregion

    // region Request handling

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body = readBody(exchange.getRequestBody());
            Answer answer;
            synchronized (this) {
                mRequestPaths.add(path);
                answer = takeFailure(path);
                if (answer == null) {
                    answer = route(method, path, parseObject(body), bearerToken(exchange));
                }
            }
            byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private Answer takeFailure(String path) {
        Deque<Answer> failures = mFailures.get(path);
        return failures != null ? failures.poll() : null;
    }

    private Answer route(String method, String path, JsonObject body, String token) {
        Matcher m;
        boolean get = "GET".equals(method);
        boolean post = "POST".equals(method);

        if (get && path.equals("/settings")) {
            List<Map<String, Object>> cells = new ArrayList<>();
            synchronized (mSettings) {
                for (Map.Entry<String, String> entry : mSettings.entrySet()) {
                    Map<String, Object> cell = new LinkedHashMap<>();
                    cell.put("key", entry.getKey());
                    cell.put("value", entry.getValue());
                    cells.add(cell);
                }
            }
            return ok(cells);
        }
        if (get && path.equals("/ota/config")) {
            synchronized (mOtaConfig) {
                return ok(new LinkedHashMap<>(mOtaConfig));
            }
        }
        if (get && path.equals("/replay/settings")) {
            synchronized (mReplaySettings) {
                return ok(new LinkedHashMap<>(mReplaySettings));
            }
        }
        if (get && path.equals("/ads/units")) {
            List<Map<String, Object>> all = new ArrayList<>();
            for (String location : mAdUnits.keySet()) {
                all.add(adUnits(location));
            }
            return ok(all);
        }
        if (get && (m = AD_UNITS_LOCATION.matcher(path)).matches()) {
            String location = m.group(1);
            return ok(mAdUnits.containsKey(location)
                    ? Collections.singletonList(adUnits(location)) : Collections.emptyList());
        }
        if (post && path.equals("/users")) {
            return ok(grant(newUser(null)));
        }
        if (post && path.equals("/users/login")) {
            StubUser user = findByUsername(string(body, "username"));
            String password = string(body, "password");
            if (user == null || user.password == null || !user.password.equals(password)) {
                return error(401, "INVALID_CREDENTIALS", "The username or password is wrong");
            }
            return ok(grant(user));
        }
        if (post && path.equals("/users/password_reset")) {
            StubUser user = findByUsername(string(body, "username"));
            if (user == null) {
                return error(404, "USER_NOT_FOUND", "No account with this username");
            }
            return ok(Collections.singletonMap("username", user.username));
        }
        if (post && path.equals("/auth/refresh")) {
            StubUser user = userForToken(token);
            if (user == null) {
                return error(401, "INVALID_TOKEN", "The access token is not valid");
            }
            mUserIdByToken.remove(token);
            return ok(grant(user));
        }

        // Everything below needs a logged-in user.
        StubUser me = userForToken(token);
        if (me == null) {
            return error(401, "INVALID_TOKEN", "The access token is not valid");
        }
        if (get && path.equals("/users/me")) {
            return ok(userJson(me));
        }
        if ("PUT".equals(method) && path.equals("/users/me")) {
            String username = string(body, "username");
            if (username == null || username.trim().isEmpty()) {
                return error(422, "PARAMETER_VALIDATION_ERROR", "username is required");
            }
            StubUser holder = findByUsername(username);
            if (holder != null && holder != me) {
                return error(422, "USERNAME_TAKEN", "Another account has this username");
            }
            me.username = username;
            return ok(userJson(me));
        }
        if (post && path.equals("/users/me/push_tokens")) {
            String pushToken = string(body, "token");
            if (pushToken == null) {
                return error(422, "PARAMETER_VALIDATION_ERROR", "token is required");
            }
            mPushTokens.computeIfAbsent(me.id, k -> new ArrayList<>()).add(pushToken);
            return ok(Collections.singletonMap("token", pushToken));
        }
        if (post && (m = USER_CHECKIN.matcher(path)).matches()) {
            if (!me.id.equals(m.group(1))) {
                return error(403, "INVALID_USER_ID", "Cannot check in another user");
            }
            int count = mCheckins.getOrDefault(me.id, 0) + 1;
            mCheckins.put(me.id, count);
            Map<String, Object> checkin = new LinkedHashMap<>();
            checkin.put("user_id", me.id);
            checkin.put("checkin_count", count);
            return ok(checkin);
        }
        if (get && (m = USER_PROFILE.matcher(path)).matches()) {
            StubUser user = mUsersById.get(m.group(1));
            if (user == null) {
                return error(404, "USER_NOT_FOUND", "No such user");
            }
            Map<String, Object> profile = new LinkedHashMap<>();
            profile.put("id", user.id);
            profile.put("username", user.username);
            return ok(profile);
        }
        if (post && (m = HEARTBEATS.matcher(path)).matches()) {
            if (!me.id.equals(m.group(1))) {
                return error(403, "INVALID_USER_ID", "Heartbeat for another user");
            }
            Map<String, Object> heartbeat = new LinkedHashMap<>();
            heartbeat.put("id", String.valueOf(++mHeartbeatCount));
            heartbeat.put("user_id", me.id);
            heartbeat.put("match_id", m.group(2));
            heartbeat.put("player_id", m.group(3));
            heartbeat.put("score", number(body, "score"));
            heartbeat.put("reported_at", string(body, "reported_at"));
            mHeartbeats.add(heartbeat);
            return ok(heartbeat);
        }
        if ((m = MATCH_SCORES.matcher(path)).matches() || (m = MATCH_ABORT.matcher(path)).matches()) {
            String matchId = m.group(1);
            if (!mMatchPlayers.containsKey(matchId)) {
                return error(404, "MATCH_NOT_FOUND", "No such match");
            }
            if (get && path.endsWith("/scores")) {
                return ok(result(matchId));
            }
            if (post) {
                return report(matchId, me, body, path.endsWith("/abort"));
            }
        }
        return error(404, "NOT_FOUND", "No endpoint " + method + " " + path);
    }

    /**
     * Stores one player's final score (or abort) and answers the match result.
     */
    private Answer report(String matchId, StubUser me, JsonObject body, boolean abort) {
        String userId = string(body, "user_id");
        if (!me.id.equals(userId) || !mMatchPlayers.get(matchId).contains(userId)) {
            return error(403, "INVALID_USER_ID", "The user does not play this match");
        }
        Map<String, Map<String, Object>> scores = mMatchScores.get(matchId);
        if (scores.containsKey(userId)) {
            return error(409, "SCORE_ALREADY_REPORTED", "The score was already reported");
        }
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("player_id", string(body, "player_id"));
        entry.put("user_id", userId);
        entry.put("score", abort ? null : number(body, "score"));
        entry.put("abort_type", abort ? string(body, "abort_type") : null);
        scores.put(userId, entry);
        return ok(result(matchId));
    }

    /**
     * The result of a match: the reported scores ranked highest first (aborts last, equal scores
     * share a rank) and whether every player has reported.
     */
    private Map<String, Object> result(String matchId) {
        List<Map<String, Object>> ranked = new ArrayList<>();
        for (Map<String, Object> entry : mMatchScores.get(matchId).values()) {
            Map<String, Object> copy = new LinkedHashMap<>(entry);
            copy.remove("abort_type");
            ranked.add(copy);
        }
        ranked.sort((a, b) -> compareScores((BigDecimal) b.get("score"), (BigDecimal) a.get("score")));
        for (int i = 0; i < ranked.size(); i++) {
            boolean tie = i > 0 && compareScores((BigDecimal) ranked.get(i).get("score"),
                    (BigDecimal) ranked.get(i - 1).get("score")) == 0;
            ranked.get(i).put("rank", tie ? ranked.get(i - 1).get("rank") : i + 1);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("match_id", matchId);
        result.put("complete", mMatchScores.get(matchId).keySet().containsAll(mMatchPlayers.get(matchId)));
        result.put("scores", ranked);
        return result;
    }

    /** Null (abort) is lower than any score. */
    private static int compareScores(BigDecimal a, BigDecimal b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareTo(b);
    }

    private Map<String, Object> adUnits(String location) {
        List<Map<String, Object>> units = new ArrayList<>();
        for (String type : AD_UNIT_TYPES) {
            Map<String, Object> unit = new LinkedHashMap<>();
            unit.put("unit", mAdUnits.get(location));
            unit.put("type", type);
            units.add(unit);
        }
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("location", location);
        group.put("ad_units", units);
        return group;
    }

    // endregion

    // region Users

    /** A stored account. */
    private static final class StubUser {
        String id;
        String username;
        String password;
    }

    /**
     * Creates an account; a null username gets a generated one ("Player1", "Player2", ...).
     */
    private StubUser newUser(String username) {
        mUserCount++;
        StubUser user = new StubUser();
        user.id = UUID.randomUUID().toString();
        user.username = username != null ? username : "Player" + mUserCount;
        mUsersById.put(user.id, user);
        return user;
    }

    private StubUser findByUsername(String username) {
        for (StubUser user : mUsersById.values()) {
            if (user.username.equals(username)) {
                return user;
            }
        }
        return null;
    }

    private StubUser userForToken(String token) {
        String userId = token != null ? mUserIdByToken.get(token) : null;
        return userId != null ? mUsersById.get(userId) : null;
    }

    /** Issues a new token for the user: {"access_token", "user"}. */
    private Map<String, Object> grant(StubUser user) {
        String token = UUID.randomUUID().toString();
        mUserIdByToken.put(token, user.id);
        Map<String, Object> grant = new LinkedHashMap<>();
        grant.put("access_token", token);
        grant.put("user", userJson(user));
        return grant;
    }

    private static Map<String, Object> userJson(StubUser user) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", user.id);
        json.put("username", user.username);
        json.put("unread_support_message_count", 0);
        return json;
    }

    // endregion

    // region Plumbing

    /** A status and JSON body to answer. */
    private static final class Answer {
        final int status;
        final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private Answer ok(Object json) {
        return new Answer(200, mGson.toJson(json));
    }

    private Answer error(int status, String name, String message) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("name", name);
        json.put("message", message);
        return new Answer(status, mGson.toJson(json));
    }

    /** The token of an "Authorization: Bearer <token>" header, or null. */
    private static String bearerToken(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            return null;
        }
        return auth.substring("Bearer ".length()).trim();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }

    /** The request body as a JSON object; empty or non-object bodies give an empty object. */
    private static JsonObject parseObject(String body) {
        try {
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException e) {
            return new JsonObject();
        }
    }

    private static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value != null && !value.isJsonNull() ? value.getAsString() : null;
    }

    private static BigDecimal number(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value != null && !value.isJsonNull() ? value.getAsBigDecimal() : null;
    }

    // endregion
}
