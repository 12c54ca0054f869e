// Part of the stand-in for the app's server (see SlateServer): small JSON helpers over Gson.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Json {
    private Json() {
    }

    /**
     * The error block the app's parsers read, under both names they use:
     * {"error":{"no":n,"code":n,"desc":d,"msg":d}}; 0 = done.
     */
    static JsonObject error(int no, String desc) {
        JsonObject o = new JsonObject();
        o.add("error", errorBlock(no, desc));
        return o;
    }

    static JsonObject errorBlock(int no, String desc) {
        JsonObject e = new JsonObject();
        e.addProperty("no", no);
        e.addProperty("code", no);
        e.addProperty("desc", desc);
        e.addProperty("msg", desc);
        return e;
    }

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            put(o, (String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    static void put(JsonObject o, String key, Object value) {
        if (value == null) {
            o.add(key, com.google.gson.JsonNull.INSTANCE);
        } else if (value instanceof JsonElement) {
            o.add(key, (JsonElement) value);
        } else if (value instanceof Number) {
            o.addProperty(key, (Number) value);
        } else if (value instanceof Boolean) {
            o.addProperty(key, (Boolean) value);
        } else {
            o.addProperty(key, String.valueOf(value));
        }
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    static String str(JsonObject o, String key) {
        return str(o, key, "");
    }

    static String str(JsonObject o, String key, String def) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return def;
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int integer(JsonObject o, String key, int def) {
        String s = str(o, key, "");
        try {
            return s.isEmpty() ? def : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static long lng(JsonObject o, String key, long def) {
        String s = str(o, key, "");
        try {
            return s.isEmpty() ? def : (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static JsonArray array(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static JsonObject object(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }
}
