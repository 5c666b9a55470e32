// Stand-in for the Changers SDK's servers (sst.api.example and activity.api.example), which cannot
// be had: plain JDK HTTP on 127.0.0.1 with in-memory state. It answers the SDK's requests from their
// input: client credentials, users and their tokens, referrals, tracking sources, the motion-tag
// token (a JWT naming the user), statistics computed from the CO2 a test credits to a user, and the coin/tree config.
// Tests point the SDK at it with the system property changers.api.url = url().
package stubs.changers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ChangersServer implements AutoCloseable {
    /** Grams of CO2 that make one coin; the tree project plants one unit per coin. */
    public static final double CO2_PER_COIN = 5000;
    /** Activity kinds the activity API keeps a source for (walking, cycling, public transport). */
    private static final int[] ACTIVITIES = {1, 2, 3};
    private static final int MANUAL = 1, MOTION_TAG = 11;

    public static class User {
        public final int id;
        public final String uuid;
        public String token;
        public String trackerToken;
        public String beamsToken;
        public Integer refereeId;
        public double co2;
        public final Map<Integer, Integer> sources = new LinkedHashMap<>();

        User(int id) {
            this.id = id;
            this.uuid = UUID.randomUUID().toString();
            this.token = UUID.randomUUID().toString();
            for (int activity : ACTIVITIES) sources.put(activity, MANUAL);
        }
    }

    private static class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, String> clients = new HashMap<>();
    private final Map<String, String> clientTokens = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    /** Signs the motion-tag tokens (HS256). */
    private final byte[] signingKey = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);

    public ChangersServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void addClient(String id, String secret) {
        clients.put(id, secret);
    }

    public synchronized User user(String uuid) {
        return users.get(uuid);
    }

    /** Credits CO2 the tracker recorded for a user, as the trip pipeline would. */
    public synchronized void addCo2(String uuid, double grams) {
        users.get(uuid).co2 += grams;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement answer;
        try {
            synchronized (this) {
                answer = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), exchange);
            }
        } catch (HttpError e) {
            status = e.status;
            answer = message(e.getMessage());
        } catch (RuntimeException e) {
            status = 422;
            answer = message("Invalid request: " + e);
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(String method, String path, HttpExchange exchange) throws HttpError, IOException {
        String key = method + " " + (path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
        switch (key) {
            case "POST /api/oauth/token": return token(body(exchange));
            case "POST /api/login": {
                requireClient(exchange);
                User user = users.get(string(body(exchange), "uuid"));
                if (user == null) throw new HttpError(404, "Unknown user");
                user.token = UUID.randomUUID().toString();
                return data(userToken(user));
            }
            case "POST /api/user": {
                requireClient(exchange);
                body(exchange);
                User user = new User(users.size() + 1);
                users.put(user.uuid, user);
                return data(userToken(user));
            }
            case "POST /api/user-referral/add-referee": {
                User user = requireUser(exchange);
                JsonElement referee = body(exchange).getAsJsonObject().get("referee_id");
                if (referee == null || !referee.isJsonPrimitive() || !referee.getAsJsonPrimitive().isNumber())
                    throw new HttpError(422, "referee_id must be a user id");
                int refereeId = referee.getAsInt();
                if (refereeId == user.id || users.values().stream().noneMatch(u -> u.id == refereeId))
                    throw new HttpError(422, "Unknown referee");
                user.refereeId = refereeId;
                return message("Referee added");
            }
            case "GET /api/user/me": {
                User user = requireUser(exchange);
                JsonObject profile = new JsonObject();
                profile.addProperty("id", user.id);
                profile.addProperty("pusher_user_id", "user-" + user.id);
                JsonObject wrapper = new JsonObject();
                wrapper.add("user", profile);
                return data(wrapper);
            }
            case "GET /api/endios/config": requireClient(exchange); return config();
            case "GET /api/statistics/sdk": return statistics(requireUser(exchange));
            case "GET /api/tracking-source/list": {
                User user = requireUser(exchange);
                JsonArray list = new JsonArray();
                user.sources.forEach((activity, source) -> {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("source_id", source);
                    entry.addProperty("activity_id", activity);
                    list.add(entry);
                });
                return data(list);
            }
            case "POST /api/motion-tag/authenticate": {
                User user = requireUser(exchange);
                JsonArray uuids = body(exchange).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("uuid");
                if (uuids == null || !uuids.contains(new com.google.gson.JsonPrimitive(user.uuid)))
                    throw new HttpError(422, "uuid does not match the user");
                user.trackerToken = trackerToken(user);
                JsonObject token = new JsonObject();
                token.addProperty("access_token", user.trackerToken);
                token.addProperty("uuid", user.uuid);
                return data(token);
            }
            case "POST /api/motion-tag/connect":
            case "POST /api/motion-tag/disconnect": {
                User user = requireUser(exchange);
                int source = path.endsWith("/connect") ? MOTION_TAG : MANUAL;
                for (JsonElement activity : body(exchange).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("list")) {
                    user.sources.put(activity.getAsInt(), source);
                }
                return message("Sources updated");
            }
            default:
                if (method.equals("GET") && path.startsWith("/api/beams/token/")) {
                    User user = requireUser(exchange);
                    if (!path.endsWith("/" + user.id)) throw new HttpError(403, "Forbidden");
                    user.beamsToken = "beams-" + user.token;
                    JsonObject token = new JsonObject();
                    token.addProperty("token", user.beamsToken);
                    return token;
                }
                throw new HttpError(404, "Not found");
        }
    }

    private JsonElement token(JsonElement body) throws HttpError {
        JsonObject request = body.getAsJsonObject();
        if (!"client_credentials".equals(string(request, "grant_type"))) throw new HttpError(400, "Unsupported grant type");
        String secret = clients.get(string(request, "client_id"));
        if (secret == null || !secret.equals(string(request, "client_secret"))) throw new HttpError(401, "Client authentication failed");
        String token = UUID.randomUUID().toString();
        clientTokens.put(token, string(request, "client_id"));
        JsonObject answer = new JsonObject();
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("expires_in", 31536000);
        answer.addProperty("access_token", token);
        return answer;
    }

    /** A JWT for the tracker: header and claims (user_id, sub = uuid, iat, exp) base64url, HS256 signature. */
    private String trackerToken(User user) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("user_id", user.id);
        claims.addProperty("sub", user.uuid);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + 3600);
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String unsigned = base64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + base64.encodeToString(gson.toJson(claims).getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return unsigned + "." + base64.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonElement statistics(User user) {
        int coins = (int) (user.co2 / CO2_PER_COIN);
        int plantedByAll = users.values().stream().mapToInt(u -> (int) (u.co2 / CO2_PER_COIN)).sum();
        JsonObject stats = new JsonObject();
        JsonObject userStats = new JsonObject();
        userStats.addProperty("co2_for_next_recoin", user.co2 % CO2_PER_COIN);
        userStats.addProperty("recoins", coins);
        stats.add("user", userStats);
        JsonObject projectUser = new JsonObject();
        projectUser.addProperty("units", coins);
        projectUser.addProperty("units_left", CO2_PER_COIN - user.co2 % CO2_PER_COIN);
        JsonObject project = new JsonObject();
        project.addProperty("amount", plantedByAll);
        project.addProperty("goal", 1000);
        project.addProperty("cost_type", 1);
        project.addProperty("cost_per_unit", CO2_PER_COIN);
        project.add("user", projectUser);
        JsonObject treeUser = new JsonObject();
        treeUser.addProperty("trees", coins);
        JsonObject treePlanting = new JsonObject();
        treePlanting.add("user", treeUser);
        treePlanting.add("project", project);
        JsonObject charity = new JsonObject();
        charity.add("tree_planting", treePlanting);
        stats.add("charity", charity);
        return stats;
    }

    private JsonElement config() {
        JsonObject images = new JsonObject();
        for (int i = 0; i <= 10; i++) {
            JsonObject image = new JsonObject();
            image.addProperty("image_mobile", url() + "/coins/" + i + ".png");
            images.add("image_" + i, image);
        }
        JsonObject name = new JsonObject();
        name.addProperty("singular", "Coin");
        name.addProperty("plural", "Coins");
        JsonObject config = new JsonObject();
        config.addProperty("co2_needed_to_coin", CO2_PER_COIN);
        config.add("coin_images", images);
        config.add("coin_name", name);
        return config;
    }

    private void requireClient(HttpExchange exchange) throws HttpError {
        if (!clientTokens.containsKey(bearer(exchange))) throw new HttpError(401, "Unauthenticated client");
    }

    private User requireUser(HttpExchange exchange) throws HttpError {
        String token = bearer(exchange);
        return users.values().stream().filter(u -> u.token.equals(token)).findFirst()
                .orElseThrow(() -> new HttpError(401, "Unauthenticated"));
    }

    private static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header == null ? "" : header.trim().replaceFirst("^Bearer\\s+", "");
    }

    /** Parses the body as strict JSON, as a real server does. */
    private JsonElement body(HttpExchange exchange) throws HttpError, IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JsonReader reader = new JsonReader(new StringReader(text));
            reader.setLenient(false);
            JsonElement element = gson.getAdapter(JsonElement.class).read(reader);
            if (reader.peek() != JsonToken.END_DOCUMENT) throw new IOException("Trailing data");
            return element;
        } catch (IOException | RuntimeException e) {
            throw new HttpError(400, "Malformed JSON");
        }
    }

    private static String string(JsonElement body, String name) {
        JsonElement value = body.getAsJsonObject().get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject userToken(User user) {
        JsonObject token = new JsonObject();
        token.addProperty("token", user.token);
        token.addProperty("uuid", user.uuid);
        return token;
    }

    private static JsonObject data(JsonElement payload) {
        JsonObject wrapper = new JsonObject();
        wrapper.add("data", payload);
        return wrapper;
    }

    private static JsonObject message(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", text);
        return answer;
    }
}
