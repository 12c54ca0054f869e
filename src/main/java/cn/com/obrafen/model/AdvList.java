/*
 * Holds the app's ads as a map from ad type to the ads of that type, and turns single ads into
 * ArticleItem rows so a list can show them beside articles. The type constants are the map's keys.
 * AdvItem carries one ad's schedule, placement and tracking, with AdvSource for each picture or
 * video, PlatformItem and Tracker for ping addresses, and PosInfo for where a floating ad sits.
 * Every nested type is Serializable, so the whole list can be written with Java object
 * serialization.
 */
package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's ads, grouped by ad type (the slot they are shown in).
 */
public class AdvList extends Entry {
    /**
     * Java serialization checks this id when reading. A stored copy written under another id fails
     * to load, and CacheManager.load then returns null.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Ad types, boxed as Integer like the map's keys. Look ads up with getAdvMap().get(type),
     * which gives null for a type that has no ads.
     */
    public static final Integer IN_CAT = 1;
    public static final Integer BETWEEN_ARTICLE = 2;
    public static final Integer BETWEEN_CAT = 3;
    public static final Integer RU_BAN = 4;
    /** Third-party (AdHub) ad. */
    public static final Integer ADHUB = 15;
    /**
     * The values run without gaps from 20 through 49. A new slot needs an unused value, since two
     * constants with one value would share a single list in advMap.
     */
    public static final Integer MARKETS_BASIC_TOP_BANNER_ADV = 20;
    public static final Integer MARKETS_BASIC_TOP_LEFT_BANNER_ADV = 21;
    public static final Integer MARKETS_BASIC_TOP_RIGHT_BANNER_ADV = 22;
    public static final Integer MARKETS_BASIC_MIDDLE_BANNER_ADV = 23;
    public static final Integer MARKETS_BASIC_HOT_USA_BANNER_ADV = 24;
    public static final Integer MARKETS_BASIC_HOT_HK_BANNER_ADV = 25;
    public static final Integer STOCK_DETAIL_TOP_BANNER_ADV = 26;
    public static final Integer STOCK_DETAIL_MIDDLE_BANNER_ADV = 27;
    public static final Integer STOCK_LISTL_TOP_BANNER_ADV = 28;
    public static final Integer MARKETS_CAIFU_TOP_BANNER_ADV = 29;
    public static final Integer MARKETS_TOUZI_TOP_BANNER_ADV = 30;
    public static final Integer MARKETS_JIGOU_TOP_BANNER_ADV = 31;
    public static final Integer MARKETS_DUBAO_TOP_BANNER_ADV = 32;
    public static final Integer MARKETS_HONGGUAN_TOP_BANNER_ADV = 33;
    public static final Integer SINGLE_STOCK_DETAIL_TOP_BANNER_ADV = 34;
    public static final Integer SINGLE_DETAIL_MIDDLE_BANNER_ADV = 35;
    public static final Integer PURSUITS_TOP_BANNER_ADV = 36;
    public static final Integer PURSUITS_VIDEO_ADV = 37;
    public static final Integer PURSUITS_TAP_FLOAT_AV = 38;
    public static final Integer PURSUITS_ADV_IN_LIST = 39;
    public static final Integer PURSUITS_ADV_IN_LISTITEM = 40;
    public static final Integer GREEN_TOP_BANNER_ADV = 41;
    public static final Integer GREEN_BANNER_ADV = 42;
    public static final Integer GREEN_BANNER_BOTTOM = 43;
    public static final Integer GREEN_COLOMN_PDF_ADV = 44;
    public static final Integer CITYLAB_TOP_BANNER_ADV = 45;
    public static final Integer SHANG_HEAD = 46;
    public static final Integer SHANG_UNDERHEAD = 47;
    public static final Integer VIDEO_START_ADV = 48;
    public static final Integer VIDEO_PAUSE_ADV = 49;
    /** Ads merged into the home recommend feed's Pursuits, CityLab and Green blocks. */
    public static final Integer RECOMMEND_PURSUITS_ADV = 50;
    public static final Integer RECOMMEND_CITYLAB_ADV = 51;
    public static final Integer RECOMMEND_GREEN_ADV = 52;
    /** Ad above a Green column; its tagname is the column's cat_id. */
    public static final Integer GREEN_BANNER_TOP = 53;
    /** Banner of the member page (MyVipActivity). */
    public static final Integer MYVIP_ADV = 54;
    /** The bookstore's carousel (a row of the bookstore list) and its floating ad (at most once a day). */
    public static final Integer EPUB_CHANGING_ADV = 60;
    public static final Integer EPUB_FLOATING_ADV = 61;

    /**
     * Never null: it is created here and has no setter, so readers may call get on it directly.
     * getAdvMap hands out this same map, so changes made through it are seen by every holder of
     * this AdvList.
     */
    private Map<Integer, List<AdvItem>> advMap = new HashMap<Integer, List<AdvItem>>();

