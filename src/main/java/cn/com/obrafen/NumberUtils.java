package cn.com.obrafen;

/**
 * Safe parsing of numbers sent as text.
 */
public class NumberUtils {

    /** The integer in text (spaces ignored), or 0 when there is none. */
    public static int parseInt(String text) {
        if (text == null) return 0;
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
