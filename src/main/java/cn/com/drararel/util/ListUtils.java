package cn.com.drararel.util;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe checks on lists and maps, and number parsing of server strings.
 */
public class ListUtils {

    public static boolean isNotEmpty(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean containsKey(Map<?, ?> map, Object key) {
        return map != null && map.containsKey(key);
    }

    /** True for a decimal number such as "12", "-3.5" or "+0.25". */
    public static boolean isNumeric(String text) {
        if (text == null) return false;
        return text.trim().matches("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");
    }

    /** The whole number in text, or def when it is not one. */
    public static int parseInt(String text, int def) {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The whole number in text (e.g. seconds of a schedule), or 0 when it is not one. */
    public static long parseLong(String text) {
        try {
            return Long.parseLong(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The number in text, or 0 when it is not a number. */
    public static double toDouble(String text) {
        if (!isNumeric(text)) return 0;
        return Double.parseDouble(text.trim());
    }
}
