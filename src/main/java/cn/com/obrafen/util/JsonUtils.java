/*
 * Converts between JSON text and objects with Gson, making a new Gson on each call; fromJsonToMap
 * wraps the parsed object in a StringMap, and toJson3 serializes a StringMap's backing map back to
 * JSON.
 */
package cn.com.obrafen.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.utils.StringMap;

import java.lang.reflect.Type;
import java.util.Map;

public final class JsonUtils {

    private JsonUtils() {
    }


    /**
     * 将json转为map
     */
    public static StringMap fromJsonToMap(String jsonString) {
        // The anonymous TypeToken subclass keeps the generic Map type at runtime, which Gson needs
        // to parse into a map.
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        Gson gson = new Gson();
        Map<String, Object> map = gson.fromJson(jsonString, type);
        return new StringMap(map);
    }

    public static <T> T fromJson2(String jsonString, Class<T> type) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, type);
    }


    /**
     * 将map转为json
     */
    public static String toJson3(StringMap map) {
        Gson gson = new Gson();
        return gson.toJson(map.map());
    }
}
