/*
 * Stand-in for the app's REST server (the Sydetec SDK backend, spec: sdk-api.md §3) and for the few
 * Twitter REST 1.1 / OAuth 1.0a calls the app makes through twitter4j 3.0.6 (point
 * twitter4j.restBaseURL and the twitter4j.oauth.*URL properties at url()). A plain local test double:
 * in-memory state seeded from stubs/standin/seed.json, served by the JDK's com.sun.net.httpserver on
 * 127.0.0.1 only. Not a rebuilt backend: it answers what the client calls, no more.
 *
 *   AppServer server = AppServer.start();   // free port; seed from -Dstandin.seed or stubs/standin/seed.json
 *   server.url();                            // "http://127.0.0.1:PORT"
 *   server.stop();
 *
 * Start command: java -cp <classes>:<org.json> standin.AppServer [port [seedPath]]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Runs an in-memory double of the app's REST backend and of a few Twitter calls over the JDK
 * HttpServer. The constructor loads the seed before the socket starts. serve() then parses each
 * exchange into a Req, records it for requests(), and, holding the instance lock, runs tick() and
 * then route(). route() picks a handler by method and path segments through at(), which also fills
 * r.args with the segments matched by "*"; paths ending in .json or starting with oauth go to
 * twitter(). Handlers and the test hooks share the same maps and the seq counter, so all of them
 * synchronize on this. A thrown Fail becomes a JSON {code, message} error with its status, and any
 * other exception becomes a 500; answers are credited lazily by score(), which tick() retries
 * before every request and resolveGame() retries at once.
 */
public final class AppServer {

    public static final String DEFAULT_SEED = "stubs/standin/seed.json";
    public static final String DEFAULT_CLIENT_ID = "fanzone-android";
    /** Answers are still taken this long after a game's end (network and clock slack). */
    private static final long GRACE_MS = 5000;
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");

    /** One request as the server saw it; see {@link #requests()}. */
    public static final class Recorded {
        public final String method, path;
        public final Map<String, String> query, form;
        public final String body;
        public volatile int status;

        Recorded(String method, String path, Map<String, String> query, Map<String, String> form, String body) {
            this.method = method; this.path = path; this.query = query; this.form = form; this.body = body;
        }

        @Override public String toString() { return method + " " + path + " " + query + " " + form + " -> " + status; }
    }

    private static final class User {
        final String id;
        final JSONObject json = new JSONObject(); // first_name, last_name, email, locale, gender, birthday, created_at, mailing_list, social_identifier, artwork
        String password, partnerId;
        int points, credits;
        final Set<String> fbTokens = new HashSet<>(), friends = new HashSet<>(), outgoing = new HashSet<>(), gcm = new LinkedHashSet<>();
        final LinkedList<String> history = new LinkedList<>();
        final Map<String, JSONObject> trophies = new LinkedHashMap<>();
        User(String id) { this.id = id; }
        String social() { return json.optString("social_identifier", null); }
    }

    private static final class Game {
        final String id, event, template, type;
        long trigger, resolveAt = Long.MAX_VALUE;
        String correct, participant;
        final Map<String, Answer> answers = new LinkedHashMap<>();
        Game(String id, String event, String template, String type) { this.id = id; this.event = event; this.template = template; this.type = type; }
    }

    private static final class Answer {
        final String value;
        final List<String> boards;
        boolean scored;
        Answer(String value, List<String> boards) { this.value = value; this.boards = boards; }
    }

