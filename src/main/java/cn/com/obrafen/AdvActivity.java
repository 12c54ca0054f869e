package cn.com.obrafen;

/**
 * State of the splash advertisement: advShowing is true while a page opened from the splash ad
 * is shown, so that leaving that page goes on to the splash flow instead of back.
 */
public class AdvActivity {
    public static boolean advShowing;
}
