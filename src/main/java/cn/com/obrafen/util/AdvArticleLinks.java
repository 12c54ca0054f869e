package cn.com.obrafen.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.CommonArticleActivity;
import cn.com.obrafen.model.AdvList;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdvArticleLinks {
    public static final String GOTO_ADV_ARTICLE = "goto_adv_article";
    /**
     * Does nothing unless the list has at least three parts and starts with the marker; an ad
     * missing from the ad list leaves only the marker, so the click is ignored.
     */
    public static void openAdvLink(Context context, String url, Entry[] params, View clickView, Class<?>... cls) {
        List<String> args = buildAdvLinkParts(url);
        if (ListUtils.isNotEmpty(args) && args.size() > 1) {
            boolean isGotoAdvArticle = args.get(0).equals(GOTO_ADV_ARTICLE);
            if (isGotoAdvArticle && args.size() >= 3) {
                openAdvArticle(context, args, params, clickView, cls);
            }
        }
    }
    private static void openAdvArticle(Context context, List<String> urlParts,
                                       Entry[] originalParams, View clickView, Class<?>... cls) {
        // The second part (the tag name) and the third part parsed as an int, or -1 if it is not
        // numeric, go into the params; the other values are fixed.
        ArticleLinkOpener.ArticleParams params = new ArticleLinkOpener.ArticleParams(-1, urlParts.get(1), "",
                ListUtils.parseInt(urlParts.get(2), -1), CommonArticleActivity.ListType.Default);
        ArticleLinkOpener.ArticleParams uid = null;
        // Only the entry at index 1 of the caller's params is read, and it is cast to article
        // params carrying a uid.
        if (originalParams.length > 1) {
            uid = (ArticleLinkOpener.ArticleParams) originalParams[1];
        }
        if (uid != null) {
            params.setUid(uid.getUid());
        }
        ArticleLinkOpener.open(context, params);
    }

    /**
     * Walks every list in the ad map and returns the first item with this id, or null when none
     * matches.
     */
    private static AdvList.AdvItem findAdvById(int advId) {
        Map<Integer, List<AdvList.AdvItem>> advMap = CommonApplication.advList.getAdvMap();
        for (Integer key : advMap.keySet()) {
            List<AdvList.AdvItem> advItems = advMap.get(key);
            for (int i = 0; i < advItems.size(); i++) {
                AdvList.AdvItem item = advItems.get(i);
                if (item.getAdvId() == advId) {
                    return item;
                }
            }
        }
        return null;
    }
    private static void parseAdvLink(String url, String[] parts, ArrayList<String> result) {
        if (parts.length > 1) {
            String[] subParts = parts[1].split("/");
            if (subParts.length == 1) {
                if (CommonApplication.advList == null) return;
                result.add(GOTO_ADV_ARTICLE);
                int advId = ListUtils.parseInt(subParts[0], 0);
                AdvList.AdvItem item = findAdvById(advId);
                if (item == null) {
                    return;
                }
                String column = item.getTagname();
                result.add(column);
                result.add(subParts[0]);
            }
        }
    }

    private static ArrayList<String> buildAdvLinkParts(String url) {
        ArrayList<String> urlParts = new ArrayList<>();
        if (TextUtils.isEmpty(url))
            return urlParts;
        if (url.startsWith("slate://adv/")) {
            parseAdvLink(url, url.split("slate://adv/"), urlParts);
        }
        return urlParts;
    }
}
