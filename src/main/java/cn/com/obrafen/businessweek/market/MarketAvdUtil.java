package cn.com.obrafen.businessweek.market;

import android.content.Context;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.LinkRouter;
import cn.com.drararel.model.Entry;

public class MarketAvdUtil {
    public static void marketAvClick(Context context, String link) {
        // Links with the "slate:" scheme go to the slate handler. It gets a one-element array
        // holding a blank ArticleItem, so the call always has an entry to work with.
        if (link.startsWith("slate:")) {
            LinkRouter.openLink(context, link, new Entry[]{new ArticleItem()}, null);
        } else {
            LinkRouter.openLink(context, "slate://web/"
                    + link, true, "", true);
        }
    }

}
