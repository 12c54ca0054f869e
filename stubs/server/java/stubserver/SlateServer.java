// Stand-in for the app's own server (the real one is not part of this project): a small HTTP server
// that answers every address the app builds (cn.com.obrafen.request.UrlBuilder,
// cn.com.ralrinix.request.ApiConfig) in the JSON shapes the app's parsers read. Content comes from
// stubs/server/data.json; what the app writes (users, favourites, follows, ...) is kept in memory.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server: binds 127.0.0.1 on a port (0 = any free one), routes "/api/&lt;name&gt;" to the
 * content and user handlers, "/page/..." to small HTML pages and "/img/..." to generated images.
 * Tests start it in-process; {@link #main} runs it standalone.
 */
public class SlateServer {

    /** One endpoint. */
    public interface Handler {
        /** Returns the reply body: a JsonObject (sent as JSON) or a String (sent as is). */
        Object handle(Request request) throws Exception;
    }

    private final ServerData data;
    private final ServerState state;
    /** The book files (/media/book/...). */
    private BookFiles bookFiles;
    private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
    private HttpServer http;
    private ExecutorService executor;
    private String baseUrl;
    /** Logs each request and the SMS codes it makes. */
    private boolean verbose = true;

    public SlateServer() throws IOException {
        this(ServerData.load(findDataFile()));
    }

    public SlateServer(ServerData data) {
        this.data = data;
        this.state = new ServerState();
        new ContentApi(this).register();
        new UserApi(this).register();
        new AccountApi(this).register();
        bookFiles = new BookFiles(data);
    }

    /** Finds stubs/server/data.json: system property slate.server.data, else up from the working directory. */
    static File findDataFile() {
        String path = System.getProperty("slate.server.data");
        if (path != null && !path.isEmpty()) {
            return new File(path);
        }
        File dir = new File("").getAbsoluteFile();
        while (dir != null) {
            File f = new File(dir, "stubs/server/data.json");
            if (f.isFile()) return f;
            dir = dir.getParentFile();
        }
        throw new IllegalStateException("stubs/server/data.json not found; set -Dslate.server.data");
    }

    /** Starts on 127.0.0.1:port (0 = a free port). Returns this. */
    public synchronized SlateServer start(int port) throws IOException {
        if (http != null) throw new IllegalStateException("already started");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "slate-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        log("started at " + baseUrl + " (" + routes.size() + " endpoints)");
        return this;
    }

    /** Stops at once; the state in memory stays, so a restart on the same object keeps it. */
    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
            log("stopped");
        }
    }

    public boolean isRunning() {
        return http != null;
    }

    /** "http://127.0.0.1:PORT", without a trailing "/". */
    public String getBaseUrl() {
        return baseUrl;
    }

    public int getPort() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    public ServerData getData() {
        return data;
    }

    public ServerState getState() {
        return state;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    // ---- Java calls for tests (no HTTP way exists for these) ----

    /** Makes a user a member of the given level until endTime (seconds). */
    public void setMember(String uid, int level, long endTimeSeconds) {
        state.requireUser(uid).setMember(level, endTimeSeconds);
    }

    /** Adds a column with no articles at the end of a home page's column list (e.g. "green"). */
    public void addHomeColumn(String home, String tag, String name) {
        JsonObject column = new JsonObject();
        column.addProperty("tagname", tag);
        column.addProperty("name", name);
        getData().columns.put(tag, column);
        Json.object(getData().object("homes"), home).getAsJsonArray("list").add(tag);
    }

    /**
     * Adds count back articles to a column ("<name>往期 1".."<name>往期 count"), 30 days apart and
     * older than the column's own articles, so its lists run over several pages and years.
     */
    public void addArticles(String tag, int count) {
        ServerData d = getData();
        long oldest = Long.MAX_VALUE;
        int maxId = 0;
        for (JsonObject a : d.articles) {
            maxId = Math.max(maxId, Json.integer(a, "id", 0));
        }
        for (JsonObject a : d.articlesOf(tag)) {
            oldest = Math.min(oldest, Json.lng(a, "time", 0));
        }
        if (oldest == Long.MAX_VALUE) oldest = System.currentTimeMillis() / 1000;
        JsonObject column = d.columns.get(tag);
        String name = column == null ? tag : Json.str(column, "name");
        for (int i = 1; i <= count; i++) {
            JsonObject a = new JsonObject();
            int id = maxId + i;
            a.addProperty("id", id);
            a.addProperty("title", name + "往期 " + i);
            com.google.gson.JsonArray tags = new com.google.gson.JsonArray();
            tags.add(tag);
            a.add("tags", tags);
            a.addProperty("desc", name + "往期 " + i + "的摘要。");
            com.google.gson.JsonArray body = new com.google.gson.JsonArray();
            body.add(name + "往期 " + i + "的正文。");
            a.add("body", body);
            a.addProperty("time", oldest - i * 30L * 86400);
            a.addProperty("readtime", 5);
            a.addProperty("pic", "/img/article/" + id + ".png");
            a.addProperty("thumb", "/img/thumb/" + id + ".png");
            d.articles.add(a);
            d.articleById.put(id, a);
        }
    }

    /** Adds count stocks of a market type (e.g. "HKM.ES"), "<type>样本 1".., each dearer than the one before. */
    public void addStocks(String type, int count) {
        com.google.gson.JsonArray stocks = getData().list("stocks");
        JsonObject like = null;
        for (com.google.gson.JsonElement e : stocks) {
            if (Json.str(e.getAsJsonObject(), "type").equals(type)) like = e.getAsJsonObject();
        }
        String suffix = type.substring(0, type.indexOf('.') < 0 ? type.length() : type.indexOf('.'));
        for (int i = 1; i <= count; i++) {
            JsonObject s = like == null ? new JsonObject() : like.deepCopy();
            s.addProperty("code", String.format("8%04d.%s", i, suffix));
            s.addProperty("name", suffix + "样本 " + i);
            s.addProperty("type", type);
            s.addProperty("last", 10 + i);
            // Every third one fell, the others rose by i / 10.
            s.addProperty("prev", i % 3 == 0 ? 10 + i + 0.5 : 10 + i - i / 10.0);
            stocks.add(s);
        }
    }

    /** Records that a user bought an article, course or book (by id or product id). */
    public void setPurchased(String uid, String id) {
        state.requireUser(uid).purchased.add(id);
    }

    /** Packs the book file /media/book/<name>.epub with this password instead of the MD5 of name. */
    public void setBookPassword(String name, String password) {
        bookFiles.passwords.put(name, password);
    }

    /** The last book file request's "Range" header and reply status, e.g. "bytes=4096- 206" (null before any). */
    public String lastBookRange() {
        return bookFiles.lastRange;
    }

    /** Adds an exchange code worth a membership of the given level for days; it can be redeemed once. */
    public void addExchangeCode(String code, int level, int days) {
        synchronized (state) {
            state.exchangeCodes.put(code, new int[]{level, days});
        }
    }

    /** The SMS code last sent to a phone (zone as sent, e.g. "0086"), or null. */
    public String lastSmsCode(String zone, String phone) {
        return state.lastSmsCode(zone, phone);
    }

    /** Adds an account, as a registration would, and returns its uid. */
    public String addUser(String zone, String phone, String password) {
        return state.createUser(zone, phone, phone, password, "").uid;
    }

    /** Signs a user in, as a login would, and returns the new token. */
    public String signIn(String uid) {
        return state.newToken(state.requireUser(uid));
    }

    /** A user's record (null when there is none), to look at what the app wrote. */
    public ServerState.User user(String uid) {
        return state.user(uid);
    }

    /**
     * Adds an editor's message to a user's inbox: type 3 the user is recommended, 4 the user's card
     * cardId is recommended (comments on a user's cards and new fans add theirs by themselves).
     */
    public void addMessage(String uid, int type, String cardId) {
        state.requireUser(uid).addMessage(type, cardId);
    }

    // ---- routing ----

    void route(String name, Handler handler) {
        routes.put(name, handler);
    }

    Map<String, Handler> routes() {
        return routes;
    }

    /**
     * The handler of an API name: an exact route, else the longest route that the name extends
     * with "/..." path values ("user/message/uid/7/last_id/0": route user/message, uid=7,
     * last_id=0; a single value is "id").
     */
    private Handler find(String name, Request request) {
        Handler handler = routes.get(name);
        if (handler != null) return handler;
        String best = null;
        for (String route : routes.keySet()) {
            if (name.startsWith(route + "/") && (best == null || route.length() > best.length())) best = route;
        }
        if (best == null) return null;
        request.addPathValues(name.substring(best.length() + 1));
        return routes.get(best);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        // Every request is counted by its path (tests read counter("/api/stock/quote")).
        state.count(path);
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            Request request = Request.read(exchange, this);
            Object reply;
            if (path.startsWith("/api/")) {
                Handler handler = find(path.substring(5), request);
                if (handler == null) {
                    status = 404;
                    reply = Json.error(404, "no such api: " + path);
                } else {
                    reply = handler.handle(request);
                }
            } else if (path.startsWith("/page/")) {
                reply = Pages.page(this, request, path.substring(6));
                type = "text/html; charset=utf-8";
                if (reply == null) {
                    status = 404;
                    reply = Pages.html("未找到", "页面不存在。");
                }
            } else if (path.startsWith("/upload/")) {
                byte[] file = state.upload(path.substring(8));
                if (file == null) {
                    status = 404;
                    reply = Json.error(404, "not found: " + path);
                } else {
                    String lower = path.toLowerCase();
                    send(exchange, 200, lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                            ? "image/jpeg" : "application/octet-stream", file);
                    return;
                }
            } else if (path.startsWith("/media/book/")) {
                reply = bookFiles.serve(exchange, path.substring(12));
                if (reply == null) {
                    status = 404;
                    reply = Json.error(404, "not found: " + path);
                }
            } else if (path.startsWith("/media/adv/")) {
                reply = AdFiles.serve(this, exchange, path.substring(11));
                if (reply == null) {
                    status = 404;
                    reply = Json.error(404, "not found: " + path);
                }
            } else if (path.startsWith("/media/pdf/")) {
                byte[] pdf = PdfFiles.serve(data, path.substring(11));
                if (pdf == null) {
                    status = 404;
                    reply = Json.error(404, "not found: " + path);
                } else {
                    send(exchange, 200, "application/pdf", pdf);
                    return;
                }
            } else if (path.startsWith("/media/app/") && path.endsWith(".apk")) {
                // The app's update package: an archive naming the version that the version route offers.
                state.count("apk");
                java.io.ByteArrayOutputStream apk = new java.io.ByteArrayOutputStream();
                try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(apk)) {
                    zip.putNextEntry(new java.util.zip.ZipEntry("version.txt"));
                    zip.write(String.valueOf(Json.object(data.app, "version")).getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
                send(exchange, 200, "application/vnd.android.package-archive", apk.toByteArray());
                return;
            } else if (path.startsWith("/img/")) {
                body = Images.png(path);
                type = "image/png";
                send(exchange, 200, type, body);
                return;
            } else {
                status = 404;
                reply = Json.error(404, "not found: " + path);
            }
            if (reply instanceof HttpReply) {
                HttpReply r = (HttpReply) reply;
                status = r.status;
                type = r.type;
                body = r.body;
            } else if (reply instanceof String) {
                if (type.startsWith("application/json")) type = "text/plain; charset=utf-8";
                body = ((String) reply).getBytes(StandardCharsets.UTF_8);
            } else {
                body = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
            }
            log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        } catch (Exception e) {
            status = 500;
            body = Json.error(500, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
            log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> 500 " + e);
        }
        send(exchange, status, type, body);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    void log(String message) {
        if (verbose) {
            System.out.println("[slate-server] " + message);
        }
    }

    /** A reply with its own status and type. */
    static class HttpReply {
        final int status;
        final String type;
        final byte[] body;

        HttpReply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Standalone: java -cp gson.jar:classes stubserver.SlateServer [port] [data.json]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File file = args.length > 1 ? new File(args[1]) : findDataFile();
        SlateServer server = new SlateServer(ServerData.load(file)).start(port);
        System.out.println("slate server: " + server.getBaseUrl() + "  (set -Dslate.server.url=" + server.getBaseUrl() + ")");
        Thread.currentThread().join();
    }

    /** For handlers: an empty-success JSON reply {"error":{"no":0,"desc":""}}. */
    static JsonObject ok() {
        return Json.error(0, "");
    }
}
