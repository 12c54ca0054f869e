/*
 * Picks ads from the app-wide ad list and turns them into article items for article lists and
 * pages. loadInCatAdvs groups in-category ads by position id into advItemsByPos, and
 * loadBetweenArticleAdvs collects between-article ads into advItems. Subclasses set the sort
 * levels, sectionId and minSortLevel and then call the build methods. Those methods keep ads that
 * match a level and convert them to ArticleItems; the two position builders also record impression
 * urls for every position except "1". resetLevels restores the levels and clears impressionUrls
 * but keeps the loaded ads, so each later load adds to what is already held.
 */
package cn.com.obrafen.request;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.model.AdvList;
import cn.com.obrafen.model.AdvList.AdvItem;
import cn.com.obrafen.model.AppValue;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.AdvHelper;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文章广告基类
 *
 */
@SuppressLint("UseSparseArrays")
public abstract class AdvArticleBase extends BaseRequest {

    /**
     * 默认level值 直接匹配此level值
     */
    protected int defaultSortLevel = 0;
    /**
     * 广告位2直接匹配此值
     */
    protected int sortLevelTwo = 0;
    /**
     * 广告位3直接匹配此值
     */
    protected int sortLevelThree = 0;

    /**
     * 所属section id
     */
    protected int sectionId = -1;

    /**
     * minSortLevel is the lower bound for buildMinLevelArticles and the exact level for
     * buildExactLevelArticles; both apply it to advItems.
     */
    protected int minSortLevel = 0;
    /**
     * adhub 广告位置
     */
    protected int adhubPosition;

    /**
     * 广告曝光监测地址
     */
    protected List<String> impressionUrls = new ArrayList<String>();

    /**
     * 按广告位分组的广告
     */
    protected Map<String, List<AdvItem>> advItemsByPos = new HashMap<String, List<AdvItem>>();

    /**
     * 获取当前贴片广告
     */
    protected List<AdvItem> advItems = new ArrayList<AdvItem>();

    /**
     * Returns true only when tag appears in tags with no letter or digit directly before or after
     * it. For example, tags "stock,fund" with tag "fund" matches at index 6: a comma comes before
     * it and the string ends after it. Tag "stock" in "stocks" fails, because 's' follows the
     * match and no later occurrence exists.
     */
    public static boolean containsWholeTag(String tags, String tag) {
        int from = 0;
        int idx;
        while ((idx = tags.indexOf(tag, from)) != -1) {
            int end = idx + tag.length();
            boolean startOk = idx == 0 || !Character.isLetterOrDigit(tags.charAt(idx - 1));
            boolean endOk = end == tags.length() || !Character.isLetterOrDigit(tags.charAt(end));
            if (startOk && endOk) {
                return true;
            }
            // The search restarts one character after the rejected hit, so overlapping later
            // occurrences are still checked.
            from = idx + 1;
        }
        return false;
    }

    private void addImpressionUrl(AdvItem item) {
        // 记录曝光监测
        impressionUrls.add(item.getTracker().getImpressionUrl());
    }

    /**
     * 获取固定广告位的广告
     *
     * @return
     */
    protected List<ArticleItem> buildLevelArticles(String position) {
        // Positions "2" and "3" have their own levels, and every other position id uses
        // defaultSortLevel.
        int sort = defaultSortLevel;
        if (position.equals("2")) {
            sort = sortLevelTwo;
        } else if (position.equals("3")) {
            sort = sortLevelThree;
        }
        List<ArticleItem> articleList = new ArrayList<ArticleItem>();
        if (!advItemsByPos.containsKey(position)) {
            return articleList;
        }
        List<AdvItem> itemList = advItemsByPos.get(position);
        for (AdvItem item : itemList) {
            String mSort = item.getSort();
            // Position "3" ads are kept only when they belong to the current sectionId.
            if (position.equals("3")
                    && item.getSection() != sectionId) {
                continue;
            }
            // Sorts containing * are skipped here; only buildWildcardArticles handles them.
            if (mSort.contains("*")) {
                continue;
            }
            // An unparsable sort becomes -1. With sort 1, an ad with "1" is inserted at the front
            // and one with "4" is appended, while "0" or -1 is dropped. Because each equal-level
            // ad goes to index 0, equal-level ads end up in reverse of their stored order.
            int advSort = ListUtils.parseInt(mSort, -1);
            if (advSort == sort) {
                // 相同排序级别文章靠前放
                articleList.add(0, item.convertToArticleItem());
                // 记录曝光监测，广告位1不记录
                if (!position.equals("1"))
                    addImpressionUrl(item);
            }
            if (advSort > sort) {
                articleList.add(item.convertToArticleItem());
                if (!position.equals("1"))
                    addImpressionUrl(item);
            }
        }

        LogUtils.log("AdvArticleBase", "list" + articleList.toString());
        return articleList;
    }

