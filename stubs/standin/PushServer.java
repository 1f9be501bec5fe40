/*
 * Stand-in for the push-message service that the com.belmenia client talks to (spec: outside.md A4):
 * its devices API (create, fetch, update a device and its tags), each device's messages, the
 * sessions API that takes the client's events, locations, and the two HTML pages of the inbox
 * (messages.html) and of one message that the client's WebViews show. A plain local test double:
 * in memory, served by the JDK's com.sun.net.httpserver on 127.0.0.1 only. Messages are added with
 * the addMessage hook, as the service's dashboard would send them.
 *
 *   PushServer push = PushServer.start();                        // free port
 *   System.setProperty("carnival.server.url", push.url());       // "http://127.0.0.1:PORT"
 *   push.addMessage(deviceId, "Title", "Text");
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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps every device, inbox, event and location in memory, guarded by this instance's monitor:
 * serve reads the body outside the lock and then runs answer inside synchronized (this), and the
 * test hooks are synchronized too, so requests and hooks never interleave. One counter, seq,
 * numbers devices and messages alike, so a device created first is d1 and a message added next is
 * m2 with notification n2. A request without an Authorization header starting "Basic " gets 401;
 * whatever follows that prefix is never checked. An unknown path, device or method gets 404, and a
 * body that is not JSON or lacks the expected key gets 400. Messages added for an unregistered
 * device are stored but not served. Hooks return copies, so tests cannot change the stored
 * objects.
 */
public final class PushServer {

    private static final Pattern DEVICE = Pattern.compile("/v4/devices/([^/.]+)\\.json");
    private static final Pattern OF_DEVICE = Pattern.compile("/v4/devices/([^/.]+)/(messages\\.json|messages\\.html|sessions\\.json|locations\\.json|messages/([^/]+))");

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> messages = new LinkedHashMap<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final List<JSONObject> locations = new ArrayList<>();
    private int seq;

    private PushServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin-push"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts on a free port, with no devices and no messages. */
    public static PushServer start() {
        try {
            return new PushServer();
        } catch (IOException e) {
            throw new IllegalStateException("push stand-in failed to start: " + e.getMessage(), e);
        }
    }

    public String url() { return base; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- hooks for tests

    /** Every device registered so far, as stored. */
    public synchronized List<JSONObject> devices() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : devices.values()) out.add(copy(d));
        return out;
    }

    /** Sends a message to a device's inbox, with one notification; returns the message as listed. */
    public synchronized JSONObject addMessage(String deviceId, String title, String text) {
        String id = "m" + (++seq);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject m = obj("id", id, "title", title, "text", text, "app_id", "fanzone", "type", "text",
                "url", base + "/v4/devices/" + deviceId + "/messages/" + id, "card_image_url", "",
                "created_at", f.format(new Date()), "notifications", new JSONArray().put(obj("id", "n" + seq)));
        messages.computeIfAbsent(deviceId, k -> new ArrayList<>()).add(0, m);
        return copy(m);
    }

    public synchronized void clearMessages() { messages.clear(); }

    /** The events that sessions posted for a device, oldest first. */
    public synchronized List<JSONObject> events(String deviceId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : events) if (deviceId.equals(e.optString("device"))) out.add(copy(e));
        return out;
    }

    public synchronized List<JSONObject> locations() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : locations) out.add(copy(l));
        return out;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        int status;
        String type = "application/json";
        String out;
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Basic ")) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Application\"");
                status = 401;
                out = obj("error", "app key required").toString();
            } else {
                String body = read(ex.getRequestBody());
                Object answer;
                synchronized (this) {
                    answer = answer(ex.getRequestMethod(), ex.getRequestURI().getPath(), body);
                }
                status = answer == null ? 404 : 200;
                out = answer == null ? obj("error", "not found").toString() : answer.toString();
                if (answer instanceof String) type = "text/html; charset=utf-8";
            }
        } catch (JSONException e) {
            status = 400;
            out = obj("error", e.getMessage()).toString();
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** A JSON object, an HTML page (String), or null for an unknown path or device. */
    private Object answer(String method, String path, String body) throws JSONException {
        if (method.equals("POST") && path.equals("/v4/devices.json")) {
            JSONObject device = new JSONObject(body).getJSONObject("device");
            device.put("id", "d" + (++seq));
            devices.put(device.getString("id"), device);
            return obj("device", device);
        }
        Matcher m = DEVICE.matcher(path);
        if (m.matches() && devices.containsKey(m.group(1))) {
            JSONObject device = devices.get(m.group(1));
            if (method.equals("PUT")) {
                JSONObject changes = new JSONObject(body).getJSONObject("device");
                for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!key.equals("id")) device.put(key, changes.get(key));
                }
            }
            return method.equals("GET") || method.equals("PUT") ? obj("device", device) : null;
        }
        m = OF_DEVICE.matcher(path);
        if (!m.matches() || !devices.containsKey(m.group(1))) return null;
        List<JSONObject> inbox = messages.getOrDefault(m.group(1), new ArrayList<>());
        String what = m.group(2);
        if (method.equals("GET") && what.equals("messages.json")) {
            return obj("total_message_count", inbox.size(), "messages", new JSONArray(inbox));
        }
        if (method.equals("GET") && what.equals("messages.html")) {
            StringBuilder page = new StringBuilder("<html><head><title>Messages</title></head><body>");
            for (JSONObject message : inbox) {
                page.append("<p><a href=\"").append(message.getString("url")).append("\">").append(html(message.getString("title")))
                        .append("</a><br>").append(html(message.getString("text"))).append("</p>");
            }
            return page.append("</body></html>").toString();
        }
        if (method.equals("GET") && m.group(3) != null) {
            for (JSONObject message : inbox) {
                if (message.getString("id").equals(m.group(3))) {
                    return "<html><head><title>" + html(message.getString("title")) + "</title></head><body><h1>"
                            + html(message.getString("title")) + "</h1><p>" + html(message.getString("text")) + "</p></body></html>";
                }
            }
            return null;
        }
        if (method.equals("POST") && what.equals("sessions.json")) {
            JSONArray posted = new JSONObject(body).getJSONObject("session").getJSONArray("events");
            for (int i = 0; i < posted.length(); i++) events.add(posted.getJSONObject(i).put("device", m.group(1)));
            return new JSONObject();
        }
        if (method.equals("POST") && what.equals("locations.json")) {
            locations.add(new JSONObject(body).getJSONObject("location").put("device", m.group(1)));
            return new JSONObject();
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toString("UTF-8");
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static JSONObject copy(JSONObject o) {
        try { return new JSONObject(o.toString()); } catch (JSONException e) { throw new IllegalStateException(e); }
    }
}
