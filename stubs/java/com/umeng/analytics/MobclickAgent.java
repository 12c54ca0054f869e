// Stand-in for the Umeng analytics SDK (com.umeng.analytics), which no public registry serves.
package com.umeng.analytics;

import android.content.Context;

/**
 * Page sessions of Umeng analytics. The stand-in counts the screens that are in front and sends
 * nothing.
 */
public class MobclickAgent {
    private static int resumedPages;

    /** A screen came to the front. */
    public static synchronized void onResume(Context context) {
        resumedPages++;
    }

    /** A screen left the front. */
    public static synchronized void onPause(Context context) {
        if (resumedPages > 0) {
            resumedPages--;
        }
    }

    /** A custom event with its attributes; the stand-in sends nothing. */
    public static void onEventObject(Context context, String eventId, java.util.Map<String, Object> attributes) {
    }
}
