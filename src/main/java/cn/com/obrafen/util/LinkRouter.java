package cn.com.obrafen.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.com.drararel.model.Entry;
import cn.com.drararel.util.LogUtils;
import android.app.Activity;
import android.text.TextUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.OnlineVideoActivity;
import cn.com.obrafen.model.ArticleItem;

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
        return start(context, intent);
    }

    /** Opens the Green weekly's subscription page (the Green logo, hidden for its members). */
    public static boolean openGreenLink(Context context) {
        return openLink(context, cn.com.obrafen.request.UrlBuilder.getGreenSubscribeUrl(), true, "");
    }

    public static boolean openLink(Context context, String link, boolean share, String title, boolean fromApp) {
        return openLink(context, link, share, title);
    }

    public static boolean openLink(Context context, String link, boolean share, String title, boolean fromApp,
                                   boolean showTitle) {
        return openLink(context, link, share, title, fromApp);
    }

    /**
     * Opens entries (articles, ads) in a screen: the first of screens is started with the entries
     * as the extra "entries". False when no screen is given or it cannot be started.
     */
    public static boolean route(Context context, Entry[] entries, Class<?>... screens) {
        if (context == null || screens == null || screens.length == 0 || screens[0] == null) {
            return false;
        }
        Intent intent = new Intent(context, screens[0]);
        if (entries != null) {
            intent.putExtra("entries", entries);
        }
        return start(context, intent);
    }

    /** Opens the dialer with the number filled in; the user places the call. */
    public static void dialPhone(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        start(context, intent);
    }

    /**
     * Opens an article by id in the article screen (CommonApplication.articleActivityClass), with
     * the extras that screen reads: key_push_article_id, is_fav, and when given
     * key_push_article_cache_key, key_push_article_source and the article itself
     * (key_push_article). False when no article screen is registered or it cannot start.
     */
    public static boolean openArticle(Context context, String articleId, boolean isFav, String cacheKey,
                                      String source, ArticleItem article) {
        Class<?> screen = CommonApplication.articleActivityClass;
        if (context == null || screen == null || articleId == null || articleId.isEmpty()) {
            return false;
        }
        Intent intent = new Intent(context, screen);
        intent.putExtra("key_push_article_id", articleId);
        intent.putExtra("is_fav", isFav);
        if (cacheKey != null && !cacheKey.isEmpty()) {
            intent.putExtra("key_push_article_cache_key", cacheKey);
        }
        if (source != null && !source.isEmpty()) {
            intent.putExtra("key_push_article_source", source);
        }
        if (article != null) {
            intent.putExtra("key_push_article", article);
        }
        return start(context, intent);
    }

    /**
     * Plays a video full screen (OnlineVideoActivity): its url, the article id and title it
     * belongs to, and the column name.
     */
    public static boolean openVideo(Context context, int articleId, String title, String url, String catName) {
        if (context == null || url == null || url.isEmpty()) {
            return false;
        }
        Intent intent = new Intent(context, OnlineVideoActivity.class);
        intent.putExtra("vpath", url);
        intent.putExtra("vArticleId", articleId);
        intent.putExtra("vTitle", title);
        intent.putExtra("tagName", catName);
        return start(context, intent);
    }

    /** True when the article can be read without a membership: it is free, or was bought by itself. */
    public static boolean canReadArticle(ArticleItem item) {
        return item != null && (item.getProperty().getLevel() == 0 || item.getPurchased() == 1);
    }

    /**
     * True when the signed-in user is a member entitled to the full version of the item (e.g. its
     * full audio): a paid item needs the user to hold its read level, a free one any membership.
     * Everyone else gets the preview.
     */
    public static boolean hasVipAccess(Context context, ArticleItem item) {
        if (item == null) {
            return false;
        }
        int level = Math.max(item.getLevel(), item.getProperty() == null ? 0 : item.getProperty().getLevel());
        if (level > 0) {
            return UserUtils.hasReadLevel(context, level);
        }
        return !TextUtils.isEmpty(UserUtils.getReadLevels(context));
    }

    /** Starts intent (in a new task when context is no activity); false when no screen takes it. */
    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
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
}
