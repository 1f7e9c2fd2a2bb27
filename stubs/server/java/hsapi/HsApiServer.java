package hsapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Local stand-in for the remote HS API server (MainApplication.HSAPIURL, HS_PATH + "/api/"),
 * written from the app's callers: only the endpoints some Java code calls are served. It listens
 * on 127.0.0.1 only; url() is what the app's HS_PATH is set to.
 *
 * <p>Every request needs the session cookie the web login would have set ({@code session=<value>},
 * read from the Cookie header), else 401. POST and PUT also need the {@code XSRF-TOKEN} cookie,
 * URL-decoded, to equal the {@code x-csrf-token} (or {@code X-XSRF-TOKEN}) header, else 403. A
 * response for an unknown quest, or an entry for an unknown objective, fails with 500, as a
 * broken foreign key would on the real server. The store lives in memory; the file is only read.
 *
 * <p>Served under /api/: GET sessions/current, GET users/{id}/has_new_polls,
 * GET reminders/get_active_reminders, GET quests/?with_objectives=yes, DELETE quests/{id},
 * GET conversations, GET responses/?with_entries=true&amp;start_date=ISO&amp;end_date=ISO (by
 * measured_at, both ends included), POST responses, POST entries, PUT entries/{id},
 * DELETE entries/{id}, POST healthy_moments, GET themes/current,
 * GET extra_pages/get_current_extra_pages, GET images/answer/{id}.jpg, GET images/user/{id}.jpg
 * (images are small generated PNGs).
 *
 * <p>Data file, one JSON object (every key optional):
 * <pre>
 * {
 *   "users":        [{"id", "session": cookie value, "first_name", "image_id", "has_new_polls"}],
 *   "quests":       [QuestJSON with "category": {"name"} and "objectives": [ObjectiveJSON with
 *                    "answers": [AnswerJSON]]],
 *   "reminders":    [Reminder with "user_id"],
 *   "responses":    [ResponseJSON with "user_id" and "entries": [EntryJSON with "answers"]],
 *   "conversations": [{"id", "user_id", "unread_count"}],
 *   "theme":        ThemeJSON,
 *   "extra_pages":  [MenuExtraJSON],
 *   "healthy_moment_max_objectives": int (default 5)
 * }
 * </pre>
 * The keys inside are the ones the client's Json models read. A healthy moment holds the core
 * quests whose category name is Moods, Medication or Symptom, each with its objective ids (Moods:
 * the first only), cut to max_objectives in all.
 */
public final class HsApiServer {

    /**
     * Name of the cookie that carries a user's session value.
     */
    public static final String SESSION_COOKIE = "session";
    private static final String XSRF_COOKIE = "XSRF-TOKEN";
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer mServer;
    private final JsonObject mData;
    private long mNextId;
    private long mLastStamp;

    private HsApiServer(int port, JsonObject data) throws IOException {
        mData = data;
        for (String key : new String[] {"users", "quests", "reminders", "responses", "conversations", "extra_pages"}) {
            if (!mData.has(key)) {
                mData.add(key, new JsonArray());
            }
        }
        for (JsonElement response : mData.getAsJsonArray("responses")) {
            mNextId = Math.max(mNextId, id(response.getAsJsonObject()));
            for (JsonElement entry : array(response.getAsJsonObject(), "entries")) {
                mNextId = Math.max(mNextId, id(entry.getAsJsonObject()));
            }
        }
        mNextId = Math.max(mNextId, 10000) + 1;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/api/", this::handle);
        mServer.start();
    }

