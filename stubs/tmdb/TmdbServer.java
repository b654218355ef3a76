/*
 * Stands in for the TMDB web API (version 3) that logic/OnlineDataHelper calls: a small HTTP
 * server on 127.0.0.1 that answers with TMDB's JSON shapes, computed from the data file
 * stubs/tmdb/tmdb-data.json (system property tmdb.data). Served under <base>/3/:
 *   GET trending/all/week?page=N            films and series by popularity, 20 a page
 *   GET and POST (form) search/multi        query matched against titles, 20 a page
 *   GET movie/{id}, tv/{id}                 details; append_to_response=credits,images
 *   GET collection/{id}                     a collection with its films
 * A request without api_key answers 401, an unknown id or path 404, both as TMDB does.
 * Start: java -cp <classes>:<gson jar> tmdb.TmdbServer [port]; it prints the base URL, which the
 * app takes through the system property tmdb.url.
 */
package tmdb;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves TMDB-shaped JSON from one parsed data file on the loopback interface: start reads the
 * file, binds the server and routes every path through handle. handle merges the query parameters
 * and, for POST, the form-body ones (a body value replaces a query value with the same key),
 * rejects a missing or empty api_key, and asks route for an answer, where null means 404. List
 * endpoints build entries from the movies and tv arrays and cut them into pages of PAGE_SIZE.
 * Detail endpoints look titles up by id and add credits or images only when append_to_response
 * names them.
 */
public class TmdbServer {
    private static final int PAGE_SIZE = 20;

    private final HttpServer server;
    private final JsonObject data;

    private TmdbServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    /** Starts on a free port with the data file named by tmdb.data. */
    public static TmdbServer start() throws IOException {
        return start(0);
    }

    public static TmdbServer start(int port) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(
                Paths.get(System.getProperty("tmdb.data", "stubs/tmdb/tmdb-data.json")), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        TmdbServer tmdb = new TmdbServer(http, data);
        http.createContext("/", tmdb::handle);
        http.start();
        return tmdb;
    }

