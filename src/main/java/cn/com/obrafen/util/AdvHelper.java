/*
 * Holds ad rules and reporting helpers. Impression and click tracking URLs from an article's
 * platform monitoring list are sent through the shared HTTP request controller. isAdvMatched
 * decides whether an ad shows at a list position or in a column. Visibility first checks the ad
 * type, an empty rule and the ad's start and end times, then applies either a position rule
 * containing * or a value list of columns. getColumnIndex maps a column's tag name to its place in
 * the default top-level column list.
 */
package cn.com.obrafen.util;

import android.text.TextUtils;

import cn.com.obrafen.model.AdvList;
import cn.com.obrafen.model.AppValue;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.TagInfoList;
import cn.com.drararel.http.HttpRequestController;
import cn.com.drararel.util.ListUtils;

import java.util.List;

public class AdvHelper {
    public static void reportImpression(ArticleItem articleItem) {
        reportPlatformUrls(articleItem, false);
    }
    public static void reportClick(ArticleItem articleItem) {
        reportPlatformUrls(articleItem, true);
    }

    /**
     * Each non-null monitoring item gives its click URL or its impression URL; reportUrl skips
     * empty URLs.
     */
    private static void reportPlatformUrls(ArticleItem articleItem, boolean isClick) {
        if (articleItem != null && ListUtils.isNotEmpty(articleItem.getPlatformMonitoring())) {
            for (int i = 0; i < articleItem.getPlatformMonitoring().size(); i++) {
                AdvList.PlatformItem item = (AdvList.PlatformItem) articleItem.getPlatformMonitoring().get(i);
                if (item != null)
                    reportUrl(isClick ? item.getClickUrl() : item.getImpressionUrl());
            }
        }
    }
    private static void reportUrl(String url) {
        if (TextUtils.isEmpty(url))
            return;
        HttpRequestController.getInstance().requestUrl(url);
    }

    public static void reportUrlWithAgent(String url, String userAgent) {
        HttpRequestController.getInstance().requestUrlWithUserAgent(url, userAgent);
    }

    public static void trackUrl(String url) {
        HttpRequestController.getInstance().requestUrl(url);
    }
    public static void trackUrlWithAgent(String url, String userAgent) {
        HttpRequestController.getInstance().requestUrlWithUserAgent(url, userAgent);
    }

    /**
     * Times are compared in seconds since the epoch and both bounds count as inside, so with start
     * 100, end 200 and now 200 the ad is not outside.
     */
    public static boolean isOutsideSchedule(String start, String end) {
        long currentMillis = System.currentTimeMillis() / 1000;
        return currentMillis < ListUtils.parseLong(start) || currentMillis > ListUtils.parseLong(end);
    }

    /**
     * A rule containing - or , is a comma list, negated when it starts with -: rule -3,5 rejects
     * column 3 and accepts 7, while 3,5 accepts 5. Any other rule must equal the value exactly.
     */
    public static boolean matchesValueList(String rule, String currentValue) {
        if (rule.contains("-") || rule.contains(",")) {
            boolean isNegative = rule.startsWith("-");
            String content = isNegative ? rule.substring(1) : rule;
            String[] values = content.split(",");
            boolean found = false;
            for (String s : values) {
                if (currentValue.equals(s)) {
                    found = true;
                    break;
                }
            }
            return isNegative ? !found : found;
        } else {
            return currentValue.equals(rule);
        }
    }
    public static boolean matchesPositionRule(String rule, int pos) {
        if (rule.equals("*")) {
            return true;
        }

        String[] parts = rule.split("/");
        if (parts.length == 2) {
            int cycle = ListUtils.parseInt(parts[1], -1);
            if (cycle != -1) {
                return pos % cycle == 0;
            }
        }
        return false;
    }

    public static boolean isAdvMatched(int position,
                                       AdvList.AdvItem item, String column) {
        return isAdvVisible(item, item.getTagname(), position, column);
    }

    /**
     * An ad of the between-categories type is hidden at position -1; after the empty-rule and
     * schedule checks, a * in the rule picks the position check, otherwise the column check.
     */
    private static boolean isAdvVisible(AdvList.AdvItem item,
                                        String targetRule, int pos, String column) {
        int tp_b_cat = AdvList.BETWEEN_CAT;
        if (item.getAdvType() == tp_b_cat && pos == -1) {
            return false;
        } else if (TextUtils.isEmpty(targetRule) || isOutsideSchedule(item.getStartTime(), item.getEndTime()) || TextUtils.isEmpty(targetRule)) {
            return false;
        }

        if (targetRule.contains("*")) {
            return matchesPositionRule(targetRule, pos);
        } else {
            return matchesValueList(targetRule, column);
        }
    }
    /**
     * Returns -1 when the top-level list is empty or no tag name equals the id.
     */
    public static int getColumnIndex(String columnId) {
        List<TagInfoList.TagInfo> columnList = AppValue.defaultColumnList
                .getTopLevelList();
        if (!ListUtils.isNotEmpty(columnList)) {
            return -1;
        } else {
            for (int i = 0; i < columnList.size(); i++) {
                String columnIdTemp = columnList.get(i).getTagName();
                if (TextUtils.equals(columnId, columnIdTemp)) {
                    return i ;
                }
            }
        }
        return -1;
    }
}
