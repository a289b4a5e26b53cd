// Stand-in for the game's web service (douala_places.php), for local runs and tests: it answers as an HTTP proxy on a loopback port.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps in memory what it is sent (places, player scores) and answers the methods the app's tasks call,
 * in the shapes they parse. Questions come from questions.tsv on the classpath
 * (id, question, option a, b, c, d, right letter, info; tab-separated, ids 1..n without gaps).
 * A missing or malformed parameter, or an unknown method, gets HTTP 400 (unknown player: 404), which
 * every task reads as a failure (response.isSuccessful() is false).
 */
public final class PlacesServer {
    static final List<String> HOSTS = Arrays.asList("places-server.example", "scores-server.example", "127.0.0.1", "localhost");
    static final int TOP_SCORES = 10;

    static final class Question { int id; String value, answer, info; String[] options; }
    static final class Place { int id; String neighborhood, locality, info; double latitude, longitude; }
    static final class Player { String id, name; int score; }
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Failure(int code, String message) { super(message); this.code = code; }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Question> questions;
    private final List<Place> places = new ArrayList<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private int nextPlaceId = 1;

    private PlacesServer(int port) throws IOException {
        questions = loadQuestions();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "PlacesServer"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static PlacesServer start(int port) throws IOException { return new PlacesServer(port); }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** Points the JVM's HTTP proxy (which OkHttp follows) at s; loopback hosts stay direct. */
    public static void useAsProxy(PlacesServer s) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
    }