    /**
     * 获取所有广告位的广告，包括自定义广告位
     *
     * @return
     */
    protected List<ArticleItem> buildWildcardArticles(String position) {
        int sort = defaultSortLevel;
        if (position.equals("2")) {
            sort = sortLevelTwo;
        } else if (position.equals("3")) {
            sort = sortLevelThree;
        }
        List<ArticleItem> articleList = new ArrayList<ArticleItem>();
        if (!advItemsByPos.containsKey(position)) {
            return articleList;
        }
        List<AdvItem> itemList = advItemsByPos.get(position);
        for (AdvItem item : itemList) {
            String mSort = item.getSort();
            if (position.equals("3") && item.getSection() != sectionId) {
                continue;
            }
            if (mSort.contains("*")) {
                // A wildcard sort is appended when AdvHelper accepts it for the current level. A
                // numeric sort counts only on an exact match; unlike buildLevelArticles, higher
                // levels are not appended.
                boolean can = AdvHelper.matchesPositionRule(mSort, sort);
                if (can) {
                    articleList.add(item.convertToArticleItem());
                    // 广告位1不记录
                    if (!position.equals("1"))
                        addImpressionUrl(item);

                }
            } else {
                int advSort = ListUtils.parseInt(mSort, -1);
                if (advSort == sort) {
                    // 相同排序级别文章靠前放
                    articleList.add(0, item.convertToArticleItem());
                    if (!position.equals("1"))
                        addImpressionUrl(item);

                }
            }

        }

        LogUtils.log("AdvArticleBase", "list" + articleList.toString());
        return articleList;
    }

    /**
     * 文章页底部广告 不是具体的position 默认大于 指定level的都加进去
     *
     * @return
     */
    protected List<ArticleItem> buildMinLevelArticles() {
        List<ArticleItem> articleList = new ArrayList<ArticleItem>();
        // advItems is filled only by loadBetweenArticleAdvs, so this returns empty until that
        // method has run.
        if (advItems.isEmpty()) {
            return articleList;
        }
        for (AdvItem item : advItems) {
            String sort = item.getSort();
            if (sort.contains("*")) {
                continue;
            }
            // An unparsable sort gives -1, which is below the reset minSortLevel of 0, so it is
            // dropped. Each kept ad can add several items through convertToArticleItemList, and no
            // impression url is recorded here.
            int advSort = ListUtils.parseInt(sort, -1);
            if (advSort >= minSortLevel) {// 如果大于等于设置的level
                articleList.addAll(item.convertToArticleItemList());

            }
        }
        LogUtils.log("AdvArticleBase", "list" + articleList.toString());
        return articleList;
    }

    /**
     * 文章页底部广告 不是具体的position 只选取匹配level的加进去
     *
     * @return
     */
    protected List<ArticleItem> buildExactLevelArticles() {
        List<ArticleItem> articleList = new ArrayList<ArticleItem>();
        if (advItems.isEmpty()) {
            return articleList;
        }
        for (AdvItem item : advItems) {
            String sort = item.getSort();

            if (sort.contains("*")) {
                // A wildcard sort is tested against minSortLevel through AdvHelper, while a
                // numeric sort must equal it exactly.
                boolean can = AdvHelper.matchesPositionRule(sort, minSortLevel);
                if (can) {
                    articleList.addAll(item.convertToArticleItemList());
                }
            } else {
                int advSort = ListUtils.parseInt(sort, -1);
                if (advSort == minSortLevel) {// 如果等于设置的level
                    articleList.addAll(item.convertToArticleItemList());

                }
            }

        }
        LogUtils.log("AdvArticleBase", "list" + articleList.toString());
        return articleList;
    }