    /** Ads by type; a type without ads has no key. */
    public Map<Integer, List<AdvItem>> getAdvMap() {
        return advMap;
    }

    /** One ad: schedule, placement rules, pictures (landscape and portrait), tracking. */
    public static class AdvItem implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * startTime and endTime are kept as the server's text; nothing in this class parses or
         * compares them.
         */
        private String startTime;
        private String endTime;
        /**
         * advId is copied into every ArticleItem made from this ad.
         */
        private int advId;
        private int appId;
        private int autoClose;
        private int deviceType;
        private int advType;
        /**
         * tagname and sort are copied as is into the ArticleItem's tagName and sort.
         */
        private String tagname;
        private String posId;
        private String sort;
        private int section;
        private String name;
        private String targetTag;
        private String articleId;
        private String page;
        private String effects;
        /**
         * showType is a boxed Integer, so it stays null until set, and unboxing it to an int while
         * it is null throws NullPointerException.
         */
        private Integer showType;
        private int isShowJump;
        private String adhub_appId;
        private String adhub_spaceId;
        private int adhub_position;
        /**
         * sourceList holds the landscape pictures and sourceListV the portrait ones. Both start
         * empty, and the convert methods read them without a null check, so a setter must be given
         * a list, not null.
         */
        private List<AdvSource> sourceList = new ArrayList<AdvSource>();
        private List<AdvSource> sourceListV = new ArrayList<AdvSource>();
        /**
         * tracker and posInfo start as empty objects, so a reader can call their getters without a
         * null check until a setter replaces them.
         */
        private Tracker tracker = new Tracker();
        private PosInfo posInfo = new PosInfo();
        /**
         * platformMonitoring is handed by reference to every ArticleItem made from this ad, so all
         * of them share one list with the ad.
         */
        private List<PlatformItem> platformMonitoring = new ArrayList<PlatformItem>();

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public int getAdvId() {
            return advId;
        }

        public void setAdvId(int advId) {
            this.advId = advId;
        }

        public int getAppId() {
            return appId;
        }

        public void setAppId(int appId) {
            this.appId = appId;
        }

        public int getAutoClose() {
            return autoClose;
        }