    private static final class Tweet {
        final JSONObject json; final long time; final String event; boolean favorited, retweeted;
        Tweet(JSONObject json, long time, String event) { this.json = json; this.time = time; this.event = event; }
    }

    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status, code;
        Fail(int status, int code, String message) { super(message); this.status = status; this.code = code; }
    }

    private static final class Res {
        int status = 200; String type = "application/json; charset=utf-8"; byte[] body; String location;
    }

    private static final class Req {
        String method, path, authHeader;
        String[] segs;
        List<String> args = new ArrayList<>();
        final Map<String, String> q = new LinkedHashMap<>(), form = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        JSONObject json;

        String q(String k) { return q.get(k); }
        int qInt(String k, int def) {
            try { return q.containsKey(k) ? Integer.parseInt(q.get(k).trim()) : def; } catch (NumberFormatException e) { return def; }
        }
        /** A body value from the multipart/urlencoded form or the JSON body. */
        String f(String k) {
            if (form.containsKey(k)) return form.get(k);
            return json != null && json.has(k) && !json.isNull(k) ? json.optString(k) : null;
        }
    }

    // ---------------------------------------------------------------- state

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final long startMillis = System.currentTimeMillis();
    private final List<Recorded> recorded = Collections.synchronizedList(new ArrayList<Recorded>());

    private String clientId, clientSecret;
    private JSONObject app, twitterAccount;
    private final Map<String, JSONObject> events = new LinkedHashMap<>();
    private final Map<String, Long> eventStart = new HashMap<>();
    private final Map<String, JSONObject> templates = new LinkedHashMap<>();
    private final Map<String, String> templateEvent = new HashMap<>();
    private final Map<String, Game> games = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Map<String, Integer>> boards = new HashMap<>();
    private final List<Tweet> tweets = new ArrayList<>();
    private final Map<String, JSONObject> rewards = new LinkedHashMap<>();
    private final List<JSONObject> achievements = new ArrayList<>(), lobbyItems = new ArrayList<>(), orders = new ArrayList<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private final Map<String, Object[]> jobs = new HashMap<>(); // id -> {JSONObject result, int[] polls}
    private final Set<String> usedNonces = new HashSet<>(), passwordResets = new LinkedHashSet<>();
    private final Map<String, String[]> oauthTokens = new HashMap<>(); // request token -> {callback, verifier}
    private boolean asyncJobs;
    private long seq = 1000, lastEpoch;

    private AppServer(int port, String seedPath) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            load(seedPath);
        } catch (JSONException e) {
            throw new IOException("bad seed " + seedPath + ": " + e.getMessage(), e);
        }
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin-http"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts on a free port with the default seed (system property standin.seed, else stubs/standin/seed.json). */
    public static AppServer start() { return start(0, null); }

    public static AppServer start(int port) { return start(port, null); }

    public static AppServer start(int port, String seedPath) {
        try {
            return new AppServer(port, seedPath != null ? seedPath : System.getProperty("standin.seed", DEFAULT_SEED));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server failed to start: " + e.getMessage(), e);
        }
    }

    public static void main(String[] a) throws Exception {
        AppServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 0, a.length > 1 ? a[1] : null);
        System.out.println("stand-in server at " + s.url() + " (client_id " + s.clientId() + ")");
        Thread.currentThread().join();
    }

    public String url() { return base; }
    public int port() { return http.getAddress().getPort(); }
    public String clientId() { return clientId; }
    public long startMillis() { return startMillis; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- hooks for tests

    /** Every request received so far, in order. */
    public List<Recorded> requests() { synchronized (recorded) { return new ArrayList<>(recorded); } }

    public void clearRequests() { recorded.clear(); }

    /** Registers a new game template for an event (JSON as in seed.json, with id and type). */
    public synchronized void addTemplate(String eventId, JSONObject template) {
        try {
            JSONObject t = new JSONObject(template.toString());
            templates.put(t.getString("id"), t);
            templateEvent.put(t.getString("id"), eventId);
        } catch (JSONException e) { throw new IllegalArgumentException(e); }
    }

    /** Adds a game of a known template to an event's timeline, triggered now; correct may be null. Returns its id. */
    public synchronized String addGame(String eventId, String templateId, String correctChoiceId) {
        JSONObject t = templates.get(templateId);
        if (t == null || !events.containsKey(eventId)) throw new IllegalArgumentException("unknown event or template");
        Game g = new Game("g-" + (++seq), eventId, templateId, t.optString("type"));
        g.trigger = now();
        if (correctChoiceId != null) { g.correct = correctChoiceId; g.resolveAt = "question".equals(g.type) ? Long.MAX_VALUE : 0; }
        games.put(g.id, g);
        return g.id;
    }

    /** Moves a (future) game's trigger time to now, so it shows on the timeline. */
    public synchronized void triggerNow(String gameId) { game(gameId).trigger = now(); }

    /** Sets the correct choice of a question (prediction) or trivia, now; users who chose it are credited. */
    public synchronized void resolveGame(String gameId, String choiceId) {
        Game g = game(gameId);
        g.correct = choiceId;
        g.resolveAt = now();
        tick();
    }

    public synchronized void setEventState(String eventId, String state) { put(event(eventId), "state", state); }

    public synchronized void setScore(String eventId, String participantId, int score) {
        try {
            JSONObject e = event(eventId);
            JSONObject sb = e.optJSONObject("scoreboard");
            if (sb == null) e.put("scoreboard", sb = new JSONObject());
            JSONObject s = sb.optJSONObject("scores");
            if (s == null) sb.put("scores", s = new JSONObject());
            s.put(participantId, score);
        } catch (JSONException e) { throw new IllegalArgumentException(e); }
    }

    public synchronized void setPeriod(String eventId, String periodId) {
        try {
            JSONObject e = event(eventId);
            JSONObject sb = e.optJSONObject("scoreboard");
            if (sb == null) e.put("scoreboard", sb = new JSONObject());
            sb.put("period", periodId);
        } catch (JSONException e) { throw new IllegalArgumentException(e); }
    }

    /** Adds a tweet to an event's feed, dated now. Returns its (numeric) tweet id. */
    public synchronized String addTweet(String eventId, String screenName, String text) {
        try {
            String id = String.valueOf(700000000000000000L + (++seq));
            addTweetJson(new JSONObject().put("id", id).put("text", text)
                    .put("user", new JSONObject().put("screen_name", screenName).put("name", screenName)
                            .put("profile_image_url", base + "/media/twitter/" + screenName + ".png")), eventId, now());
            return id;
        } catch (JSONException e) { throw new IllegalArgumentException(e); }
    }

    /** A tweet as the tweets endpoint sends it (with its current counts), or null. */
    public synchronized JSONObject tweet(String tweetId) {
        Tweet t = tweetById(tweetId);
        return t == null ? null : copy(t.json);
    }

    /** A user (by id or e-mail) as /users/me/ sends it, or null. */
    public synchronized JSONObject user(String idOrEmail) {
        User u = users.containsKey(idOrEmail) ? users.get(idOrEmail) : byEmail(idOrEmail);
        try { return u == null ? null : selfView(u); } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    /** Issues a session token for a user, as a login would. */
    public synchronized String issueToken(String userId) {
        if (!users.containsKey(userId)) throw new IllegalArgumentException("unknown user " + userId);
        String t = "tok-" + UUID.randomUUID();
        tokens.put(t, userId);
        return t;
    }

    public synchronized Integer leaderboardScore(String boardId, String userId) { return scores(boardId).get(userId); }

    public synchronized Set<String> gcmTokens(String userId) { return new LinkedHashSet<>(users.get(userId).gcm); }

    public synchronized List<JSONObject> orders() { return new ArrayList<>(orders); }

    /** The social ids a user has sent friend requests to. */
    public synchronized Set<String> friendRequests(String userId) { return new LinkedHashSet<>(users.get(userId).outgoing); }

    public synchronized Set<String> passwordResets() { return new LinkedHashSet<>(passwordResets); }

    /** When on, sign-up and logins answer {"job_id"} and the result comes from GET /job/{id}/ (second poll). */
    public synchronized void setAsyncJobs(boolean on) { asyncJobs = on; }

    /** Adds n plain events in a state ("live", "scheduled"), an hour apart from three days on, tagged soccer. Returns their ids. */
    public synchronized List<String> addEvents(String state, int n) {
        List<String> ids = new ArrayList<>();
        try {
            for (int i = 1; i <= n; i++) {
                String id = "ev-" + (++seq);
                long start = now() + (3 * 86400L + i * 3600L) * 1000;
                events.put(id, obj("id", id, "title", "Home " + i + " vs Away " + i, "state", state, "start_time", iso(start),
                        "artwork_title", false, "tags", new JSONArray().put("soccer"), "participants", new JSONArray()
                                .put(obj("id", id + "-h", "name", "Home " + i, "short_name", "Home " + i))
                                .put(obj("id", id + "-a", "name", "Away " + i, "short_name", "Away " + i))));
                eventStart.put(id, start);
                ids.add(id);
            }
        } catch (JSONException e) { throw new IllegalArgumentException(e); }
        return ids;
    }

    public synchronized void removeEvent(String id) {
        events.remove(id);
        eventStart.remove(id);
    }

    // ---------------------------------------------------------------- seed

    private void load(String seedPath) throws IOException, JSONException {
        Path p = Paths.get(seedPath);
        if (!Files.exists(p)) throw new IOException("seed file not found: " + p.toAbsolutePath());
        clientId = System.getProperty("standin.clientId", DEFAULT_CLIENT_ID);
        String text = new String(Files.readAllBytes(p), StandardCharsets.UTF_8)
                .replace("{base}", base).replace("{client_id}", clientId);
        JSONObject seed = new JSONObject(text);
        app = seed.getJSONObject("application");
        clientId = app.getString("id");
        clientSecret = seed.optString("client_secret", "");
        twitterAccount = seed.optJSONObject("twitter") != null ? seed.getJSONObject("twitter") : new JSONObject();

        for (JSONObject s : list(seed.optJSONArray("users"))) {
            User u = new User(s.getString("id"));
            copyKeys(s, u.json, "first_name", "last_name", "email", "locale", "gender", "mailing_list", "social_identifier", "artwork");
            if (s.has("birthday")) u.json.put("birthday", s.getString("birthday") + "T00:00:00Z");
            u.json.put("created_at", iso(startMillis + s.optLong("created_offset") * 1000));
            u.password = s.optString("password", null);
            u.partnerId = s.optString("partner_id", null);
            u.points = s.optInt("points");
            u.credits = s.optInt("credits");
            if (s.has("facebook_token")) u.fbTokens.add(s.getString("facebook_token"));
            for (String f : strings(s.optJSONArray("friends"))) u.friends.add(f);
            for (String h : strings(s.optJSONArray("history"))) u.history.add(h);
            users.put(u.id, u);
        }
        for (JSONObject e : list(seed.optJSONArray("events"))) {
            String id = e.getString("id");
            long start = startMillis + e.optLong("start_offset") * 1000;
            e.remove("start_offset");
            e.put("start_time", iso(start));
            for (JSONObject t : list(e.optJSONArray("templates"))) {
                templates.put(t.getString("id"), t);
                templateEvent.put(t.getString("id"), id);
            }
            e.remove("templates");
            events.put(id, e);
            eventStart.put(id, start);
        }
        for (JSONObject s : list(seed.optJSONArray("games"))) {
            JSONObject t = templates.get(s.getString("template"));
            if (t == null) throw new JSONException("game " + s.optString("id") + ": unknown template");
            Game g = new Game(s.getString("id"), s.getString("event"), t.getString("id"), t.getString("type"));
            g.trigger = startMillis + s.optLong("trigger_offset") * 1000;
            g.correct = s.optString("correct", null);
            g.participant = s.optString("participant", null);
            if (s.has("resolve_offset")) g.resolveAt = startMillis + s.getLong("resolve_offset") * 1000;
            else if (g.correct != null) g.resolveAt = "question".equals(g.type) ? g.trigger : 0;
            games.put(g.id, g);
        }
        for (JSONObject s : list(seed.optJSONArray("answers"))) {
            Answer a = new Answer(s.getString("answer"), new ArrayList<String>());
            a.scored = true; // seeded scores already include it
            games.get(s.getString("game")).answers.put(s.getString("user"), a);
        }
        for (JSONObject s : list(seed.optJSONArray("tweets"))) {
            String ev = s.getString("event");
            long time = startMillis + s.optLong("offset") * 1000;
            s.remove("event");
            s.remove("offset");
            addTweetJson(s, ev, time);
        }
        JSONObject lb = seed.optJSONObject("leaderboards");
        if (lb != null) {
            for (Iterator<String> it = lb.keys(); it.hasNext(); ) {
                String id = it.next();
                JSONObject m = lb.getJSONObject(id);
                Map<String, Integer> board = board(id);
                for (Iterator<String> uit = m.keys(); uit.hasNext(); ) { String uid = uit.next(); board.put(uid, m.getInt(uid)); }
            }
        }
        for (JSONObject r : list(seed.optJSONArray("rewards"))) rewards.put(r.getString("id"), r);
        for (JSONObject t : list(seed.optJSONArray("trophies"))) {
            User u = users.get(t.getString("user"));
            addTrophy(u, t.getString("template"), t.optInt("count", 1), startMillis + t.optLong("offset") * 1000);
        }
        achievements.addAll(list(seed.optJSONArray("achievements")));
        lobbyItems.addAll(list(seed.optJSONArray("custom_lobby_items")));
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        Res res;
        Recorded rec = null;
        try {
            Req r = parse(ex);
            Map<String, String> form = new LinkedHashMap<>(r.form);
            for (String k : r.files.keySet()) form.put(k, "<file " + r.files.get(k).length + " bytes>");
            rec = new Recorded(r.method, r.path, Collections.unmodifiableMap(new LinkedHashMap<>(r.q)),
                    Collections.unmodifiableMap(form), r.json != null ? r.json.toString() : null);
            recorded.add(rec);
            synchronized (this) {
                tick();
                res = route(r);
            }
        } catch (Fail f) {
            res = error(f.status, f.code, f.getMessage());
        } catch (Exception e) {
            res = error(500, 500, String.valueOf(e));
        }
        if (rec != null) rec.status = res.status;
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        if (res.location != null) ex.getResponseHeaders().set("Location", res.location);
        byte[] body = res.body == null ? new byte[0] : res.body;
        ex.sendResponseHeaders(res.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        ex.close();
    }

    private static Req parse(HttpExchange ex) throws IOException, JSONException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        r.path = ex.getRequestURI().getRawPath();
        r.authHeader = ex.getRequestHeaders().getFirst("Authorization");
        List<String> segs = new ArrayList<>();
        for (String s : r.path.split("/")) if (!s.isEmpty()) segs.add(URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"));
        r.segs = segs.toArray(new String[0]);
        parseForm(ex.getRequestURI().getRawQuery(), r.q);
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(ex.getRequestHeaders().getFirst("Content-Type"));
            if (m.find()) parseMultipart(body, m.group(1), r.form, r.files);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.form);
        } else {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                try { r.json = new JSONObject(text); } catch (JSONException e) { throw new Fail(400, 400, "bad JSON body: " + e.getMessage()); }
            }
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** multipart/form-data: text parts as UTF-8 strings, parts with a filename kept as bytes. */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            while (start < body.length && (body[start] == '\r' || body[start] == '\n')) start++;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4, end = indexOf(body, next, dataStart);
            if (end < 0) break;
            byte[] data = Arrays.copyOfRange(body, dataStart, end);
            String name = headerParam(headers, "name"), filename = headerParam(headers, "filename");
            if (name != null) {
                if (filename != null) files.put(name, data);
                else form.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
    }

    private static String headerParam(String headers, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static boolean at(Req r, String method, String pattern) {
        String[] p = pattern.split("/");
        if (!r.method.equals(method) || p.length != r.segs.length) return false;
        List<String> args = new ArrayList<>();
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("*")) args.add(r.segs[i]);
            else if (!p[i].equals(r.segs[i])) return false;
        }
        r.args = args;
        return true;
    }

    private static Res ok(Object json) {
        Res res = new Res();
        JSONArray a = json instanceof JSONArray ? (JSONArray) json : new JSONArray().put(json);
        res.body = a.toString().getBytes(StandardCharsets.UTF_8);
        return res;
    }

    private static Res raw(int status, String type, byte[] body) {
        Res res = new Res();
        res.status = status; res.type = type; res.body = body;
        return res;
    }

    private static Res error(int status, int code, String message) {
        try {
            return raw(status, "application/json; charset=utf-8",
                    new JSONObject().put("code", code).put("message", message).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    // ---------------------------------------------------------------- routes

    private Res route(Req r) throws Exception {
        if (r.path.endsWith(".json") || (r.segs.length > 0 && r.segs[0].equals("oauth"))) return twitter(r);
        if (r.segs.length > 0 && r.segs[0].equals("media") && r.method.equals("GET")) {
            byte[] b = media.get(String.join("/", Arrays.asList(r.segs).subList(1, r.segs.length)));
            return raw(200, b == null || r.path.endsWith(".png") ? "image/png" : "image/jpeg", b == null ? PNG : b);
        }
        if (at(r, "GET", "apps/current")) {
            String cid = r.q("client_id");
            if (cid != null && !cid.equals(clientId)) throw new Fail(403, 403, "unknown client_id " + cid);
            return ok(app);
        }
        // events
        if (at(r, "POST", "events/*/checkin")) { User u = auth(r); event(r.args.get(0)); addHistory(u, r.args.get(0)); return ok(new JSONArray()); }
        if (at(r, "GET", "events/*")) return ok(eventView(r.args.get(0), 1));
        if (at(r, "GET", "events/*/basic")) return ok(eventView(r.args.get(0), 0));
        if (at(r, "GET", "events/*/definition")) return ok(eventView(r.args.get(0), 2));
        if (at(r, "GET", "events/*/timeline")) return timeline(r);
        if (at(r, "GET", "events/*/tweets")) return tweets(r);
        if (at(r, "GET", "events/*/games/check")) return check(r);
        if (at(r, "GET", "events/*/games/status")) {
            JSONArray items = new JSONArray();
            for (String id : csv(r.q("game_ids"))) {
                Game g = games.get(id);
                if (g != null && g.event.equals(r.args.get(0)) && g.trigger <= now()) items.put(gameView(g));
            }
            return ok(obj("items", items));
        }
        if (at(r, "GET", "events/*/games/*")) return ok(gameView(visibleGame(r.args.get(0), r.args.get(1))));
        if (at(r, "POST", "events/*/games/*")) return answer(r);
        if (at(r, "GET", "games/templates/*")) {
            JSONObject t = templates.get(r.args.get(0));
            if (t == null) throw new Fail(404, 404, "no template " + r.args.get(0));
            return ok(t);
        }
        // leaderboards
        if (at(r, "GET", "leaderboards/*")) return ok(obj("id", r.args.get(0), "items", ranked(r.args.get(0), 0, 100)));
        if (at(r, "GET", "leaderboards/*/aggregate")) return aggregate(r);
        if (at(r, "GET", "leaderboards/*/users/*")) {
            if (r.args.get(0).endsWith(":friends")) return ok(friendsEntry(r.args.get(0).substring(0, r.args.get(0).length() - 8), r.args.get(1)));
            JSONArray all = ranked(r.args.get(0), 0, Integer.MAX_VALUE);
            for (JSONObject e : list(all)) if (e.getJSONObject("member").getString("id").equals(r.args.get(1))) return ok(e);
            throw new Fail(404, 404, "user not on leaderboard " + r.args.get(0));
        }
        if (at(r, "POST", "leaderboards/*/users/*")) {
            User u = auth(r);
            if (!u.id.equals(r.args.get(1))) throw new Fail(403, 403, "not your user id");
            if (!"global".equals(r.args.get(0)) && !board(r.args.get(0)).containsKey(u.id)) board(r.args.get(0)).put(u.id, 0);
            return ok(new JSONArray());
        }
        if (at(r, "POST", "leaderboards/*/by-users")) {
            auth(r);
            Map<String, Integer> s = scores(r.args.get(0));
            JSONObject out = new JSONObject();
            JSONArray ids = r.json != null ? r.json.optJSONArray("user_ids") : null;
            for (String id : strings(ids)) if (users.containsKey(id)) out.put(id, s.containsKey(id) ? s.get(id) : 0);
            return ok(out);
        }
        // lobby
        if (at(r, "GET", "lobby/custom")) {
            List<JSONObject> l = new ArrayList<>(lobbyItems);
            l.sort((a, b) -> Integer.compare(a.optInt("index"), b.optInt("index")));
            return ok(page(l, r));
        }
        if (at(r, "GET", "lobby/live")) return ok(page(lobby("live", r.q("tag")), r));
        if (at(r, "GET", "lobby/scheduled")) return ok(page(lobby("scheduled", r.q("tag")), r));
        // rewards
        if (at(r, "GET", "rewards")) {
            List<JSONObject> l = new ArrayList<>(rewards.values());
            l.sort((a, b) -> Integer.compare(a.optInt("index"), b.optInt("index")));
            return ok(page(l, r));
        }
        if (at(r, "GET", "rewards/*")) {
            JSONObject rw = rewards.get(r.args.get(0));
            if (rw == null) throw new Fail(404, 404, "no reward " + r.args.get(0));
            return ok(rw);
        }
        if (at(r, "POST", "orders")) return order(r);
        // users
        if (at(r, "GET", "users/me")) return ok(selfView(auth(r)));
        if (at(r, "POST", "users")) return signUp(r);
        if (at(r, "POST", "users/login")) {
            User u = byEmail(r.f("email"));
            if (u == null || u.password == null || !u.password.equals(r.f("password"))) throw new Fail(401, 401, "invalid email or password");
            return loginResult(u);
        }
        if (at(r, "POST", "users/forgot-password/reset")) {
            User u = byEmail(r.f("email"));
            if (u == null) throw new Fail(404, 404, "unknown email");
            passwordResets.add(u.json.optString("email"));
            return ok(new JSONArray());
        }
        if (at(r, "GET", "users/*") || at(r, "GET", "users/*/profile")) return ok(publicView(userById(r.args.get(0))));
        if (at(r, "GET", "users/*/score")) { User u = userById(r.args.get(0)); return ok(obj("id", u.id, "scores", obj("points", u.points, "credits", u.credits))); }
        if (at(r, "GET", "users/*/edit")) return ok(selfView(own(r)));
        if (at(r, "PUT", "users/*")) return updateUser(own(r), r);
        if (at(r, "GET", "users/*/history")) return history(r);
        if (at(r, "GET", "users/*/trophies")) {
            List<JSONObject> l = new ArrayList<>(userById(r.args.get(0)).trophies.values());
            l.sort((a, b) -> b.optString("updated_at").compareTo(a.optString("updated_at")));
            return ok(page(l, r));
        }
        // facebook, partner
        if (at(r, "POST", "facebook")) return facebookLogin(r);
        if (at(r, "POST", "facebook/disconnect")) {
            User u = auth(r);
            u.fbTokens.clear();
            u.json.remove("social_identifier");
            return ok(new JSONArray());
        }
        if (at(r, "POST", "partner/associate")) return partnerLogin(r);
        // friends
        if (at(r, "POST", "friends/outgoing-requests/*")) return friendRequest(r);
        if (at(r, "POST", "friends/social-graph")) return socialGraph(r);
        // push tokens
        if (at(r, "PUT", "token/GCM/*")) { auth(r).gcm.add(r.args.get(0)); return ok(new JSONArray()); }
        if (at(r, "DELETE", "token/GCM/*")) { auth(r).gcm.remove(r.args.get(0)); return ok(new JSONArray()); }
        // achievements, async jobs
        if (at(r, "GET", "achievements")) {
            String tag = r.q("tags");
            JSONArray out = new JSONArray();
            for (JSONObject a : achievements) if (tag == null || tag.isEmpty() || a.optString("tags").contains(tag)) out.put(a);
            return ok(out);
        }
        if (at(r, "GET", "job/*")) {
            Object[] job = jobs.get(r.args.get(0));
            if (job == null) throw new Fail(404, 404, "no job " + r.args.get(0));
            if (((int[]) job[1])[0]++ == 0) return ok(obj("job_id", r.args.get(0)));
            return ok(job[0]);
        }
        throw new Fail(404, 404, "no route for " + r.method + " " + r.path);
    }

    // ---------------------------------------------------------------- events and games

    private Res timeline(Req r) throws Exception {
        String eid = r.args.get(0);
        JSONObject e = event(eid);
        List<Game> visible = new ArrayList<>();
        for (Game g : games.values()) if (g.event.equals(eid) && g.trigger <= now()) visible.add(g);
        Collections.reverse(visible); // later-added first among equal trigger times
        visible.sort((a, b) -> Long.compare(b.trigger, a.trigger));
        String since = r.q("since_id");
        if (since != null) {
            for (int i = 0; i < visible.size(); i++) if (visible.get(i).id.equals(since)) { visible = visible.subList(0, i); break; }
        }
        JSONArray list = new JSONArray();
        for (Game g : visible) list.put(gameView(g));
        JSONObject t = obj("id", eid, "state", e.optString("state"), "games", list);
        if (e.has("scoreboard")) t.put("scoreboard", e.get("scoreboard"));
        return ok(t);
    }

    private Res answer(Req r) throws Exception {
        User u = auth(r);
        Game g = visibleGame(r.args.get(0), r.args.get(1));
        JSONObject t = templates.get(g.template);
        if (now() > end(g) + GRACE_MS || ("question".equals(g.type) && resolved(g))) throw new Fail(410, 410, "game " + g.id + " is closed");
        String value;
        if ("badge".equals(g.type)) {
            value = "caught";
        } else if ("rating".equals(g.type)) {
            value = r.f("response[answer]");
            int v;
            try { v = Integer.parseInt(String.valueOf(value).trim()); } catch (NumberFormatException e) { throw new Fail(400, 400, "response[answer] must be a rating"); }
            if (v < 1 || v > t.optInt("max_rating", 5)) throw new Fail(400, 400, "rating out of range");
            value = String.valueOf(v);
        } else {
            value = r.f("response[answer]");
            if (choice(t, value) == null) throw new Fail(400, 400, "response[answer] is not a choice of " + g.id);
        }
        Answer prev = g.answers.get(u.id);
        if (prev != null && !prev.value.equals(value)) throw new Fail(409, 409, "game " + g.id + " already answered");
        if (prev == null) {
            Answer a = new Answer(value, csv(r.f("leaderboards")));
            g.answers.put(u.id, a);
            addHistory(u, g.event);
            if ("badge".equals(g.type)) addTrophy(u, g.template, 1, now());
            score(g, u, a);
        }
        boolean reveal = g.correct != null && ("trivia".equals(g.type) || ("question".equals(g.type) && resolved(g)));
        return ok(reveal ? obj("answer", g.correct) : new JSONObject());
    }

    private Res check(Req r) throws Exception {
        User u = auth(r);
        JSONObject items = new JSONObject();
        for (String id : csv(r.q("game_ids"))) {
            Game g = games.get(id);
            Answer a = g == null || !g.event.equals(r.args.get(0)) ? null : g.answers.get(u.id);
            if (a == null) continue;
            Object v = "rating".equals(g.type) ? (Object) Integer.parseInt(a.value) : "badge".equals(g.type) ? (Object) Boolean.TRUE : a.value;
            items.put(g.id, obj("type", g.type, "answer", v));
        }
        return ok(obj("items", items));
    }

    /** Credits an answer once its outcome is known (trivia: at once; question: when resolved). */
    private void score(Game g, User u, Answer a) throws JSONException {
        if (a.scored || u == null) return;
        JSONObject t = templates.get(g.template);
        int points = t.optInt("points"), credits = t.optInt("credits");
        boolean pay = true;
        if ("trivia".equals(g.type) || "question".equals(g.type)) {
            if (g.correct == null || ("question".equals(g.type) && !resolved(g))) return;
            pay = a.value.equals(g.correct);
            if ("question".equals(g.type)) {
                JSONObject c = choice(t, g.correct);
                points = c == null ? 0 : c.optInt("points");
                credits = c == null ? 0 : c.optInt("credits");
            }
        }
        a.scored = true;
        if (!pay) return;
        u.points += points;
        u.credits += credits;
        Set<String> bs = new LinkedHashSet<>(a.boards);
        bs.add(g.event);
        bs.remove("global");
        for (String b : bs) if (!b.isEmpty()) { Map<String, Integer> m = board(b); m.put(u.id, (m.containsKey(u.id) ? m.get(u.id) : 0) + points); }
    }

    /** Scores answers whose outcome became known since (questions resolving on schedule). */
    private void tick() {
        try {
            for (Game g : games.values()) for (Map.Entry<String, Answer> e : g.answers.entrySet()) score(g, users.get(e.getKey()), e.getValue());
        } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    private boolean resolved(Game g) { return g.correct != null && now() >= g.resolveAt; }

    private long end(Game g) {
        JSONObject t = templates.get(g.template);
        if (!t.has("countdown")) return Long.MAX_VALUE;
        long from = t.optBoolean("countdown_from_event_start") ? eventStart.get(g.event) : g.trigger;
        return from + t.optLong("countdown") * 1000;
    }

    private JSONObject gameView(Game g) throws JSONException {
        JSONObject t = templates.get(g.template);
        JSONObject extra = new JSONObject();
        if (g.participant != null) extra.put("participant", g.participant);
        if (g.correct != null && (("question".equals(g.type) && resolved(g)) || ("trivia".equals(g.type) && now() > end(g))))
            extra.put("answer", g.correct);
        JSONObject o = obj("id", g.id, "type", g.type, "triggered", iso(g.trigger), "template", t, "extra", extra);
        if (!"badge".equals(g.type)) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            if ("rating".equals(g.type)) for (int i = 1; i <= t.optInt("max_rating", 5); i++) counts.put(String.valueOf(i), 0);
            else for (JSONObject c : list(t.optJSONArray("choices"))) counts.put(c.getString("id"), 0);
            for (Answer a : g.answers.values()) counts.put(a.value, (counts.containsKey(a.value) ? counts.get(a.value) : 0) + 1);
            JSONObject answers = new JSONObject();
            for (Map.Entry<String, Integer> e : counts.entrySet()) answers.put(e.getKey(), (int) e.getValue());
            o.put("answers", answers);
        }
        return o;
    }

    private static final String[] BASIC = {"id", "title", "description", "state", "start_time", "points", "credits", "artwork_title",
            "url", "scoreboard_url", "eventmasters_instructions", "artwork", "artwork_congrats", "tags"};
    private static final String[] FULL = {"participants", "eventmasters", "event_type", "scoreboard", "menu"};

    /** level 0 = basic, 1 = with participants, type, scoreboard, menu (lobby, /events/{id}/), 2 = also templates (definition). */
    private JSONObject eventView(String id, int level) throws Exception {
        JSONObject e = event(id), o = new JSONObject();
        copyKeys(e, o, BASIC);
        if (level >= 1) copyKeys(e, o, FULL);
        if (level >= 2) {
            JSONArray ts = new JSONArray();
            for (Map.Entry<String, JSONObject> t : templates.entrySet()) if (id.equals(templateEvent.get(t.getKey()))) ts.put(t.getValue());
            o.put("templates", ts);
        }
        return o;
    }

    private List<JSONObject> lobby(String state, String tag) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject e : events.values()) {
            if (!state.equals(e.optString("state"))) continue;
            if (tag != null && !tag.isEmpty() && !strings(e.optJSONArray("tags")).contains(tag)) continue;
            l.add(eventView(e.getString("id"), 1));
        }
        l.sort((a, b) -> Long.compare(eventStart.get(a.optString("id")), eventStart.get(b.optString("id"))));
        return l;
    }

    private Res tweets(Req r) throws Exception {
        String eid = r.args.get(0);
        event(eid);
        boolean forward = "true".equalsIgnoreCase(r.q("forward"));
        double since = -1;
        try { if (forward && r.q("since_epoch_id") != null) since = Double.parseDouble(r.q("since_epoch_id")); } catch (NumberFormatException ignored) { }
        List<Tweet> l = new ArrayList<>();
        for (Tweet t : tweets) if (t.event.equals(eid) && t.time <= now() && t.json.getLong("epoch_id") > since) l.add(t);
        l.sort((a, b) -> Long.compare(b.json.optLong("epoch_id"), a.json.optLong("epoch_id")));
        JSONArray out = new JSONArray();
        for (Tweet t : l.subList(0, Math.min(l.size(), 50))) out.put(t.json);
        return ok(out);
    }

    private void addTweetJson(JSONObject s, String eventId, long time) throws JSONException {
        long epoch = Math.max(time, lastEpoch + 1); // numeric, unique, ordered by date
        lastEpoch = epoch;
        s.put("epoch_id", epoch);
        s.put("event_id", eventId);
        s.put("gm_added_date", iso(time));
        if (!s.has("favourites_count")) s.put("favourites_count", 0);
        if (!s.has("retweet_count")) s.put("retweet_count", 0);
        tweets.add(new Tweet(s, time, eventId));
    }

    // ---------------------------------------------------------------- leaderboards

    private Map<String, Integer> board(String id) {
        Map<String, Integer> b = boards.get(id);
        if (b == null) boards.put(id, b = new HashMap<>());
        return b;
    }

    private Map<String, Integer> scores(String id) {
        if (!"global".equals(id)) return board(id);
        Map<String, Integer> m = new HashMap<>();
        for (User u : users.values()) m.put(u.id, u.points);
        return m;
    }

    /** Entries {member, score, rank} best first (equal scores share a rank), from..to (exclusive). */
    private JSONArray ranked(String id, int from, int to) throws JSONException {
        List<Map.Entry<String, Integer>> l = new ArrayList<>();
        for (Map.Entry<String, Integer> e : scores(id).entrySet()) if (users.containsKey(e.getKey())) l.add(e);
        l.sort((a, b) -> a.getValue().equals(b.getValue()) ? a.getKey().compareTo(b.getKey()) : Integer.compare(b.getValue(), a.getValue()));
        JSONArray out = new JSONArray();
        int rank = 0;
        for (int i = 0; i < l.size(); i++) {
            if (i == 0 || !l.get(i).getValue().equals(l.get(i - 1).getValue())) rank = i + 1;
            if (i >= from && i < to) out.put(obj("member", publicView(users.get(l.get(i).getKey())), "score", (int) l.get(i).getValue(), "rank", rank));
        }
        return out;
    }

    /**
     * The user's entry on the friends segment of a board ("<id>:friends"): ranked among themselves and
     * their friends as the app's friends list ranks them (friends with no score count 0; a friend with
     * an equal score comes first).
     */
    private JSONObject friendsEntry(String id, String userId) throws Exception {
        Map<String, Integer> s = scores(id);
        User u = users.get(userId);
        if (u == null || !s.containsKey(userId)) throw new Fail(404, 404, "user not on leaderboard " + id);
        int score = s.get(userId), rank = 1;
        for (String f : u.friends) if (users.containsKey(f) && (s.containsKey(f) ? s.get(f) : 0) >= score) rank++;
        return obj("member", publicView(u), "score", score, "rank", rank);
    }

    private Res aggregate(Req r) throws Exception {
        String id = r.args.get(0);
        int top = r.qInt("per_page", 10), before = r.qInt("num_before", 2), after = r.qInt("num_after", 2);
        JSONArray all = ranked(id, 0, Integer.MAX_VALUE), around = new JSONArray();
        User me = optUser(r);
        if (me != null) {
            int idx = -1;
            for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getJSONObject("member").getString("id").equals(me.id)) idx = i;
            if (idx >= 0) for (int i = Math.max(0, idx - before); i <= Math.min(all.length() - 1, idx + after); i++) around.put(all.get(i));
        }
        return ok(obj("id", id, "top", ranked(id, 0, top), "around", around));
    }

    // ---------------------------------------------------------------- users

    private Res signUp(Req r) throws Exception {
        for (String k : new String[]{"first_name", "last_name", "email", "password", "birthday", "mailing_list"})
            if (r.f(k) == null || r.f(k).trim().isEmpty()) throw new Fail(400, 400, "missing " + k);
        if (byEmail(r.f("email")) != null) throw new Fail(409, 451, "email already registered");
        User u = new User("u-" + (++seq));
        u.json.put("created_at", iso(now()));
        users.put(u.id, u);
        applyProfile(u, r);
        return loginResult(u);
    }

    private Res updateUser(User u, Req r) throws Exception {
        String email = r.f("email");
        if (email != null) {
            User other = byEmail(email);
            if (other != null && other != u) throw new Fail(409, 451, "email already registered");
        }
        applyProfile(u, r);
        return ok(selfView(u));
    }

    private void applyProfile(User u, Req r) throws Exception {
        for (String k : new String[]{"first_name", "last_name", "email", "gender", "locale"}) if (r.f(k) != null) u.json.put(k, r.f(k).trim());
        if (r.f("password") != null) u.password = r.f("password");
        if (r.f("mailing_list") != null) u.json.put("mailing_list", Boolean.parseBoolean(r.f("mailing_list").trim()));
        String b = r.f("birthday");
        if (b != null) {
            if (!b.trim().matches("\\d{4}-\\d{2}-\\d{2}")) throw new Fail(400, 400, "birthday must be yyyy-MM-dd");
            u.json.put("birthday", b.trim() + "T00:00:00Z");
        }
        for (String k : new String[]{"photo", "cover"}) {
            String url = r.files.containsKey(k) ? storeMedia("users/" + u.id + "/" + k + "-" + (++seq) + ".jpg", r.files.get(k)) : r.f(k);
            if (url == null) continue;
            JSONObject art = u.json.optJSONObject("artwork");
            if (art == null) u.json.put("artwork", art = new JSONObject());
            art.put(k, url);
        }
    }

    private Res facebookLogin(Req r) throws Exception {
        String token = r.f("token");
        if (token == null || token.isEmpty()) throw new Fail(400, 400, "missing token");
        User u = null;
        for (User x : users.values()) if (x.fbTokens.contains(token)) u = x;
        if (u == null) u = optUser(r); // a signed-in user links Facebook
        if (u == null) {
            u = new User("u-" + (++seq));
            u.json.put("first_name", "Facebook").put("last_name", "User " + seq).put("created_at", iso(now()));
            users.put(u.id, u);
        }
        u.fbTokens.add(token);
        return loginResult(u);
    }

    private Res partnerLogin(Req r) throws Exception {
        if (r.json == null) throw new Fail(400, 400, "JSON body expected");
        for (String k : new String[]{"first_name", "last_name", "nonce", "partner_id", "signature"})
            if (r.f(k) == null) throw new Fail(400, 400, "missing " + k);
        String partnerId = r.f("partner_id"), nonce = r.f("nonce");
        if (clientSecret != null && !clientSecret.isEmpty()) {
            StringBuilder msg = new StringBuilder();
            if (r.f("birthday") != null) msg.append("birthday=").append(URLEncoder.encode(r.f("birthday"), "UTF-8")).append('&');
            msg.append("first_name=").append(URLEncoder.encode(r.f("first_name"), "UTF-8"))
                    .append("&last_name=").append(URLEncoder.encode(r.f("last_name"), "UTF-8"))
                    .append("&nonce=").append(URLEncoder.encode(nonce, "UTF-8"))
                    .append("&partner_id=").append(URLEncoder.encode(partnerId, "UTF-8"));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(clientSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte x : mac.doFinal(msg.toString().getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", x));
            if (!hex.toString().equals(r.f("signature"))) throw new Fail(401, 401, "bad signature");
        }
        if (!usedNonces.add(partnerId + ":" + nonce)) throw new Fail(401, 401, "nonce already used");
        User u = null;
        for (User x : users.values()) if (partnerId.equals(x.partnerId)) u = x;
        if (u == null) {
            u = new User("u-" + (++seq));
            u.partnerId = partnerId;
            u.json.put("created_at", iso(now()));
            users.put(u.id, u);
        }
        applyProfile(u, r);
        return loginResult(u);
    }

    private Res loginResult(User u) throws JSONException {
        String token = "tok-" + UUID.randomUUID();
        tokens.put(token, u.id);
        JSONObject result = obj("access_token", token, "user_id", u.id, "user", selfView(u));
        if (!asyncJobs) return ok(result);
        String job = "job-" + (++seq);
        jobs.put(job, new Object[]{result, new int[1]});
        return ok(obj("job_id", job));
    }

    private Res history(Req r) throws Exception {
        User u = userById(r.args.get(0));
        List<String> l = new ArrayList<>(u.history);
        String since = r.q("since");
        if (since != null) { int i = l.indexOf(since); l = i < 0 ? new ArrayList<String>() : l.subList(i + 1, l.size()); }
        int count = r.qInt("count", l.size());
        JSONArray out = new JSONArray();
        for (String id : l.subList(0, Math.min(count, l.size()))) if (events.containsKey(id)) out.put(eventView(id, 1));
        return ok(out);
    }

    private void addHistory(User u, String eventId) { if (!u.history.contains(eventId)) u.history.addFirst(eventId); }

    private void addTrophy(User u, String templateId, int count, long when) throws JSONException {
        JSONObject t = templates.get(templateId);
        JSONObject tr = u.trophies.get(templateId);
        if (tr == null) {
            tr = obj("id", u.id + ":" + templateId, "count", 0, "game_type", t.optString("type"), "user_id", u.id, "game_template_id", templateId);
            if (t.optJSONObject("artwork") != null) tr.put("artwork", t.getJSONObject("artwork"));
            u.trophies.put(templateId, tr);
        }
        tr.put("count", tr.getInt("count") + count);
        tr.put("updated_at", iso(when));
    }

    private JSONObject publicView(User u) throws JSONException {
        JSONObject o = obj("id", u.id, "scores", obj("points", u.points, "credits", u.credits));
        copyKeys(u.json, o, "first_name", "last_name", "artwork", "created_at", "social_identifier");
        return o;
    }

    private JSONObject selfView(User u) throws JSONException {
        JSONObject o = publicView(u);
        copyKeys(u.json, o, "email", "locale", "gender", "birthday", "mailing_list");
        return o;
    }

    private Res friendRequest(Req r) throws Exception {
        User u = auth(r);
        learnSocialId(u, r.f("my_social_id"));
        String sid = r.args.get(0);
        u.outgoing.add(sid);
        User other = bySocial(sid);
        if (other != null && u.social() != null && other.outgoing.contains(u.social())) { u.friends.add(other.id); other.friends.add(u.id); }
        return ok(new JSONArray());
    }

    private Res socialGraph(Req r) throws Exception {
        User u = auth(r);
        learnSocialId(u, r.f("my_social_id"));
        JSONObject linked = new JSONObject(), already = new JSONObject(), accepted = new JSONObject(), notOn = new JSONObject();
        for (String sid : strings(r.json != null ? r.json.optJSONArray("social_ids") : null)) {
            User other = bySocial(sid);
            if (other == null || other == u) { if (other == null) notOn.put(sid, u.outgoing.contains(sid) ? "PENDING" : "NOT_INVITED"); continue; }
            JSONObject ref = obj("user_id", other.id);
            if (u.friends.contains(other.id)) already.put(sid, ref);
            else if (u.social() != null && other.outgoing.contains(u.social())) accepted.put(sid, ref);
            else linked.put(sid, ref);
            u.friends.add(other.id);
            other.friends.add(u.id);
        }
        return ok(obj("linked_to", linked, "already_friends", already, "accepted_from", accepted, "not_on_sydetec", notOn));
    }

    private void learnSocialId(User u, String sid) throws JSONException {
        if (sid != null && !sid.isEmpty() && u.social() == null) u.json.put("social_identifier", sid);
    }

    private Res order(Req r) throws Exception {
        User u = auth(r);
        String rid = r.f("reward_id"), email = r.f("email");
        if (rid == null || email == null || email.trim().isEmpty()) throw new Fail(400, 400, "reward_id and email are required");
        JSONObject rw = rewards.get(rid);
        if (rw == null) throw new Fail(404, 404, "no reward " + rid);
        int cost = rw.optInt("cost");
        if (rw.optBoolean("has_inventory") && rw.optInt("inventory") <= 0) throw new Fail(410, 410, "reward out of stock");
        if (u.credits < cost) throw new Fail(402, 402, "not enough credits: " + u.credits + " < " + cost);
        u.credits -= cost;
        if (rw.optBoolean("has_inventory")) rw.put("inventory", rw.optInt("inventory") - 1);
        JSONObject o = obj("id", "o-" + (++seq), "reward_id", rid, "user_id", u.id, "email", email.trim(), "cost", cost, "created_at", iso(now()));
        orders.add(o);
        return ok(o);
    }

    // ---------------------------------------------------------------- Twitter (twitter4j 3.0.6)

    private Res twitter(Req r) throws Exception {
        List<String> s = new ArrayList<>(Arrays.asList(r.segs));
        if (s.get(0).equals("oauth")) return oauth(r, s.size() > 1 ? s.get(1) : "");
        s.set(s.size() - 1, s.get(s.size() - 1).replaceFirst("\\.json$", ""));
        while (!s.isEmpty() && !Arrays.asList("statuses", "favorites", "account").contains(s.get(0))) s.remove(0);
        String op = String.join("/", s.subList(0, Math.min(2, s.size())));
        String id = s.size() > 2 ? s.get(2) : r.form.containsKey("id") ? r.form.get("id") : r.q("id");
        switch (r.method + " " + op) {
            case "POST statuses/retweet": {
                Tweet t = twTweet(id);
                if (t.retweeted) return twError(403, 327, "You have already retweeted this tweet.");
                t.retweeted = true;
                t.json.put("retweet_count", t.json.optInt("retweet_count") + 1);
                // The retweet is built for the reply only and never added to tweets, so
                // statuses/show on its id answers 144, unlike Twitter, where a new retweet can be
                // fetched by id. The retweeted and favorited flags live on the Tweet itself, so
                // every caller shares one account's view of them.
                JSONObject rt = obj("id", 800000000000000000L + (++seq), "text", "RT @" + t.json.getJSONObject("user").optString("screen_name") + ": " + t.json.optString("text"),
                        "created_at", twDate(now()), "retweeted", true, "retweet_count", t.json.optInt("retweet_count"),
                        "user", twUser(twitterAccount.optString("screen_name", "fanzone_fan"), twitterAccount.optString("name", "Fanzone Fan")),
                        "retweeted_status", status(t));
                rt.put("id_str", String.valueOf(rt.getLong("id")));
                return raw(200, "application/json; charset=utf-8", rt.toString().getBytes(StandardCharsets.UTF_8));
            }
            case "POST favorites/create":
            case "POST favorites/destroy": {
                Tweet t = twTweet(id);
                boolean create = op.endsWith("create");
                if (t.favorited == create) return create ? twError(403, 139, "You have already favorited this status.") : twError(404, 144, "No status found with that ID.");
                t.favorited = create;
                t.json.put("favourites_count", Math.max(0, t.json.optInt("favourites_count") + (create ? 1 : -1)));
                return raw(200, "application/json; charset=utf-8", status(t).toString().getBytes(StandardCharsets.UTF_8));
            }
            case "GET statuses/show":
                return raw(200, "application/json; charset=utf-8", status(twTweet(id)).toString().getBytes(StandardCharsets.UTF_8));
            case "POST statuses/update": {
                String text = r.form.get("status");
                if (text == null || text.isEmpty()) return twError(403, 170, "Missing required parameter: status.");
                // Nothing is stored and the text is neither length-checked nor compared with
                // earlier posts, while Twitter rejects over-long statuses (code 186) and duplicate
                // statuses (code 187) and lets a posted tweet be fetched again by its id.
                JSONObject o = obj("id", 800000000000000000L + (++seq), "text", text, "created_at", twDate(now()),
                        "user", twUser(twitterAccount.optString("screen_name", "fanzone_fan"), twitterAccount.optString("name", "Fanzone Fan")));
                o.put("id_str", String.valueOf(o.getLong("id")));
                return raw(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
            }
            // The seeded account is returned whatever the request carries, because no access token
            // or signature is checked; Twitter answers 401 to missing or bad credentials.
            case "GET account/verify_credentials":
                return raw(200, "application/json; charset=utf-8", twUser(twitterAccount.optString("screen_name", "fanzone_fan"),
                        twitterAccount.optString("name", "Fanzone Fan")).toString().getBytes(StandardCharsets.UTF_8));
            // Every other method and path lands here with 404 and code 34, while the real Twitter
            // API serves many more endpoints.
            default:
                return twError(404, 34, "Sorry, that page does not exist.");
        }
    }

    /** OAuth 1.0a dance as twitter4j drives it: request_token, authorize (redirects to the callback), access_token. */
    private Res oauth(Req r, String step) throws Exception {
        // Parameters are gathered from the Authorization header, the form and the query, with
        // later sources overriding earlier ones, but oauth_signature, oauth_nonce and
        // oauth_timestamp are never checked and the consumer key is not looked up. Twitter rejects
        // such requests with 401.
        Map<String, String> p = new HashMap<>();
        if (r.authHeader != null) {
            Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(r.authHeader);
            while (m.find()) p.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
        }
        p.putAll(r.form);
        p.putAll(r.q);
        if (step.equals("request_token")) {
            String token = "rt-" + (++seq), cb = p.get("oauth_callback");
            // An oob or missing callback is swapped for a redirect URL, whereas Twitter, given
            // oob, shows the user a PIN to type back in rather than redirecting.
            oauthTokens.put(token, new String[]{cb == null || cb.equals("oob") ? twitterAccount.optString("callback_url", "http://twitterauth.example") : cb, null});
            return raw(200, "text/plain", ("oauth_token=" + token + "&oauth_token_secret=rs-" + seq + "&oauth_callback_confirmed=true").getBytes(StandardCharsets.UTF_8));
        }
        String[] rt = oauthTokens.get(p.get("oauth_token"));
        if (rt == null) return raw(401, "text/plain", "Invalid request token".getBytes(StandardCharsets.UTF_8));
        // The redirect to the stored callback happens at once, with no sign-in or consent page in
        // between as on Twitter. Each call here issues a fresh verifier, so only the last one
        // handed out is accepted by access_token.
        if (step.equals("authorize") || step.equals("authenticate")) {
            rt[1] = "v-" + (++seq);
            Res res = raw(302, "text/plain", new byte[0]);
            res.location = rt[0] + (rt[0].contains("?") ? "&" : "?") + "oauth_token=" + p.get("oauth_token") + "&oauth_verifier=" + rt[1];
            return res;
        }
        // Only the request token and verifier are compared; the request token secret is not
        // checked, and the token is removed so a second exchange fails. The issued credentials are
        // derived from the seeded screen name, which Twitter does not do.
        if (step.equals("access_token") && rt[1] != null && rt[1].equals(p.get("oauth_verifier"))) {
            oauthTokens.remove(p.get("oauth_token"));
            String name = twitterAccount.optString("screen_name", "fanzone_fan");
            return raw(200, "text/plain", ("oauth_token=" + Math.abs(name.hashCode()) + "-at" + (++seq) + "&oauth_token_secret=as-" + seq
                    + "&user_id=" + Math.abs(name.hashCode()) + "&screen_name=" + name).getBytes(StandardCharsets.UTF_8));
        }
        return raw(401, "text/plain", "Invalid oauth_verifier".getBytes(StandardCharsets.UTF_8));
    }

    private Tweet twTweet(String id) throws Fail {
        Tweet t = tweetById(id);
        if (t == null) throw new Fail(404, 144, "No status found with that ID.");
        return t;
    }

    private Tweet tweetById(String id) {
        for (Tweet t : tweets) if (t.json.optString("id").equals(id)) return t;
        return null;
    }

    private JSONObject status(Tweet t) throws JSONException {
        JSONObject u = t.json.getJSONObject("user");
        JSONObject user = twUser(u.optString("screen_name"), u.optString("name"));
        user.put("profile_image_url", u.optString("profile_image_url"));
        return obj("id", Long.parseLong(t.json.getString("id")), "id_str", t.json.getString("id"), "text", t.json.optString("text"),
                "created_at", twDate(t.time), "source", "web", "truncated", false, "favorited", t.favorited, "retweeted", t.retweeted,
                "retweet_count", t.json.optInt("retweet_count"), "favorite_count", t.json.optInt("favourites_count"), "user", user);
    }

    private JSONObject twUser(String screenName, String name) throws JSONException {
        // The user id is a hash of the screen name, so two accounts with the same name share an id
        // and the same name always yields the same id, unlike the real account ids Twitter
        // assigns.
        long id = Math.abs((long) screenName.hashCode());
        return obj("id", id, "id_str", String.valueOf(id), "screen_name", screenName, "name", name,
                "profile_image_url", base + "/media/twitter/" + screenName + ".png", "created_at", twDate(startMillis - 365L * 86400000L));
    }

    private static Res twError(int status, int code, String message) throws JSONException {
        return raw(status, "application/json; charset=utf-8", obj("errors", new JSONArray().put(obj("code", code, "message", message)))
                .toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers

    private long now() { return System.currentTimeMillis(); }

    private User auth(Req r) throws Fail {
        User u = optUser(r);
        if (u == null) throw new Fail(401, 401, "authentication required");
        return u;
    }

    private User optUser(Req r) {
        String uid = r.q("access_token") == null ? null : tokens.get(r.q("access_token"));
        return uid == null ? null : users.get(uid);
    }

    private User own(Req r) throws Fail {
        User u = auth(r);
        if (!u.id.equals(r.args.get(0))) throw new Fail(403, 403, "only your own user");
        return u;
    }

    private User userById(String id) {
        User u = users.get(id);
        if (u == null) throw new Fail(404, 404, "no user " + id);
        return u;
    }

    private User byEmail(String email) {
        if (email == null) return null;
        for (User u : users.values()) if (email.trim().equalsIgnoreCase(u.json.optString("email"))) return u;
        return null;
    }

    private User bySocial(String sid) {
        for (User u : users.values()) if (sid != null && sid.equals(u.social())) return u;
        return null;
    }

    private JSONObject event(String id) {
        JSONObject e = events.get(id);
        if (e == null) throw new Fail(404, 404, "no event " + id);
        return e;
    }

    private Game game(String id) {
        Game g = games.get(id);
        if (g == null) throw new IllegalArgumentException("unknown game " + id);
        return g;
    }

    private Game visibleGame(String eventId, String gameId) throws Fail {
        Game g = games.get(gameId);
        if (g == null || !g.event.equals(eventId) || g.trigger > now()) throw new Fail(404, 404, "no game " + gameId + " in event " + eventId);
        return g;
    }

    private static JSONObject choice(JSONObject template, String id) throws JSONException {
        for (JSONObject c : list(template.optJSONArray("choices"))) if (c.optString("id").equals(id)) return c;
        return null;
    }

    private String storeMedia(String path, byte[] bytes) {
        media.put(path, bytes);
        return base + "/media/" + path;
    }

    private static JSONArray page(List<JSONObject> l, Req r) {
        int skip = Math.max(0, r.qInt("skip", 0)), limit = Math.max(0, r.qInt("limit", Integer.MAX_VALUE));
        JSONArray out = new JSONArray();
        for (int i = skip; i < l.size() && i - skip < limit; i++) out.put(l.get(i));
        return out;
    }

    private static List<String> csv(String s) {
        List<String> l = new ArrayList<>();
        if (s != null) for (String x : s.split(",")) if (!x.trim().isEmpty()) l.add(x.trim());
        return l;
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private static List<String> strings(JSONArray a) throws JSONException {
        List<String> l = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.length(); i++) l.add(a.getString(i));
        return l;
    }

    private static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static void copyKeys(JSONObject from, JSONObject to, String... keys) throws JSONException {
        for (String k : keys) if (from.has(k) && !from.isNull(k)) to.put(k, from.get(k));
    }

    private static JSONObject copy(JSONObject o) {
        try { return new JSONObject(o.toString()); } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    private static void put(JSONObject o, String k, Object v) {
        try { o.put(k, v); } catch (JSONException e) { throw new IllegalArgumentException(e); }
    }

    private static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static String twDate(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }
}
