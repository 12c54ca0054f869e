// Part of the stand-in for the app's server (see SlateServer): one HTTP request, read into its
// query values, form or multipart fields, uploaded files and JSON body.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** A request as the handlers see it. */
public class Request {
    final String method;
    final String path;
    final Map<String, String> query = new LinkedHashMap<String, String>();
    /** Fields of a form (urlencoded) or multipart body. */
    final Map<String, String> fields = new LinkedHashMap<String, String>();
    /** Files of a multipart body, by part name. */
    final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    final Map<String, String> fileNames = new LinkedHashMap<String, String>();
    final Map<String, String> headers = new LinkedHashMap<String, String>();
    /** The raw body text. */
    final String body;
    /** The body as a JSON object when it is one, else null. */
    final JsonObject json;
    final String remoteAddress;
    final SlateServer server;

    private Request(String method, String path, String body, JsonObject json, String remoteAddress, SlateServer server) {
        this.method = method;
        this.path = path;
        this.body = body;
        this.json = json;
        this.remoteAddress = remoteAddress;
        this.server = server;
    }

    static Request read(HttpExchange exchange, SlateServer server) throws IOException {
        byte[] raw = readAll(exchange.getRequestBody());
        String text = new String(raw, StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        JsonObject json = null;
        Map<String, String> fields = new LinkedHashMap<String, String>();
        Request request;
        if (type.startsWith("multipart/form-data")) {
            request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(), "", null,
                    exchange.getRemoteAddress().getAddress().getHostAddress(), server);
            Multipart.parse(raw, type, request.fields, request.files, request.fileNames);
        } else {
            String trimmed = text.trim();
            if (trimmed.startsWith("{")) {
                json = parseObject(trimmed);
            } else if (type.startsWith("application/x-www-form-urlencoded") && !trimmed.isEmpty()) {
                parsePairs(text, fields);
            }
            request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(), text, json,
                    exchange.getRemoteAddress().getAddress().getHostAddress(), server);
            request.fields.putAll(fields);
        }
        parsePairs(exchange.getRequestURI().getRawQuery(), request.query);
        for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) request.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        return request;
    }

    static JsonObject parseObject(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static void parsePairs(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Values given as path segments after the route: "k1/v1/k2/v2"; an odd first segment is "id". */
    void addPathValues(String rest) {
        String[] parts = rest.split("/");
        int i = 0;
        if (parts.length % 2 == 1) {
            query.put("id", decode(parts[0]));
            i = 1;
        }
        for (; i + 1 < parts.length; i += 2) {
            String k = decode(parts[i]);
            if (!query.containsKey(k)) query.put(k, decode(parts[i + 1]));
        }
    }

    /** A query value, or "" when absent. */
    String q(String name) {
        String v = query.get(name);
        return v == null ? "" : v;
    }

    /** A value from the JSON body, the form fields, or the query, in that order; "" when absent. */
    String param(String name) {
        if (json != null && json.has(name) && !json.get(name).isJsonNull()) {
            JsonElement e = json.get(name);
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        String v = fields.get(name);
        if (v != null) return v;
        return q(name);
    }

    /** The JSON object held in form/multipart field "data" (the app's usual envelope), or the JSON body. */
    JsonObject dataJson() {
        String data = fields.get("data");
        if (data != null) {
            JsonObject o = parseObject(data.trim());
            if (o != null) return o;
        }
        return json != null ? json : new JsonObject();
    }

    int intParam(String name, int def) {
        String v = param(name);
        try {
            return v.isEmpty() ? def : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    String header(String name) {
        String v = headers.get(name.toLowerCase());
        return v == null ? "" : v;
    }
}
