/*
 * Static helpers that turn the app-wide ad configuration in CommonApplication.advList, a map from
 * integer slot keys to ad entries, into displayable items and merge them into content lists. The
 * slot getters read one key each and take only the first source of each ad, with the sourceListV
 * entry overriding the sourceList one, to build ArticleItem or PDFItem objects. The insert methods
 * sort the ads by their numeric sort field and splice them into a copy of the content list at
 * positions derived from that field. onAdvClick routes a tapped ad link through LinkRouter. The
 * class keeps no state of its own; when advList has not been set, the slot getters return an empty
 * list or null.
 */
package cn.com.obrafen.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.NumberUtils;
import cn.com.obrafen.util.LinkRouter;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.model.Entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdvUtils {
    /**
     * 获取指定类型的广告插入项
     */
    public static List<ArticleItem> getRecommendAdvItem(int key) {
        // The result is created up front and returned even when the config, the key or its ad list
        // is missing, so callers get an empty list, never null.
        List<ArticleItem> mAdvList = new ArrayList<ArticleItem>();
        AdvList advList = CommonApplication.advList;
        if (advList != null) {
            if (ListUtils.containsKey(advList.getAdvMap(), key)) {
                List<AdvList.AdvItem> arr = advList.getAdvMap().get(key);
                if (ListUtils.isNotEmpty(arr)) {
                    for (int i = 0; i < arr.size(); i++) {
                        AdvList.AdvItem item = arr.get(i);
                        // Defaults used when an ad has no sources; an ad that ends with an empty
                        // picUrl is skipped below.
                        String picUrl = "";
                        String slateLink = "";
                        String videoLink = "";
                        String sort = "";
                        String title = "";
                        String desc = "";
                        int width = 0;
                        int height = 0;

                        // Only index 0 of each source list is read; width, height, title and desc
                        // come only from sourceList, so an ad with just sourceListV keeps width
                        // and height 0 and empty title and desc.
                        if (ListUtils.isNotEmpty(item.getSourceList())) {
                            picUrl = item.getSourceList().get(0).getUrl();
                            slateLink = item.getSourceList().get(0).getLink();
                            videoLink = item.getSourceList().get(0).getVideolink();
                            width = item.getSourceList().get(0).getWidth();
                            height = item.getSourceList().get(0).getHeight();
                            sort = item.getSort();
                            title = item.getSourceList().get(0).getTitle();
                            desc = item.getSourceList().get(0).getDesc();
                        }
                        //横竖屏
                        if (ListUtils.isNotEmpty(item.getSourceListV())) {
                            picUrl = item.getSourceListV().get(0).getUrl();
                            slateLink = item.getSourceListV().get(0).getLink();
                            videoLink = item.getSourceListV().get(0).getVideolink();
                            if (ListUtils.isNotEmpty(item.getSourceList())) {
                                title = item.getSourceList().get(0).getTitle();
                                desc = item.getSourceList().get(0).getDesc();
                            }
                            sort = item.getSort();
                        }
                        // An ad without a picture URL produces no item.
                        if (TextUtils.isEmpty(picUrl)) {
                            continue;
                        }
                        ArticleItem mIndexAdvItem = new ArticleItem();
                        mIndexAdvItem.setSlateLink(slateLink);
                        mIndexAdvItem.setPlatformMonitoring(item.getPlatformMonitoring());
                        List<ArticleItem.Picture> bannerList = new ArrayList<>();
                        ArticleItem.Picture bp = new ArticleItem.Picture();
                        bp.setUrl(picUrl);
                        bannerList.add(bp);
                        mIndexAdvItem.setWidth(width);
                        mIndexAdvItem.setHeight(height);
                        mIndexAdvItem.setPicList(bannerList);
                        mIndexAdvItem.setSourceFromTag("bannerAvd");
                        mIndexAdvItem.setSort(sort);
                        mIndexAdvItem.setVideoLink(videoLink);
                        mIndexAdvItem.setBannerVideoUrl(videoLink);

                        // An AdvSource holding the url, video link and link is attached only for
                        // ads with a video link; image-only ads leave it unset.
                        if (!TextUtils.isEmpty(videoLink)) {
                            AdvList.AdvSource source = new AdvList.AdvSource();
                            source.setUrl(picUrl);
                            source.setVideolink(videoLink);
                            source.setLink(slateLink);
                            mIndexAdvItem.setAdvSource(source);
                        }
                        mIndexAdvItem.setTagName(item.getTagname());
                        // advid
                        mIndexAdvItem.setAdvId(item.getAdvId());
                        mIndexAdvItem.setDesc(desc);
                        mIndexAdvItem.setTitle(title);
                        mAdvList.add(mIndexAdvItem);

                    }
                }
            }
        }

        return mAdvList;
    }

    public static void onAdvClick(Context context, String url) {
        if (url.startsWith("slate://")) {
            LinkRouter.openLink(context, url, new Entry[]{new ArticleItem()}, null);
        } else {
            LinkRouter.openLink(context, "slate://web/" + url, true, "", true);
        }
    }

    /**
     * 插入广告条
     */
    public static List<ArticleItem> insertAndSortAditems(List<ArticleItem> data,
                                                         List<ArticleItem> ads) {
        // Sorts ads ascending by sort in place, so the caller's list is reordered, then splices
        // them into a new copy of data at index sort-1, clamped to 0. Because they are inserted in
        // ascending order, each sort value is a 1-based position in the final list. Example: data
        // [A,B,C] with ads sorted 1, 3, 9 gives [X1,A,B,C], then [X1,A,X3,B,C], and X9, whose
        // index 8 exceeds the original size 3, is held back and appended: [X1,A,X3,B,C,X9]. Null
        // or empty ads return data itself, not a copy.
        if (null != ads && ads.size() != 0) {
            List<ArticleItem> sortList = new ArrayList<>();
            List<ArticleItem> emptyList = new ArrayList<>();
            sortDatas(ads);
            sortList.addAll(data);
            // Bound fixed at the original data size; since the list only grows, any position up to
            // it is a valid index for add(int, E).
            int sortListLength = sortList.size();
            int listLength = ads.size();
            for (int i = 0; i < listLength; i++) {
                ArticleItem adsItem = ads.get(i);
                // Ads sharing a sort value keep their input order after the stable sort, yet each
                // later one is inserted at the same index and so lands before the earlier one.
                int position = NumberUtils.parseInt(adsItem.getSort()) - 1;
                if (position < 0) {
                    position = 0;
                }
                if (position > sortListLength) {
                    emptyList.add(adsItem);
                    continue;
                }
                sortList.add(position, adsItem);
            }
            // Out-of-range ads go last, in ascending sort order.
            sortList.addAll(emptyList);
            return sortList;
        } else {
            return data;
        }
    }

    /**
     * 插入广告条
     */
    public static List<ArticleItem> insertAndSortAditemsByDown(List<ArticleItem> data,
                                                               List<ArticleItem> ads) {
        // Sorts ads descending and inserts from the largest sort down, so each later, smaller
        // position shifts the earlier inserts right; sort therefore counts positions in the
        // original data rather than in the final list. Example: data [A,B,C] with ads sorted 3
        // then 1: index 2 gives [A,B,X3,C], then index 0 gives [X1,A,B,X3,C].
        if (null != ads && ads.size() != 0) {
            List<ArticleItem> sortList = new ArrayList<>();
            List<ArticleItem> emptyList = new ArrayList<>();
            sortDatasToDown(ads);
            sortList.addAll(data);
            int listLength = ads.size();
            for (int i = 0; i < listLength; i++) {
                ArticleItem adsItem = ads.get(i);
                int position = Math.max(0, NumberUtils.parseInt(adsItem.getSort()) - 1);
                // Positions at or past the current size are appended at once, so out-of-range ads
                // end up in descending order, e.g. sorts 9 then 8 on [A,B,C] give [A,B,C,X9,X8].
                if (position < sortList.size()) {
                    sortList.add(position, adsItem);
                } else {
                    sortList.add(adsItem);
                }
            }
            return sortList;
        } else {
            return data;
        }
    }

    /**
     * This getter and the others below that pair a fixed AdvList key with an empty-list fallback
     * each map one ad slot through getRecommendAdvItem and hand back a non-null list.
     */
    public static List<ArticleItem> getMarketsBasicTopBannerAdv() {
        List<ArticleItem> btRes = AdvUtils.getRecommendAdvItem(AdvList.MARKETS_BASIC_TOP_BANNER_ADV);
        return btRes == null ? new ArrayList<ArticleItem>() : btRes;
    }

    public static List<ArticleItem> getMarketsBasicTopLeftBannerAdv() {
        List<ArticleItem> btRes = AdvUtils.getRecommendAdvItem(AdvList.MARKETS_BASIC_TOP_LEFT_BANNER_ADV);
        return btRes == null ? new ArrayList<ArticleItem>() : btRes;
    }

    public static List<ArticleItem> getMarketsBasicTopRightBannerAdv() {
        List<ArticleItem> btRes = AdvUtils.getRecommendAdvItem(AdvList.MARKETS_BASIC_TOP_RIGHT_BANNER_ADV);
        return btRes == null ? new ArrayList<ArticleItem>() : btRes;
    }

    public static List<ArticleItem> getMarketsBasicMiddleBannerAdv() {
        List<ArticleItem> btRes = AdvUtils.getRecommendAdvItem(AdvList.MARKETS_BASIC_MIDDLE_BANNER_ADV);
        return btRes == null ? new ArrayList<ArticleItem>() : btRes;
    }

    public static List<ArticleItem> getMarketsBasicHotUSABannerAdv() {
        List<ArticleItem> btRes = AdvUtils.getRecommendAdvItem(AdvList.MARKETS_BASIC_HOT_USA_BANNER_ADV);
        return btRes == null ? new ArrayList<ArticleItem>() : btRes;
    }

    public static List<ArticleItem> getMarketsBasicHotHkBannerAdv() {
        List<ArticleItem> btRes = AdvUtils.getRecommendAdvItem(AdvList.MARKETS_BASIC_HOT_HK_BANNER_ADV);
        return btRes == null ? new ArrayList<ArticleItem>() : btRes;
    }

    public static List<ArticleItem> getStockDetailTopBannerAdv() {
        List<ArticleItem> btRes = AdvUtils.getRecommendAdvItem(AdvList.STOCK_DETAIL_TOP_BANNER_ADV);
        return btRes == null ? new ArrayList<ArticleItem>() : btRes;
    }

    public static List<ArticleItem> getMarketsCaifuTopBannerAdv() {
        List<ArticleItem> btRes = AdvUtils.getRecommendAdvItem(AdvList.MARKETS_CAIFU_TOP_BANNER_ADV);
        return btRes == null ? new ArrayList<ArticleItem>() : btRes;
    }

    public static List<ArticleItem> getMarketsTouZiTopBannerAdv() {
        List<ArticleItem> btRes = AdvUtils.getRecommendAdvItem(AdvList.MARKETS_TOUZI_TOP_BANNER_ADV);
        return btRes == null ? new ArrayList<ArticleItem>() : btRes;
    }

    public static List<ArticleItem> getMarketsJiGouTopBannerAdv() {
        List<ArticleItem> btRes = AdvUtils.getRecommendAdvItem(AdvList.MARKETS_JIGOU_TOP_BANNER_ADV);
        return btRes == null ? new ArrayList<ArticleItem>() : btRes;
    }

    public static List<ArticleItem> getMarketsDuBaoTopBannerAdv() {
        List<ArticleItem> btRes = AdvUtils.getRecommendAdvItem(AdvList.MARKETS_DUBAO_TOP_BANNER_ADV);
        return btRes == null ? new ArrayList<ArticleItem>() : btRes;
    }

    public static List<ArticleItem> getMarketsHongGuanTopBannerAdv() {
        List<ArticleItem> btRes = AdvUtils.getRecommendAdvItem(AdvList.MARKETS_HONGGUAN_TOP_BANNER_ADV);
        return btRes == null ? new ArrayList<ArticleItem>() : btRes;
    }

    public static List<ArticleItem> getStockDetailMiddleBannerAdv() {
        List<ArticleItem> btRes = AdvUtils.getRecommendAdvItem(AdvList.STOCK_DETAIL_MIDDLE_BANNER_ADV);
        return btRes == null ? new ArrayList<ArticleItem>() : btRes;
    }

    public static List<ArticleItem> getStockListTopBannerAdv() {
        List<ArticleItem> btRes = AdvUtils.getRecommendAdvItem(AdvList.STOCK_LISTL_TOP_BANNER_ADV);
        return btRes == null ? new ArrayList<ArticleItem>() : btRes;
    }

    /**
     * The pursuits, green and city getters return getRecommendAdvItem's list as is, which is empty
     * rather than null when the slot has no ads.
     */
    public static List<ArticleItem> getPursuitsVideoAdv() {
        return getRecommendAdvItem(AdvList.PURSUITS_VIDEO_ADV);
    }

    public static List<ArticleItem> getPursuitsHeaderAdv() {
        return getRecommendAdvItem(AdvList.PURSUITS_TOP_BANNER_ADV);
    }

    public static List<ArticleItem> getGreenHeaderAdv() {
        return getRecommendAdvItem(AdvList.GREEN_TOP_BANNER_ADV);
    }

    public static List<ArticleItem> getCityHeaderAdv() {
        return getRecommendAdvItem(AdvList.CITYLAB_TOP_BANNER_ADV);
    }

    public static List<ArticleItem> getPursuitsTapFloatAdv() {
        return getRecommendAdvItem(AdvList.PURSUITS_TAP_FLOAT_AV);
    }

    public static List<ArticleItem> getPursuitsAdvInList() {
        return getRecommendAdvItem(AdvList.PURSUITS_ADV_IN_LIST);
    }

    public static List<ArticleItem> getPursuitsAdvInListItem() {
        return getRecommendAdvItem(AdvList.PURSUITS_ADV_IN_LISTITEM);
    }

    /**
     * Returns one banner built from the first GREEN_BANNER_ADV ad whose tagname equals the
     * article's cat_id, or null when the config, the slot or a match is missing. Unlike the list
     * getters it keeps ads with an empty picUrl; the ad's tagname and articleItem must both be
     * non-null, since equals and getCat_id are called on them.
     */
    public static ArticleItem getGreenBannerAdv(final ArticleItem articleItem) {
        ArticleItem item = null;
        AdvList advList = CommonApplication.advList;
        if (advList != null) {
            if (ListUtils.containsKey(advList.getAdvMap(), AdvList.GREEN_BANNER_ADV)) {
                List<AdvList.AdvItem> arr = advList.getAdvMap().get(AdvList.GREEN_BANNER_ADV);
                if (ListUtils.isNotEmpty(arr)) {
                    for (AdvList.AdvItem mItem : arr) {
                        if (mItem.getTagname().equals(articleItem.getCat_id())) {
                            String picUrl = "";
                            String slateLink = "";
                            if (ListUtils.isNotEmpty(mItem.getSourceList())) {
                                picUrl = mItem.getSourceList().get(0).getUrl();
                                slateLink = mItem.getSourceList().get(0).getLink();
                            }
                            //横竖屏
                            if (ListUtils.isNotEmpty(mItem.getSourceListV())) {
                                picUrl = mItem.getSourceListV().get(0).getUrl();
                                slateLink = mItem.getSourceListV().get(0).getLink();
                            }
                            ArticleItem mIndexAdvItem = new ArticleItem();

                            // The picture goes into previewUrl and the link into a one-element
                            // slateLinkList, not into picList and slateLink as in the list
                            // getters.
                            mIndexAdvItem.setReadtime(-1);
                            mIndexAdvItem.setPlatformMonitoring(mItem.getPlatformMonitoring());
                            mIndexAdvItem.setPreviewUrl(picUrl);
                            mIndexAdvItem.setSourceFromTag("bannerAvd");
                            List<String> slateLinkList=new ArrayList<>();
                            slateLinkList.add(slateLink);
                            mIndexAdvItem.setSlateLinkList(slateLinkList);
                            item = mIndexAdvItem;
                            break;
                        }
                    }
                }
            }
        }
        return item;
    }

    /**
     * Collects every GREEN_BANNER_BOTTOM ad tagged with the article's cat_id as a one-picture
     * ArticleItem. Returns null when the config or the slot is missing, but a list, possibly
     * empty, once the slot exists, so callers must handle both.
     */
    public static List<ArticleItem> getGreenBannerBottomAdvs(final ArticleItem articleItem) {
        final List<ArticleItem> res = new ArrayList<>();
        AdvList advList = CommonApplication.advList;
        if (advList != null) {
            if (ListUtils.containsKey(advList.getAdvMap(), AdvList.GREEN_BANNER_BOTTOM)) {
                List<AdvList.AdvItem> arr = advList.getAdvMap().get(AdvList.GREEN_BANNER_BOTTOM);
                if (ListUtils.isNotEmpty(arr)) {
                    for (AdvList.AdvItem item : arr) {
                        if (!item.getTagname().equals(articleItem.getCat_id())) {
                            continue;
                        }
                        String picUrl = "";
                        String slateLink = "";
                        // sort is assigned only when a source exists; an ad without sources also
                        // has an empty picUrl and is skipped anyway.
                        String sort = "";
                        if (ListUtils.isNotEmpty(item.getSourceList())) {
                            picUrl = item.getSourceList().get(0).getUrl();
                            slateLink = item.getSourceList().get(0).getLink();
                            sort = item.getSort();
                        }
                        //横竖屏
                        if (ListUtils.isNotEmpty(item.getSourceListV())) {
                            picUrl = item.getSourceListV().get(0).getUrl();
                            slateLink = item.getSourceListV().get(0).getLink();
                            sort = item.getSort();
                        }
                        if (TextUtils.isEmpty(picUrl)) {
                            continue;
                        }
                        ArticleItem subItem = new ArticleItem();
                        subItem.setSlateLink(slateLink);
                        List<ArticleItem.Picture> bannerList = new ArrayList<>();
                        ArticleItem.Picture bp = new ArticleItem.Picture();
                        bp.setUrl(picUrl);
                        bannerList.add(bp);
                        subItem.setPicList(bannerList);
                        subItem.setSourceFromTag("bannerAvd");
                        subItem.setSort(sort);
                        subItem.setPlatformMonitoring(item.getPlatformMonitoring());
                        res.add(subItem);
                    }
                }
                return res;
            }
        }
        return null;
    }

    /**
     * Builds PDFItem entries tagged pdfAvd from the GREEN_COLOMN_PDF_ADV slot, with sourceListV
     * again overriding sourceList. Null means the config or slot is missing; an empty list means
     * the slot held no ads.
     */
    public static List<GreenListEntry.PDFItem> getPDFAdv() {
        AdvList advList = CommonApplication.advList;
        if (advList != null) {
            if (ListUtils.containsKey(advList.getAdvMap(), AdvList.GREEN_COLOMN_PDF_ADV)) {
                List<GreenListEntry.PDFItem> res = new ArrayList<>();
                List<AdvList.AdvItem> arr = advList.getAdvMap().get(AdvList.GREEN_COLOMN_PDF_ADV);
                if (ListUtils.isNotEmpty(arr)) {
                    for (AdvList.AdvItem item : arr) {
                        String picUrl = "";
                        String slateLink = "";
                        String sort = "";
                        if (ListUtils.isNotEmpty(item.getSourceList())) {
                            picUrl = item.getSourceList().get(0).getUrl();
                            slateLink = item.getSourceList().get(0).getLink();
                            sort = item.getSort();
                        }
                        //横竖屏
                        if (ListUtils.isNotEmpty(item.getSourceListV())) {
                            picUrl = item.getSourceListV().get(0).getUrl();
                            slateLink = item.getSourceListV().get(0).getLink();
                            sort = item.getSort();
                        }
                        // A single ad without a picture URL makes the whole call return null,
                        // discarding the items already gathered, unlike the list getters, which
                        // skip only that ad.
                        if (TextUtils.isEmpty(picUrl)) {
                            return null;
                        }
                        GreenListEntry.PDFItem subItem = new GreenListEntry.PDFItem();
                        subItem.setPic_link(picUrl);
                        subItem.setLink(slateLink);
                        subItem.setPlatformMonitoring(item.getPlatformMonitoring());
                        subItem.setSort(sort);
                        subItem.setSource("pdfAvd");
                        res.add(subItem);
                    }
                }

                return res;
            }
        }
        return null;
    }

    /**
     * Returns the first non-empty URL, trying the first thumbnail before the first picture; only
     * index 0 of each list is checked, and an empty string means neither has one.
     */
    public static String getImageUrl(ArticleItem dataItem) {
        if (ListUtils.isNotEmpty(dataItem.getThumbList())
                && !TextUtils.isEmpty(dataItem.getThumbList().get(0).getUrl())) {
            return dataItem.getThumbList().get(0).getUrl();
        } else if (ListUtils.isNotEmpty(dataItem.getPicList())
                && !TextUtils.isEmpty(dataItem.getPicList().get(0).getUrl())) {
            return dataItem.getPicList().get(0).getUrl();
        }
        return "";
    }

    /**
     * Same lookup as getImageUrl with the order reversed: first picture, then first thumbnail.
     */
    public static String getImageUrl1(ArticleItem dataItem) {
        if (ListUtils.isNotEmpty(dataItem.getPicList())
                && !TextUtils.isEmpty(dataItem.getPicList().get(0).getUrl())) {
            return dataItem.getPicList().get(0).getUrl();
        } else if (ListUtils.isNotEmpty(dataItem.getThumbList())
                && !TextUtils.isEmpty(dataItem.getThumbList().get(0).getUrl())) {
            return dataItem.getThumbList().get(0).getUrl();
        }
        return "";
    }

    /**
     * 单股详情页顶部轮播图
     */
    public static List<ArticleItem> getSingleStockDetailTopBannerAdv() {
        List<ArticleItem> btRes = AdvUtils.getRecommendAdvItem(AdvList.SINGLE_STOCK_DETAIL_TOP_BANNER_ADV);
        return btRes == null ? new ArrayList<ArticleItem>() : btRes;
    }

    public static List<ArticleItem> getSingleStockDetailMiddleBannerAdv() {
        List<ArticleItem> btRes = AdvUtils.getRecommendAdvItem(AdvList.SINGLE_DETAIL_MIDDLE_BANNER_ADV);
        return btRes == null ? new ArrayList<ArticleItem>() : btRes;
    }

    /**
     * Orders PDF ads ascending by parsed sort in place; explicit comparisons instead of
     * subtraction keep the sign correct for any int pair. Called only from
     * insertAndSortPdfAdItems.
     */
    private static void sortPdfDatas(List<GreenListEntry.PDFItem> articleItems) {
        Collections.sort(articleItems, new Comparator<GreenListEntry.PDFItem>() {
            @Override
            public int compare(GreenListEntry.PDFItem o1, GreenListEntry.PDFItem o2) {
                int sort1 = NumberUtils.parseInt(o1.getSort());
                int sort2 = NumberUtils.parseInt(o2.getSort());
                if (sort1 > sort2) {
                    return 1;
                } else if (sort1 < sort2) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * In-place ascending order by parsed sort for insertAndSortAditems; Collections.sort is
     * stable, so equal sort values keep their input order.
     */
    private static void sortDatas(List<ArticleItem> articleItems) {
        Collections.sort(articleItems, new Comparator<ArticleItem>() {
            @Override
            public int compare(ArticleItem o1, ArticleItem o2) {
                int sort1 = NumberUtils.parseInt(o1.getSort());
                int sort2 = NumberUtils.parseInt(o2.getSort());
                if (sort1 > sort2) {
                    return 1;
                } else if (sort1 < sort2) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * Mirror of sortDatas with the signs swapped, giving descending order for
     * insertAndSortAditemsByDown.
     */
    private static void sortDatasToDown(List<ArticleItem> articleItems) {
        Collections.sort(articleItems, new Comparator<ArticleItem>() {
            @Override
            public int compare(ArticleItem o1, ArticleItem o2) {
                int sort1 = NumberUtils.parseInt(o1.getSort());
                int sort2 = NumberUtils.parseInt(o2.getSort());
                if (sort1 > sort2) {
                    return -1;
                } else if (sort1 < sort2) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Same splice as insertAndSortAditems, but the sort value is used directly as a 0-based index,
     * not minus one. Example: data [P,Q] with ads sorted 0, 1, 5 gives [X0,P,Q], then [X0,X1,P,Q],
     * and X5, past the original size 2, is appended: [X0,X1,P,Q,X5]. ads is reordered in place;
     * null or empty ads return data itself.
     */
    public static List<GreenListEntry.PDFItem> insertAndSortPdfAdItems(List<GreenListEntry.PDFItem> data,
                                                                       List<GreenListEntry.PDFItem> ads) {
        if (null != ads && !ads.isEmpty()) {
            List<GreenListEntry.PDFItem> sortList = new ArrayList<>();
            List<GreenListEntry.PDFItem> emptyList = new ArrayList<>();
            sortPdfDatas(ads);
            sortList.addAll(data);
            int sortListLength = sortList.size();
            int listLength = ads.size();
            for (int i = 0; i < listLength; i++) {
                GreenListEntry.PDFItem adsItem = ads.get(i);
                int position = NumberUtils.parseInt(adsItem.getSort());
                if (position < 0) {
                    position = 0;
                }
                if (position > sortListLength) {
                    emptyList.add(adsItem);
                    continue;
                }
                sortList.add(position, adsItem);
            }
            sortList.addAll(emptyList);
            return sortList;
        } else {
            return data;
        }
    }


    /**
     * Copies only the title, pic_link as a one-picture picList and platformMonitoring into a new
     * ArticleItem; the PDF link and sort are not carried over.
     */
    public static ArticleItem transferPDFItem(GreenListEntry.PDFItem item) {
        ArticleItem articleItem = new ArticleItem();
        articleItem.setTitle(item.getTitle());
        List<ArticleItem.Picture> pictureList = new ArrayList<ArticleItem.Picture>();
        ArticleItem.Picture picture = new ArticleItem.Picture();
        picture.setUrl(item.getPic_link());
        pictureList.add(picture);
        articleItem.setPicList(pictureList);
        articleItem.setPlatformMonitoring(item.getPlatformMonitoring());
        return articleItem;
    }


}