    /**
     * Starts on port (0 picks a free one) with the store read from dataFile.
     */
    public static HsApiServer start(int port, Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            return start(port, reader);
        }
    }

    public static HsApiServer start(int port, Reader data) throws IOException {
        return new HsApiServer(port, JsonParser.parseReader(data).getAsJsonObject());
    }

    /**
     * The base URL to use as HS_PATH, e.g. http://127.0.0.1:8080 (the API is under /api/).
     */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * Usage: HsApiServer PORT DATA_FILE. Serves until the process is killed.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: HsApiServer PORT DATA_FILE");
            System.exit(2);
        }
        HsApiServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("HS API stand-in at " + server.url() + "/api/");
        Thread.currentThread().join();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            // Numeric path parts become "*": "users/3/has_new_polls" routes as "users/*/has_new_polls".
            String route = method + " " + path.replaceAll("/\\d+", "/*");
            long pathId = route.contains("*") ? Long.parseLong(path.replaceAll("^\\D*(\\d+).*$", "$1")) : 0;
            Map<String, String> cookies = cookies(exchange);
            JsonObject user = userBySession(cookies.get(SESSION_COOKIE));
            if (user == null) {
                send(exchange, 401, error("no session"));
                return;
            }
            if ((method.equals("POST") || method.equals("PUT")) && !xsrfMatches(exchange, cookies)) {
                send(exchange, 403, error("XSRF token mismatch"));
                return;
            }
            long userId = id(user);
            switch (route) {
                case "GET sessions/current":
                    JsonObject sessionUser = user.deepCopy();
                    sessionUser.remove("session");
                    JsonObject session = new JsonObject();
                    session.add("user", sessionUser);
                    send(exchange, 200, session);
                    return;
                case "GET users/*/has_new_polls":
                    if (pathId != userId) {
                        send(exchange, 404, error("no such user"));
                        return;
                    }
                    JsonObject polls = new JsonObject();
                    polls.addProperty("has_new_polls", user.has("has_new_polls") && user.get("has_new_polls").getAsBoolean());
                    send(exchange, 200, polls);
                    return;
                case "GET reminders/get_active_reminders":
                    send(exchange, 200, ofUser("reminders", userId));
                    return;
                case "GET quests":
                    send(exchange, 200, mData.get("quests"));
                    return;
                case "DELETE quests/*":
                    sendRemoved(exchange, mData.getAsJsonArray("quests"), pathId);
                    return;
                case "GET conversations":
                    send(exchange, 200, ofUser("conversations", userId));
                    return;
                case "GET responses":
                    send(exchange, 200, responsesBetween(userId, query(exchange)));
                    return;
                case "POST responses":
                    send(exchange, 200, postResponse(body(exchange), userId));
                    return;
                case "POST entries":
                    JsonObject newEntry = body(exchange);
                    JsonObject owner = find(ofUser("responses", userId), number(newEntry, "response_id"));
                    if (owner == null) {
                        send(exchange, 404, error("no such response"));
                        return;
                    }
                    send(exchange, 200, addEntry(owner, newEntry));
                    return;
                case "PUT entries/*":
                    JsonObject entry = findEntry(userId, pathId);
                    if (entry == null) {
                        send(exchange, 404, error("no such entry"));
                        return;
                    }
                    send(exchange, 200, putEntry(entry, body(exchange)));
                    return;
                case "DELETE entries/*":
                    for (JsonElement response : ofUser("responses", userId)) {
                        if (find(array(response.getAsJsonObject(), "entries"), pathId) != null) {
                            sendRemoved(exchange, array(response.getAsJsonObject(), "entries"), pathId);
                            return;
                        }
                    }
                    send(exchange, 404, error("no such entry"));
                    return;
                case "POST healthy_moments":
                    send(exchange, 200, healthyMoment());
                    return;
                case "GET themes/current":
                    send(exchange, mData.has("theme") ? 200 : 404, mData.has("theme") ? mData.get("theme") : error("no theme"));
                    return;
                case "GET extra_pages/get_current_extra_pages":
                    send(exchange, 200, mData.get("extra_pages"));
                    return;
                case "GET images/answer/*.jpg":
                case "GET images/user/*.jpg":
                    if (imageExists(path.split("/")[1], pathId)) {
                        sendPng(exchange, pathId);
                        return;
                    }
                    send(exchange, 404, error("no such image"));
                    return;
                default:
                    send(exchange, 404, error("not found: " + route));
            }
        } catch (Exception e) {
            // Anything that goes wrong here (bad body, unknown quest or objective) is a 500, as on
            // the real server.
            send(exchange, 500, error(String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private JsonObject postResponse(JsonObject response, long userId) {
        if (findQuest(number(response, "quest_id")) == null) {
            throw new IllegalArgumentException("unknown quest " + response.get("quest_id"));
        }
        JsonArray entries = array(response, "entries");
        response.add("entries", new JsonArray());
        response.addProperty("id", mNextId++);
        response.addProperty("user_id", userId);
        if (!response.has("created_at")) {
            response.addProperty("created_at", stamp());
        }
        response.addProperty("updated_at", stamp());
        for (JsonElement entry : entries) {
            addEntry(response, entry.getAsJsonObject());
        }
        mData.getAsJsonArray("responses").add(response);
        return response;
    }

    private JsonObject addEntry(JsonObject response, JsonObject entry) {
        checkObjective(entry);
        entry.addProperty("id", mNextId++);
        entry.addProperty("response_id", id(response));
        if (!entry.has("created_at")) {
            entry.addProperty("created_at", stamp());
        }
        entry.addProperty("updated_at", stamp());
        if (!entry.has("answers")) {
            entry.add("answers", new JsonArray());
        }
        array(response, "entries").add(entry);
        return entry;
    }

    private JsonObject putEntry(JsonObject entry, JsonObject update) {
        checkObjective(update);
        for (Map.Entry<String, JsonElement> field : update.entrySet()) {
            if (!field.getKey().equals("id") && !field.getKey().equals("response_id")) {
                entry.add(field.getKey(), field.getValue());
            }
        }
        entry.addProperty("updated_at", stamp());
        return entry;
    }

    private JsonArray responsesBetween(long userId, Map<String, String> query) {
        Instant start = query.containsKey("start_date") ? instant(query.get("start_date")) : Instant.MIN;
        Instant end = query.containsKey("end_date") ? instant(query.get("end_date")) : Instant.MAX;
        JsonArray result = new JsonArray();
        for (JsonElement response : ofUser("responses", userId)) {
            JsonElement measuredAt = response.getAsJsonObject().get("measured_at");
            Instant at = measuredAt == null || measuredAt.isJsonNull() ? null : instant(measuredAt.getAsString());
            if (at != null && !at.isBefore(start) && !at.isAfter(end)) {
                result.add(response);
            }
        }
        return result;
    }

    /**
     * The core Moods, Medication and Symptom quests with their objective ids (a Moods quest's first
     * only), in data file order, holding max_objectives ids in all.
     */
    private JsonObject healthyMoment() {
        int max = mData.has("healthy_moment_max_objectives") ? mData.get("healthy_moment_max_objectives").getAsInt() : 5;
        int left = max;
        JsonArray quests = new JsonArray();
        for (JsonElement element : mData.getAsJsonArray("quests")) {
            JsonObject quest = element.getAsJsonObject();
            String type = quest.has("category") ? quest.getAsJsonObject("category").get("name").getAsString() : "";
            boolean core = quest.has("core") && quest.get("core").getAsBoolean();
            if (!core || left <= 0 || !(type.equals("Moods") || type.equals("Medication") || type.equals("Symptom"))) {
                continue;
            }
            JsonArray ids = new JsonArray();
            for (JsonElement objective : array(quest, "objectives")) {
                // A mood moment asks for one mood: its quest's first objective.
                if (left > 0 && !(type.equals("Moods") && ids.size() > 0)) {
                    ids.add(id(objective.getAsJsonObject()));
                    left--;
                }
            }
            if (ids.size() > 0) {
                JsonObject momentQuest = new JsonObject();
                momentQuest.addProperty("quest_id", id(quest));
                momentQuest.addProperty("type", type);
                momentQuest.add("objective_ids", ids);
                quests.add(momentQuest);
            }
        }
        JsonObject moment = new JsonObject();
        moment.addProperty("id", mNextId++);
        moment.addProperty("created_at", stamp());
        moment.addProperty("max_objectives", max);
        moment.add("healthy_moments_quests", quests);
        return moment;
    }

    private boolean imageExists(String kind, long imageId) {
        if (kind.equals("user")) {
            for (JsonElement user : mData.getAsJsonArray("users")) {
                if (number(user.getAsJsonObject(), "image_id") == imageId) {
                    return true;
                }
            }
        } else if (kind.equals("answer")) {
            for (JsonElement quest : mData.getAsJsonArray("quests")) {
                for (JsonElement objective : array(quest.getAsJsonObject(), "objectives")) {
                    if (find(array(objective.getAsJsonObject(), "answers"), imageId) != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void checkObjective(JsonObject entry) {
        long objectiveId = number(entry, "objective_id");
        for (JsonElement quest : mData.getAsJsonArray("quests")) {
            if (find(array(quest.getAsJsonObject(), "objectives"), objectiveId) != null) {
                return;
            }
        }
        throw new IllegalArgumentException("unknown objective " + objectiveId);
    }

    private JsonObject findQuest(long questId) {
        return find(mData.getAsJsonArray("quests"), questId);
    }

    private JsonObject findEntry(long userId, long entryId) {
        for (JsonElement response : ofUser("responses", userId)) {
            JsonObject entry = find(array(response.getAsJsonObject(), "entries"), entryId);
            if (entry != null) {
                return entry;
            }
        }
        return null;
    }

    private JsonObject userBySession(String session) {
        if (session == null) {
            return null;
        }
        for (JsonElement user : mData.getAsJsonArray("users")) {
            JsonElement value = user.getAsJsonObject().get("session");
            if (value != null && session.equals(value.getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray ofUser(String key, long userId) {
        JsonArray result = new JsonArray();
        for (JsonElement element : mData.getAsJsonArray(key)) {
            if (number(element.getAsJsonObject(), "user_id") == userId) {
                result.add(element);
            }
        }
        return result;
    }

    private static boolean xsrfMatches(HttpExchange exchange, Map<String, String> cookies) {
        String token = cookies.get(XSRF_COOKIE);
        String header = exchange.getRequestHeaders().getFirst("x-csrf-token");
        if (header == null) {
            header = exchange.getRequestHeaders().getFirst("X-XSRF-TOKEN");
        }
        return token != null && token.equals(header);
    }

    private static Map<String, String> cookies(HttpExchange exchange) {
        Map<String, String> cookies = new HashMap<>();
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.<String>emptyList())) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq).trim(), URLDecoder.decode(pair.substring(eq + 1).trim(), StandardCharsets.UTF_8));
                }
            }
        }
        return cookies;
    }

    /**
     * The client puts ISO dates in the query without encoding them, so a '+' there is a plus.
     */
    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /**
     * Reads ISO 8601 with an offset, or a date and time without one as UTC; anything else is null.
     */
    private static Instant instant(String text) {
        try {
            return OffsetDateTime.parse(text).toInstant();
        } catch (RuntimeException e) {
            try {
                return LocalDateTime.parse(text.replace(' ', 'T')).toInstant(ZoneOffset.UTC);
            } catch (RuntimeException e2) {
                return null;
            }
        }
    }

    /**
     * Now as ISO 8601 UTC with millis, always later than the last one handed out, so an edit
     * always makes updated_at grow.
     */
    private String stamp() {
        mLastStamp = Math.max(System.currentTimeMillis(), mLastStamp + 1);
        return ISO.format(Instant.ofEpochMilli(mLastStamp));
    }

    private static JsonObject body(HttpExchange exchange) {
        JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        return body.getAsJsonObject();
    }

    private static JsonArray array(JsonObject object, String key) {
        JsonElement value = object.get(key);
        if (value == null || !value.isJsonArray()) {
            value = new JsonArray();
            object.add(key, value);
        }
        return value.getAsJsonArray();
    }

    private static JsonObject find(JsonArray array, long id) {
        for (JsonElement element : array) {
            if (id(element.getAsJsonObject()) == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static long id(JsonObject object) {
        return number(object, "id");
    }

    private static long number(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsLong();
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void sendRemoved(HttpExchange exchange, JsonArray array, long id) throws IOException {
        for (Iterator<JsonElement> it = array.iterator(); it.hasNext(); ) {
            if (id(it.next().getAsJsonObject()) == id) {
                it.remove();
                exchange.sendResponseHeaders(204, -1);
                return;
            }
        }
        send(exchange, 404, error("not found: " + id));
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * An 8x8 PNG in one colour picked from the id.
     */
    private static void sendPng(HttpExchange exchange, long id) throws IOException {
        int size = 8;
        int rgb = (int) (id * 2654435761L) & 0xFFFFFF;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                deflater.write(0);
                for (int x = 0; x < size; x++) {
                    deflater.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream headerOut = new DataOutputStream(header);
        headerOut.writeInt(size);
        headerOut.writeInt(size);
        headerOut.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        byte[] bytes = png.toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