    /** Removes the proxy settings made by useAsProxy. */
    public static void noProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
    }

    public static void main(String[] args) throws Exception {
        PlacesServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("PlacesServer on 127.0.0.1:" + s.port() + " (use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port() + ")");
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String method = null;
        try {
            URI uri = ex.getRequestURI();
            if (uri.getHost() != null && !HOSTS.contains(uri.getHost().toLowerCase())) throw new Failure(502, "not served here: " + uri.getHost());
            if (uri.getRawPath() == null || !uri.getRawPath().endsWith("/douala_places.php")) throw new Failure(404, "no such page: " + uri.getRawPath());
            Map<String, String> p = query(uri.getRawQuery());
            method = p.get("method");
            send(ex, 200, ok(answer(method, p)));
        } catch (Failure f) {
            send(ex, f.code, "{\"status\":\"failure\",\"message\":" + str(f.getMessage()) + ",\"data\":" + failData(method) + "}");
        } catch (RuntimeException e) {
            send(ex, 400, "{\"status\":\"failure\",\"message\":" + str(String.valueOf(e)) + ",\"data\":" + failData(method) + "}");
        }
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!m.containsKey(k)) m.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    // ---- methods ----

    private synchronized String answer(String method, Map<String, String> p) {
        if (method == null) throw new Failure(400, "missing parameter: method");
        if (!"json".equals(p.get("format"))) throw new Failure(400, "missing parameter: format=json");
        switch (method) {
            case "get_questions": {
                Set<Integer> ids = new LinkedHashSet<>();
                for (int i = 1; i <= 5; i++) {
                    int id = integer(p, "id" + i);
                    if (id >= 1 && id <= questions.size()) ids.add(id);
                }
                List<String> out = new ArrayList<>();
                for (int id : ids) out.add(json(questions.get(id - 1)));
                return "{\"questions\":" + array(out) + ",\"size\":" + questions.size() + "}";
            }
            case "add_contribution": {
                String neighborhood = unescapeJava(required(p, "neighborhood")).trim(), locality = unescapeJava(required(p, "locality")).trim();
                String info = unescapeJava(required(p, "info")).trim();
                double lat = decimal(p, "latitude", 90), lon = decimal(p, "longitude", 180);
                if (neighborhood.isEmpty() || locality.isEmpty()) throw new Failure(400, "empty neighborhood or locality");
                Place place = null;
                for (Place q : places) if (q.latitude == lat && q.longitude == lon) place = q;
                if (place == null) { place = new Place(); place.id = nextPlaceId++; place.latitude = lat; place.longitude = lon; places.add(place); }
                place.neighborhood = neighborhood; place.locality = locality; place.info = info;
                return "{\"isSentSuccesfully\":true,\"place_id\":" + place.id + "}";
            }
            case "enclosed_locality": {
                double latMax = decimal(p, "latitude_max", 90), latMin = decimal(p, "latitude_min", 90);
                double lonMax = decimal(p, "longitude_max", 180), lonMin = decimal(p, "longitude_min", 180);
                List<String> out = new ArrayList<>();
                for (Place q : places)
                    if (q.latitude >= latMin && q.latitude <= latMax && q.longitude >= lonMin && q.longitude <= lonMax) out.add(json(q));
                return str("{\"placelist\":" + str(array(out)) + "}");
            }
            case "by_neighborhood": {
                String neighborhood = required(p, "neighborhood").trim();
                if (neighborhood.isEmpty()) throw new Failure(400, "empty neighborhood");
                List<String> out = new ArrayList<>();
                for (Place q : places) if (q.neighborhood.equalsIgnoreCase(neighborhood)) out.add(json(q));
                return str("{\"localitieslist\":" + str(array(out)) + "}");
            }
            case "add_rank": {
                String id = required(p, "id"), name = unescapeJava(required(p, "name")).trim();
                int score = integer(p, "score");
                if (id.isEmpty() || score < 0) throw new Failure(400, "empty id or negative score");
                Player player = players.get(id);
                if (player == null) { player = new Player(); player.id = id; players.put(id, player); }
                player.name = name; player.score = score;
                return "true";
            }
            case "get_rank": {
                Player player = players.get(required(p, "id"));
                if (player == null) throw new Failure(404, "unknown player");
                return "{\"rank\":" + rank(player) + "}";
            }
            case "get_stop_scores": {
                List<Player> sorted = new ArrayList<>(players.values());
                sorted.sort((a, b) -> a.score != b.score ? Integer.compare(b.score, a.score)
                        : !a.name.equalsIgnoreCase(b.name) ? a.name.compareToIgnoreCase(b.name) : a.id.compareTo(b.id));
                List<String> out = new ArrayList<>();
                for (Player q : sorted.subList(0, Math.min(TOP_SCORES, sorted.size())))
                    out.add("{\"rank\":" + rank(q) + ",\"id\":" + str(q.id) + ",\"name\":" + str(q.name) + ",\"score\":" + q.score + "}");
                return array(out);
            }
            default: throw new Failure(400, "unknown method: " + method);
        }
    }

    /** Competition ranking, best score first: 1 + the number of players with a higher score. */
    private int rank(Player player) {
        int rank = 1;
        for (Player q : players.values()) if (q.score > player.score) rank++;
        return rank;
    }

    /** What "data" holds in a failure answer, so that the body too reads as a failure to the task. */
    private static String failData(String method) {
        if ("add_contribution".equals(method)) return "{\"isSentSuccesfully\":false}";
        if ("add_rank".equals(method)) return "false";
        if ("get_rank".equals(method)) return "{\"rank\":-1}";
        return "null";
    }

    private static String required(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null) throw new Failure(400, "missing parameter: " + key);
        return v;
    }

    private static int integer(Map<String, String> p, String key) {
        try { return Integer.parseInt(required(p, key).trim()); }
        catch (NumberFormatException e) { throw new Failure(400, "not an integer: " + key); }
    }

    private static double decimal(Map<String, String> p, String key, double limit) {
        double d;
        try { d = Double.parseDouble(required(p, key).trim()); }
        catch (NumberFormatException e) { throw new Failure(400, "not a number: " + key); }
        if (!(Math.abs(d) <= limit)) throw new Failure(400, "out of range: " + key);
        return d;
    }

    // ---- JSON and text ----

    static String ok(String data) { return "{\"status\":\"success\",\"data\":" + data + "}"; }

    static String array(List<String> items) { return "[" + String.join(",", items) + "]"; }

    static String json(Question q) {
        List<String> answers = new ArrayList<>();
        for (int i = 0; i < 4; i++)
            if (!q.options[i].isEmpty()) answers.add("{\"option\":\"" + "abcd".charAt(i) + "\",\"value\":" + str(q.options[i]) + "}");
        return "{\"id\":" + q.id + ",\"question_value\":" + str(q.value) + ",\"answer_option\":" + str(q.answer)
                + ",\"info\":" + str(q.info) + ",\"answers\":" + array(answers) + "}";
    }

    /** One place; "position" is JSON text inside a string, as the tasks read it. */
    static String json(Place q) {
        String position = "{\"latitude\":" + q.latitude + ",\"longitude\":" + q.longitude + "}";
        return "{\"place_id\":" + q.id + ",\"neighborhood\":" + str(q.neighborhood) + ",\"locality\":" + str(q.locality)
                + ",\"info\":" + str(q.info) + ",\"position\":" + str(position) + "}";
    }

    /** A JSON string literal. */
    static String str(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c == 0x2028 || c == 0x2029) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    /** Undoes commons-lang3 StringEscapeUtils.escapeJava, which the app applies before URL-encoding. */
    static String unescapeJava(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 == s.length()) { b.append(c); continue; }
            char n = s.charAt(++i);
            switch (n) {
                case 'n': b.append('\n'); break;
                case 't': b.append('\t'); break;
                case 'r': b.append('\r'); break;
                case 'b': b.append('\b'); break;
                case 'f': b.append('\f'); break;
                case '\\': case '"': case '\'': case '/': b.append(n); break;
                case 'u':
                    boolean hex = i + 5 <= s.length() && s.substring(i + 1, i + 5).matches("[0-9a-fA-F]{4}");
                    if (hex) { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
                    else b.append("\\u");
                    break;
                default: b.append('\\').append(n);
            }
        }
        return b.toString();
    }

    static List<Question> loadQuestions() throws IOException {
        InputStream in = PlacesServer.class.getResourceAsStream("/questions.tsv");
        if (in == null) throw new IOException("questions.tsv is not on the classpath");
        List<Question> list = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            int n = 0;
            while ((line = r.readLine()) != null) {
                n++;
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\t", -1);
                if (f.length != 8) throw new IOException("questions.tsv line " + n + ": 8 tab-separated fields expected");
                Question q = new Question();
                q.id = Integer.parseInt(f[0].trim());
                q.value = f[1].trim();
                q.options = new String[]{f[2].trim(), f[3].trim(), f[4].trim(), f[5].trim()};
                q.answer = f[6].trim().toLowerCase();
                q.info = f[7].trim();
                int right = q.answer.length() == 1 ? "abcd".indexOf(q.answer) : -1;
                if (q.id != list.size() + 1) throw new IOException("questions.tsv line " + n + ": ids must run 1..n without gaps");
                if (q.value.isEmpty() || q.options[0].isEmpty() || q.options[1].isEmpty() || right < 0 || q.options[right].isEmpty())
                    throw new IOException("questions.tsv line " + n + ": question, options a and b, and the right option are needed");
                list.add(q);
            }
        }
        return list;
    }
}
