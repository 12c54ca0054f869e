package cn.com.obrafen.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.com.drararel.model.Entry;
import cn.com.drararel.util.LogUtils;

/**
 * Opens the app's links: web addresses, and slate links of the form slate://web/&lt;address&gt;.
 */
public class LinkRouter {
    public static final String SLATE_WEB = "slate://web/";

    /** Opens a link that an entry (article, ad) carries; false when no screen takes it. */
    public static boolean openLink(Context context, String link, Entry[] entries, View view) {
        return openLink(context, link, false, "");
    }

    public static boolean openLink(Context context, String link, boolean share, String title) {
        if (link == null || link.isEmpty()) {
            return false;
        }
        String url = link.startsWith(SLATE_WEB) ? link.substring(SLATE_WEB.length()) : link;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            LogUtils.log("LinkRouter", "no screen for " + link);
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtils.logException(e);
            return false;
        }
    }

    public static boolean openLink(Context context, String link, boolean share, String title, boolean fromApp) {
        return openLink(context, link, share, title);
    }
}
