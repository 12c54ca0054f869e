package cn.com.obrafen.util;

import android.content.Context;
import android.text.TextUtils;

import cn.com.drararel.SlateApplication;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.db.cache.CacheManager;
import cn.com.obrafen.model.AppValue;
import cn.com.obrafen.model.SubscribeOrderList;
import cn.com.obrafen.model.TagInfoList;
import cn.com.obrafen.model.TagInfoList.TagInfo;
import cn.com.obrafen.request.SubscribeOrderRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the columns the home page shows (AppValue.ensubscriptColumnList) from the server's
 * column tree (AppValue.defaultColumnList) and the user's subscription: the kept order list of
 * the user (SubscribeOrderRequest) when there is one, otherwise the server's subscribe flags.
 * Fixed columns are always in; without subscription (the app or the server has none) every
 * column is. Top-level columns come in the user's order, each followed by its
 * shown children; the user's own (not fixed) top-level columns also form bookColumnList.
 */
public class ColumnRefresher {

    public static void refresh(Context context) {
        List<TagInfo> all = AppValue.defaultColumnList.getList();
        SubscribeOrderList order = loadOrder(context);
        if (order != null && !order.getColumnList().isEmpty()) {
            // The kept subscription decides; a column that is not in it is not subscribed.
            for (TagInfo info : all) {
                info.setHasSubscribe(inOrder(order, info.getTagName()) >= 0 ? 1 : 0);
            }
        }
        boolean subscribing = (order != null && !order.getColumnList().isEmpty())
                || (AppValue.appInfo.getHaveSubscribe() == 1
                && SlateApplication.settings.getHasSubscribe() == 1);
        List<TagInfo> tops = new ArrayList<TagInfo>();
        for (TagInfo info : all) {
            if (info.getTagLevel() == 1 && isShown(info, subscribing)) {
                tops.add(info);
            }
        }
        if (order != null && !order.getColumnList().isEmpty()) {
            sortByOrder(tops, order);
        }
        TagInfoList shown = new TagInfoList();
        TagInfoList booked = new TagInfoList();
        for (TagInfo top : tops) {
            shown.getList().add(top);
            if (top.getIsFix() != 1) {
                booked.getList().add(top);
            }
            for (TagInfo child : all) {
                if (TextUtils.equals(child.getParentTagName(), top.getTagName()) && isShown(child, subscribing)) {
                    shown.getList().add(child);
                }
            }
        }
        AppValue.ensubscriptColumnList = shown;
        AppValue.bookColumnList = booked;
    }

    /** Columns meant to show as a column: all of them, or with subscription the fixed and subscribed. */
    private static boolean isShown(TagInfo info, boolean subscribing) {
        if (info.getColumnProperty().getNoColumn() == 1) {
            return false;
        }
        return !subscribing || info.getIsFix() == 1 || info.getHasSubscribe() == 1;
    }

    private static SubscribeOrderList loadOrder(Context context) {
        String uid = UserUtils.getUid(context);
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        cn.com.drararel.model.Entry entry = CacheManager.getInstance(context)
                .load(new SubscribeOrderRequest(uid, UserUtils.getUserToken(context)), uid);
        return entry instanceof SubscribeOrderList ? (SubscribeOrderList) entry : null;
    }

    private static int inOrder(SubscribeOrderList order, String tagName) {
        List<SubscribeOrderList.SubscribeColumn> columns = order.getColumnList();
        for (int i = 0; i < columns.size(); i++) {
            if (TextUtils.equals(columns.get(i).getName(), tagName) && columns.get(i).getIsDelete() == 0) {
                return i;
            }
        }
        return -1;
    }

    /** Fixed columns keep their place at the front; the others follow the order list. */
    private static void sortByOrder(List<TagInfo> tops, final SubscribeOrderList order) {
        java.util.Collections.sort(tops, new java.util.Comparator<TagInfo>() {
            @Override
            public int compare(TagInfo a, TagInfo b) {
                return rank(a) - rank(b);
            }

            private int rank(TagInfo info) {
                if (info.getIsFix() == 1) {
                    return -1;
                }
                int i = inOrder(order, info.getTagName());
                return i < 0 ? Integer.MAX_VALUE / 2 : i;
            }
        });
    }
}