    /**
     * 从全局广告获取对应的广告数据
     *
     * @param counterName
     * @param type
     */
    protected void loadInCatAdvs(String counterName, int type) {
        // If no global ad list is loaded, advItemsByPos and adhubPosition stay as they were.
        if (CommonApplication.advList == null) {
            return;
        }
        Map<Integer, List<AdvItem>> advs = CommonApplication.advList.getAdvMap();

        // adhubPosition comes from the first item under key 15. It is set even when there are no
        // in-category ads.
        if (advs.containsKey(15)) {
            // adhub
            List<AdvItem> items = advs.get(15);
            if (ListUtils.isNotEmpty(items)) {
                adhubPosition = items.get(0).getAdhub_position();
            }
        }

        if (!ListUtils.containsKey(advs, AdvList.IN_CAT)) {
            return;
        }
        List<AdvItem> advItems = advs.get(AdvList.IN_CAT);
        if (!ListUtils.isNotEmpty(advItems)) {
            return;
        }
        for (AdvItem each : advItems) {
            if (each == null) {
                continue;
            }
            // Ads that AdvHelper does not match for this type and counterName are skipped.
            if (!AdvHelper.isAdvMatched(type, each, counterName)) {
                continue;
            }

            String level = each.getSort();
            if (TextUtils.isEmpty(level)) {
                continue;
            }
            // A sort without * must parse to a number other than -1, so both "abc" and "-1" are
            // dropped. Any sort containing * is kept for later wildcard matching.
            if (!level.contains("*")
                    && ListUtils.parseInt(level, -1) == -1) {
                continue;
            }

            // Ads with no target tag go to every user. Tagged ads are kept only when
            // AppValue.advTagList holds the tag as a whole token, as tested by containsWholeTag.
            String tag = each.getTargetTag();
            String usertags = AppValue.advTagList;
            if (TextUtils.isEmpty(tag)) {
                String position = each.getPosId();

                // The list for a position is created on first use, and ads keep their order from
                // the global list.
                if (!this.advItemsByPos.containsKey(position)) {
                    this.advItemsByPos.put(position, new ArrayList<AdvItem>());
                }
                this.advItemsByPos.get(position).add(each);

            } else if (!TextUtils.isEmpty(tag)
                    && !TextUtils.isEmpty(usertags) && containsWholeTag(usertags, tag)) {
                String position = each.getPosId();
                if (!this.advItemsByPos.containsKey(position)) {
                    this.advItemsByPos.put(position, new ArrayList<AdvItem>());
                }
                this.advItemsByPos.get(position).add(each);

            }
        }
    }

    /**
     * 获取贴片广告
     */
    protected void loadBetweenArticleAdvs(String aliasName, int type) {
        if (CommonApplication.advList == null) {
            return;
        }
        Map<Integer, List<AdvItem>> advs = CommonApplication.advList.getAdvMap();

        if (!ListUtils.containsKey(advs, AdvList.BETWEEN_ARTICLE)) {
            return;
        }
        // This local advItems hides the field, which is why the field is written as this.advItems
        // below.
        List<AdvItem> advItems = advs.get(AdvList.BETWEEN_ARTICLE);
        if (!ListUtils.isNotEmpty(advItems)) {
            return;
        }
        for (AdvItem each : advItems) {
            if (each == null) {
                continue;
            }
            if (!AdvHelper.isAdvMatched(type, each, aliasName)) {
                continue;
            }

            String level = each.getSort();
            if (TextUtils.isEmpty(level)) {
                continue;
            }
            if (!level.contains("*")
                    && ListUtils.parseInt(level, -1) == -1) {
                continue;
            }

            // Ads are appended on every call. resetLevels does not clear this list.
            this.advItems.add(each);
        }
    }

    /**
     * 重置广告排序级别以及所有过滤条件
     */
    protected void resetLevels() {
        // After a reset, defaultSortLevel and sortLevelTwo are 1, although their field
        // initializers are 0. sortLevelThree becomes 0 and sectionId -1, which matches no real
        // section.
        defaultSortLevel = 1;
        sortLevelTwo = 1;
        sortLevelThree = 0;
        sectionId = -1;
        minSortLevel = 0;

        // Only impressionUrls is cleared; advItemsByPos, advItems and adhubPosition keep their
        // contents.
        impressionUrls.clear();
    }

}