    /** The address to put in tmdb.url, ending in "/3/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/3/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        TmdbServer tmdb = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(tmdb.getBaseUrl());
    }

    // ---- requests ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equals(exchange.getRequestMethod())) {
                parseForm(readBody(exchange.getRequestBody()), params);
            }
            String path = exchange.getRequestURI().getPath();
            String[] parts = path.replaceAll("^/+|/+$", "").split("/+");
            // Any non-empty api_key passes here, while TMDB checks the key itself and answers 401
            // to one it does not know.
            if (params.get("api_key") == null || params.get("api_key").isEmpty()) {
                send(exchange, 401, error(7, "Invalid API key: You must be granted a valid key."));
                return;
            }
            JsonElement answer = route(parts, params);
            if (answer == null) {
                send(exchange, 404, error(34, "The resource you requested could not be found."));
            } else {
                send(exchange, 200, answer);
            }
        } finally {
            exchange.close();
        }
    }

    private JsonElement route(String[] p, Map<String, String> params) {
        if (p.length < 2 || !p[0].equals("3")) return null;
        int page = toInt(params.get("page"), 1);
        if (p.length == 4 && p[1].equals("trending") && p[2].equals("all") && p[3].equals("week")) {
            return page(allTitles(), page);
        }
        if (p.length == 3 && p[1].equals("search") && p[2].equals("multi")) {
            return page(search(params.get("query")), page);
        }
        if (p.length == 3) {
            int id = toInt(p[2], -1);
            List<String> append = new ArrayList<>();
            if (params.get("append_to_response") != null) {
                for (String s : params.get("append_to_response").split(",")) append.add(s.trim());
            }
            switch (p[1]) {
                case "movie":
                    JsonObject movie = find("movies", id);
                    return movie == null ? null : movieDetails(movie, append);
                case "tv":
                    JsonObject tv = find("tv", id);
                    return tv == null ? null : tvDetails(tv, append);
                case "collection":
                    JsonObject collection = find("collections", id);
                    return collection == null ? null : collection(collection);
            }
        }
        return null;
    }

    // ---- lists ----

    /** Every film and series as a list entry, most popular first. */
    private List<JsonObject> allTitles() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("movies")) all.add(movieEntry(e.getAsJsonObject()));
        for (JsonElement e : data.getAsJsonArray("tv")) all.add(tvEntry(e.getAsJsonObject()));
        all.sort((a, b) -> Double.compare(b.get("popularity").getAsDouble(), a.get("popularity").getAsDouble()));
        return all;
    }

    /** Entries whose title, name or original one contains the query, ignoring case. */
    private List<JsonObject> search(String query) {
        List<JsonObject> found = new ArrayList<>();
        if (query == null || query.trim().isEmpty()) return found;
        String q = query.trim().toLowerCase(Locale.ROOT);
        for (JsonObject entry : allTitles()) {
            for (String key : new String[]{"title", "original_title", "name", "original_name"}) {
                String text = str(entry, key);
                if (text != null && text.toLowerCase(Locale.ROOT).contains(q)) {
                    found.add(entry);
                    break;
                }
            }
        }
        return found;
    }

    private static JsonObject page(List<JsonObject> all, int page) {
        JsonArray results = new JsonArray();
        int from = (page - 1) * PAGE_SIZE;
        for (int i = Math.max(from, 0); i < all.size() && i < from + PAGE_SIZE; i++) results.add(all.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("page", page);
        o.add("results", results);
        o.addProperty("total_pages", Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        o.addProperty("total_results", all.size());
        return o;
    }

    private static final String[] ENTRY_KEYS = {"backdrop_path", "id", "original_language", "overview",
            "poster_path", "genre_ids", "popularity", "vote_average", "vote_count"};

    private JsonObject movieEntry(JsonObject m) {
        JsonObject o = entry(m, "movie", "title", "original_title", "release_date");
        o.addProperty("video", false);
        return o;
    }

    private JsonObject tvEntry(JsonObject t) {
        return entry(t, "tv", "name", "original_name", "first_air_date", "origin_country");
    }

    /** A list entry: the fields films and series share, plus the given ones of its own kind. */
    private static JsonObject entry(JsonObject source, String mediaType, String... ownKeys) {
        JsonObject o = new JsonObject();
        o.addProperty("adult", false);
        o.addProperty("media_type", mediaType);
        for (String key : ENTRY_KEYS) o.add(key, source.get(key));
        for (String key : ownKeys) o.add(key, source.get(key));
        return o;
    }

    // ---- details ----

    private JsonObject movieDetails(JsonObject m, List<String> append) {
        JsonObject o = movieEntry(m);
        o.remove("media_type");
        o.remove("genre_ids");
        JsonObject collection = find("collections", toInt(str(m, "collection_id"), -1));
        if (collection == null) {
            o.add("belongs_to_collection", JsonNull.INSTANCE);
        } else {
            JsonObject c = new JsonObject();
            c.add("id", collection.get("id"));
            c.add("name", collection.get("name"));
            c.add("poster_path", collection.get("poster_path"));
            c.add("backdrop_path", collection.get("backdrop_path"));
            o.add("belongs_to_collection", c);
        }
        o.add("genres", genres(m));
        o.add("runtime", m.get("runtime"));
        JsonArray spoken = new JsonArray();
        for (JsonElement code : array(m, "spoken_languages")) {
            JsonObject names = data.getAsJsonObject("languages").getAsJsonObject(code.getAsString());
            JsonObject l = new JsonObject();
            l.add("english_name", names.get("english_name"));
            l.add("iso_639_1", code);
            l.add("name", names.get("name"));
            spoken.add(l);
        }
        o.add("spoken_languages", spoken);
        o.add("status", m.get("status"));
        // The tagline is always empty here, while TMDB returns the film's own tagline when it has
        // one.
        o.addProperty("tagline", "");
        appendTo(o, m, append);
        return o;
    }

    private JsonObject tvDetails(JsonObject t, List<String> append) {
        JsonObject o = tvEntry(t);
        o.remove("media_type");
        o.remove("genre_ids");
        o.add("episode_run_time", t.get("episode_run_time"));
        o.add("genres", genres(t));
        o.add("in_production", t.get("in_production"));
        o.add("languages", t.get("languages"));
        JsonArray networks = new JsonArray();
        for (JsonElement e : array(t, "networks")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            // The logo_path is always null here, while TMDB gives a network's logo path when it
            // has one.
            n.add("logo_path", JsonNull.INSTANCE);
            n.add("origin_country", t.getAsJsonArray("origin_country").get(0));
            networks.add(n);
        }
        o.add("networks", networks);

        // Episodes air interval_days apart from their season's air_date; the last one aired by
        // today and the first one after it are the last and next episode.
        LocalDate today = LocalDate.now();
        JsonArray seasons = new JsonArray();
        JsonObject last = null;
        JsonObject next = null;
        int episodes = 0;
        int seasonCount = 0;
        for (JsonElement e : array(t, "seasons")) {
            JsonObject s = e.getAsJsonObject();
            int number = s.get("season_number").getAsInt();
            int count = s.get("episode_count").getAsInt();
            LocalDate first = LocalDate.parse(str(s, "air_date"));
            int interval = s.has("interval_days") ? s.get("interval_days").getAsInt() : 7;
            JsonObject season = new JsonObject();
            season.add("air_date", s.get("air_date"));
            season.addProperty("episode_count", count);
            season.add("id", s.get("id"));
            // Season names are fixed Chinese labels built from the number, whatever language the
            // request asks for, while TMDB localizes such names through its language parameter.
            season.addProperty("name", number == 0 ? "特别篇" : "第 " + number + " 季");
            season.addProperty("overview", "");
            season.add("poster_path", s.has("poster_path") ? s.get("poster_path") : JsonNull.INSTANCE);
            season.addProperty("season_number", number);
            season.addProperty("vote_average", 0);
            seasons.add(season);
            if (number > 0) {
                episodes += count;
                seasonCount++;
            }
            for (int ep = 1; ep <= count; ep++) {
                LocalDate airs = first.plusDays((long) (ep - 1) * interval);
                if (!airs.isAfter(today)) {
                    if (last == null || airs.isAfter(LocalDate.parse(str(last, "air_date")))) {
                        last = episode(t, s, ep, airs);
                    }
                } else if (next == null || airs.isBefore(LocalDate.parse(str(next, "air_date")))) {
                    next = episode(t, s, ep, airs);
                }
            }
        }
        o.add("last_air_date", last == null ? JsonNull.INSTANCE : last.get("air_date"));
        o.add("last_episode_to_air", last == null ? JsonNull.INSTANCE : last);
        o.add("next_episode_to_air", next == null ? JsonNull.INSTANCE : next);
        o.addProperty("number_of_episodes", episodes);
        o.addProperty("number_of_seasons", seasonCount);
        o.add("seasons", seasons);
        o.add("status", t.get("status"));
        o.addProperty("tagline", "");
        // The type is always Scripted here, while TMDB also reports values such as Reality,
        // Documentary or Miniseries.
        o.addProperty("type", "Scripted");
        appendTo(o, t, append);
        return o;
    }

    private static JsonObject episode(JsonObject show, JsonObject season, int number, LocalDate airs) {
        JsonObject e = new JsonObject();
        e.addProperty("id", season.get("id").getAsInt() * 1000 + number);
        e.addProperty("name", "第 " + number + " 集");
        e.addProperty("overview", "");
        e.addProperty("vote_average", 0);
        e.addProperty("vote_count", 0);
        e.addProperty("air_date", airs.toString());
        e.addProperty("episode_number", number);
        e.addProperty("production_code", "");
        JsonArray runTime = show.getAsJsonArray("episode_run_time");
        e.add("runtime", runTime.size() > 0 ? runTime.get(0) : JsonNull.INSTANCE);
        e.add("season_number", season.get("season_number"));
        e.add("show_id", show.get("id"));
        e.add("still_path", JsonNull.INSTANCE);
        return e;
    }

    private JsonArray genres(JsonObject title) {
        JsonArray genres = new JsonArray();
        for (JsonElement id : array(title, "genre_ids")) {
            JsonObject g = new JsonObject();
            g.add("id", id);
            g.add("name", data.getAsJsonObject("genres").get(id.getAsString()));
            genres.add(g);
        }
        return genres;
    }

    /** Adds the credits and images objects named in append_to_response. */
    private static void appendTo(JsonObject o, JsonObject title, List<String> append) {
        if (append.contains("credits")) {
            JsonObject credits = new JsonObject();
            JsonArray cast = new JsonArray();
            int order = 0;
            for (JsonElement e : array(title, "cast")) {
                JsonObject person = person(e.getAsJsonObject(), "Acting");
                person.add("character", e.getAsJsonObject().get("character"));
                person.addProperty("credit_id", creditId(title, person, "cast"));
                person.addProperty("order", order++);
                cast.add(person);
            }
            JsonArray crew = new JsonArray();
            for (JsonElement e : array(title, "crew")) {
                String job = str(e.getAsJsonObject(), "job");
                JsonObject person = person(e.getAsJsonObject(), department(job));
                person.addProperty("credit_id", creditId(title, person, job));
                person.addProperty("department", department(job));
                person.addProperty("job", job);
                crew.add(person);
            }
            credits.add("cast", cast);
            credits.add("crew", crew);
            o.add("credits", credits);
        }
        if (append.contains("images")) {
            JsonObject images = new JsonObject();
            images.add("backdrops", images(array(title, "backdrops"), 1920, 1080));
            // Logos are always an empty list here, and every backdrop or poster carries the same
            // fixed size, while TMDB lists logos and reports each image's own width and height.
            images.add("logos", new JsonArray());
            images.add("posters", images(array(title, "posters"), 2000, 3000));
            o.add("images", images);
        }
    }

    private static JsonObject person(JsonObject p, String department) {
        JsonObject o = new JsonObject();
        o.addProperty("adult", false);
        o.add("id", p.get("id"));
        o.addProperty("known_for_department", department);
        o.add("name", p.get("name"));
        o.add("original_name", p.get("name"));
        o.add("profile_path", p.has("profile_path") ? p.get("profile_path") : JsonNull.INSTANCE);
        return o;
    }

    /** A 24-digit hex id that differs for each title, person and role, as TMDB's credit ids do. */
    private static String creditId(JsonObject title, JsonObject person, String role) {
        return String.format("%08x%08x%08x", title.get("id").getAsInt(), person.get("id").getAsInt(), role.hashCode());
    }

    private static String department(String job) {
        switch (job) {
            case "Director":
                return "Directing";
            case "Screenplay":
            case "Writer":
                return "Writing";
            case "Producer":
            case "Executive Producer":
                return "Production";
            case "Original Music Composer":
                return "Sound";
            default:
                return "Crew";
        }
    }

    private static JsonArray images(JsonArray paths, int width, int height) {
        JsonArray list = new JsonArray();
        for (JsonElement path : paths) {
            JsonObject i = new JsonObject();
            i.addProperty("aspect_ratio", Math.round(width * 1000.0 / height) / 1000.0);
            i.addProperty("height", height);
            i.add("iso_639_1", JsonNull.INSTANCE);
            i.add("file_path", path);
            i.addProperty("vote_average", 0);
            i.addProperty("vote_count", 0);
            i.addProperty("width", width);
            list.add(i);
        }
        return list;
    }

    private JsonObject collection(JsonObject c) {
        JsonObject o = c.deepCopy();
        List<JsonObject> parts = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("movies")) {
            JsonObject m = e.getAsJsonObject();
            if (toInt(str(m, "collection_id"), -1) == c.get("id").getAsInt()) parts.add(movieEntry(m));
        }
        parts.sort((a, b) -> str(a, "release_date").compareTo(str(b, "release_date")));
        JsonArray list = new JsonArray();
        for (JsonObject part : parts) list.add(part);
        o.add("parts", list);
        return o;
    }

    // ---- helpers ----

    private JsonObject find(String kind, int id) {
        for (JsonElement e : data.getAsJsonArray(kind)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status_code", code);
        o.addProperty("status_message", message);
        o.addProperty("success", false);
        return o;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = new GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