        public void setAutoClose(int autoClose) {
            this.autoClose = autoClose;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public int getAdvType() {
            return advType;
        }

        public void setAdvType(int advType) {
            this.advType = advType;
        }

        public String getTagname() {
            return tagname;
        }

        public void setTagname(String tagname) {
            this.tagname = tagname;
        }

        public String getPosId() {
            return posId;
        }

        public void setPosId(String posId) {
            this.posId = posId;
        }

        public String getSort() {
            return sort;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public int getSection() {
            return section;
        }

        public void setSection(int section) {
            this.section = section;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTargetTag() {
            return targetTag;
        }

        public void setTargetTag(String targetTag) {
            this.targetTag = targetTag;
        }

        public String getArticleId() {
            return articleId;
        }

        public void setArticleId(String articleId) {
            this.articleId = articleId;
        }

        public String getPage() {
            return page;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public String getEffects() {
            return effects;
        }

        public void setEffects(String effects) {
            this.effects = effects;
        }

        public Integer getShowType() {
            return showType;
        }

        public void setShowType(Integer showType) {
            this.showType = showType;
        }

        public int getIsShowJump() {
            return isShowJump;
        }

        public void setIsShowJump(int isShowJump) {
            this.isShowJump = isShowJump;
        }

        public String getAdhub_appId() {
            return adhub_appId;
        }

        public void setAdhub_appId(String adhub_appId) {
            this.adhub_appId = adhub_appId;
        }

        public String getAdhub_spaceId() {
            return adhub_spaceId;
        }

        public void setAdhub_spaceId(String adhub_spaceId) {
            this.adhub_spaceId = adhub_spaceId;
        }

        public int getAdhub_position() {
            return adhub_position;
        }

        public void setAdhub_position(int adhub_position) {
            this.adhub_position = adhub_position;
        }

        public List<AdvSource> getSourceList() {
            return sourceList;
        }

        /**
         * Stores the given list itself, so later changes to that list show through getSourceList
         * and the convert methods.
         */
        public void setSourceList(List<AdvSource> sourceList) {
            this.sourceList = sourceList;
        }

        public List<AdvSource> getSourceListV() {
            return sourceListV;
        }

        public void setSourceListV(List<AdvSource> sourceListV) {
            this.sourceListV = sourceListV;
        }

        public Tracker getTracker() {
            return tracker;
        }

        /**
         * Accepts null, which replaces the default empty Tracker.
         */
        public void setTracker(Tracker tracker) {
            this.tracker = tracker;
        }

        public PosInfo getPosInfo() {
            return posInfo;
        }

        public void setPosInfo(PosInfo posInfo) {
            this.posInfo = posInfo;
        }

        public List<PlatformItem> getPlatformMonitoring() {
            return platformMonitoring;
        }

        /**
         * Items already converted keep the list they were given; only conversions made after this
         * call take the new list.
         */
        public void setPlatformMonitoring(List<PlatformItem> platformMonitoring) {
            this.platformMonitoring = platformMonitoring;
        }

        /** This ad as one list item, from its first picture (landscape, else portrait). */
        public ArticleItem convertToArticleItem() {
            // Landscape is used whenever it has at least one picture; portrait is used only when
            // landscape is empty. For example, 0 landscape and 2 portrait sources give an item
            // built from the first portrait source.
            List<AdvSource> sources = sourceList.isEmpty() ? sourceListV : sourceList;
            // When both lists are empty a new empty AdvSource is used. The item still gets the
            // ad's id, tag and sort, but a null title, link and picture url, and a size of 0 by 0.
            return toArticleItem(sources.isEmpty() ? new AdvSource() : sources.get(0));
        }

        /** This ad as list items, one per landscape picture. */
        public List<ArticleItem> convertToArticleItemList() {
            // Portrait sources are not read here, so an ad with only portrait pictures gives an
            // empty list. For example, 3 landscape sources give 3 items in source order, each with
            // the same advId, tag and sort.
            List<ArticleItem> items = new ArrayList<ArticleItem>();
            for (AdvSource source : sourceList) {
                items.add(toArticleItem(source));
            }
            return items;
        }

        /**
         * Copies the ad-level fields (id, tag, sort, monitoring) and one source's fields into a
         * new ArticleItem. The source's url serves both as the preview url and as the url of the
         * single entry in picList.
         */
        private ArticleItem toArticleItem(AdvSource source) {
            ArticleItem item = new ArticleItem();
            // CacheKeyUtil checks advId > 0 to key the stored detail as "article_detail_adv_" plus
            // this id instead of by articleId. articleId itself is left at 0 here.
            item.setAdvId(advId);
            item.setTagName(tagname);
            item.setSort(sort);
            item.setTitle(source.getTitle());
            item.setDesc(source.getDesc());
            // Only the source's single link is taken, as slateLink; its links list is not copied.
            item.setSlateLink(source.getLink());
            item.setVideoLink(source.getVideolink());
            item.setWidth(source.getWidth());
            item.setHeight(source.getHeight());
            item.setPreviewUrl(source.getUrl());
            // A fresh one-element list replaces the item's default empty picList. That list
            // belongs to this item alone, unlike platformMonitoring and advSource.
            List<ArticleItem.Picture> pictures = new ArrayList<ArticleItem.Picture>();
            ArticleItem.Picture picture = new ArticleItem.Picture();
            picture.setUrl(source.getUrl());
            pictures.add(picture);
            item.setPicList(pictures);
            item.setPlatformMonitoring(platformMonitoring);
            // The AdvSource itself is attached, not a copy, so later changes to it show in the
            // item.
            item.setAdvSource(source);
            return item;
        }

    }

    /** One picture or video of an ad, with its link and size. */
    public static class AdvSource implements Serializable {
        private static final long serialVersionUID = 1L;

        private String url;
        private String desc;
        private String title;
        private String link;
        private int width;
        private int height;
        /**
         * links starts empty; toArticleItem reads only link, never this list.
         */
        private List<String> links = new ArrayList<String>();
        private String videolink;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        /**
         * Width and height are copied into the ArticleItem as is; both are 0 until set.
         */
        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public List<String> getLinks() {
            return links;
        }

        public void setLinks(List<String> links) {
            this.links = links;
        }

        public String getVideolink() {
            return videolink;
        }

        public void setVideolink(String videolink) {
            this.videolink = videolink;
        }

    }

    /** A third-party monitoring platform and its ping addresses. */
    public static class PlatformItem implements Serializable {
        private static final long serialVersionUID = 1L;

        private String name;
        private String postback;
        private String clickUrl;
        private String impressionUrl;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPostback() {
            return postback;
        }

        public void setPostback(String postback) {
            this.postback = postback;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public void setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
        }

        public String getImpressionUrl() {
            return impressionUrl;
        }

        public void setImpressionUrl(String impressionUrl) {
            this.impressionUrl = impressionUrl;
        }

    }

    /** The ad's own impression and click ping addresses. */
    public static class Tracker implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Both addresses stay null until set; nothing in this class checks them.
         */
        private String impressionUrl;
        private String clickUrl;

        public String getImpressionUrl() {
            return impressionUrl;
        }

        public void setImpressionUrl(String impressionUrl) {
            this.impressionUrl = impressionUrl;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public void setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
        }

    }

    /** Position of a floating ad on the screen (-1: default). */
    public static class PosInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Each new AdvItem starts with a PosInfo at (-1, -1). The setters take any int, so other
         * negative values are not rejected.
         */
        private int left = -1;
        private int top = -1;

        public int getLeft() {
            return left;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public int getTop() {
            return top;
        }

        public void setTop(int top) {
            this.top = top;
        }

    }
}
