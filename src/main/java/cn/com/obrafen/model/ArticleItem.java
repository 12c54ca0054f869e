/*
 * Models one row of an article list, as filled by the list parsers or by AdvList.AdvItem for ads.
 * Most members are plain fields with accessors, but a few derive values. getStyle and setStyle go
 * through the Position object, getInputtime reads the publish time back from its text, isHasAudio
 * checks both the single audio and the audio list, and getJsonObject writes the item as Gson JSON.
 * copy gives a shallow clone with its own Position, so changing the copy's style leaves the
 * original's alone. The nested classes are Serializable so Java serialization can write the whole
 * item.
 */
package cn.com.obrafen.model;

import android.text.TextUtils;

import cn.com.drararel.model.Entry;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One article (or an ad shown as an article) of a list: ids, texts, pictures, links, audio and
 * display properties, as the list parsers read them from the server.
 */
public class ArticleItem extends Entry implements Cloneable {
    /**
     * Reading a serialized item checks this id. A stored item written under a different id throws
     * on read, which CacheManager.load turns into null.
     */
    private static final long serialVersionUID = 1L;

    /** articleId and title are what a favourites upload (FavUploadRequest, @Expose only) sends. */
    @Expose
    private int articleId;
    /**
     * advId is 0 for a plain article; AdvItem.toArticleItem sets it for ads. CacheKeyUtil keys the
     * stored detail by advId when it is above 0: advId 7 gives "article_detail_adv_7", while advId
     * 0 with articleId 123 gives "article_detail_123".
     */
    private int advId;
    @Expose
    private String title;
    private String desc;
    private String weburl;
    private String previewUrl;
    private String cat_id;
    /**
     * cat_pic and catPic are two separate fields with their own accessors; setting one leaves the
     * other as it was.
     */
    private String cat_pic;
    private String catPic;
    private String catName;
    private String offset;
    private int readtime;
    /**
     * readtime and readtimeStr are independent; neither is computed from the other.
     */
    private String readtimeStr;
    /**
     * inputtimeStr is the only store of the publish time: setInputtime writes it and getInputtime
     * parses it back.
     */
    private String inputtimeStr;
    private int strlen;
    private int level;
    private String outline;
    private int prefix;
    private String keywordTag;
    private String keywords;
    private String subtitle;
    /**
     * For ad rows, toArticleItem fills this from the source's videolink.
     */
    private String videoLink;
    private String bannerVideoUrl;
    private String top_pic;
    private String moreColor;
    private String tagPic;
    private String tagName;
    private String moreTagName;
    private String moreTag;
    /** Product id of a paid video course. */
    private String pid;
    /** Course price for VIP members, in cents. */
    private int vipPrice;
    /** Course price, in cents. */
    private int normalPrice;
    /** Sale text shown to VIP members. */
    private String saleinfo;
    /** Text of the VIP discount tag. */
    private String vippackageinfo;
    /** Label shown over the course video. */
    private String lableName;
    /** Sub category line of a course row. */
    private String subcat;
    /** 1 when the user has bought the course. */
    private int purchased;
    /** Color "r,g,b" of the more-tag name. */
    private String rgb;
    /**
     * Kept as text; for ad rows it is the ad's sort.
     */
    private String sort;
    /**
     * For ad rows, width and height come from the ad source; otherwise they stay 0 unless set.
     */
    private int width;
    private int height;
    private String sourceFromTag;
    /**
     * Has no default, so it is null for a plain article. Ad rows made by AdvItem share the ad's
     * own list, not a copy.
     */
    private List<AdvList.PlatformItem> platformMonitoring;
    /**
     * Null except for ad rows, where it is the very AdvSource the item was made from.
     */
    private AdvList.AdvSource advSource;
    /**
     * property, picList, thumbList, pageUrlList, slateLinkList, subArticleList, subCats and
     * audioList all start non-null, the lists empty. Readers can use them without a null check
     * until a setter replaces one.
     */
    private IndexProperty property = new IndexProperty();
    private List<Picture> picList = new ArrayList<Picture>();
    private List<Picture> thumbList = new ArrayList<Picture>();
    private List<PhonePageList> pageUrlList = new ArrayList<PhonePageList>();
    private List<String> slateLinkList = new ArrayList<String>();
    /**
     * For ad rows, toArticleItem puts the source's single link here and leaves slateLinkList
     * empty.
     */
    private String slateLink;
    /** Link of the product (membership, course) that unlocks a paid video of the article. */
    private String productLink;
    /**
     * subArticleList and subCats hold nested ArticleItems; copy shares these lists with the
     * original.
     */
    private List<ArticleItem> subArticleList = new ArrayList<ArticleItem>();
    private List<ArticleItem> subCats = new ArrayList<ArticleItem>();
    /**
     * Has no default and may be null; isHasAudio covers both null and an audio without any
     * address.
     */
    private ArticleAudio articleAudio;
    /** All audio versions of the article (e.g. the parts of an audio course). */
    private List<ArticleAudio> audioList = new ArrayList<ArticleAudio>();
    /** Pages of a paid document that may be read without the reading level. */
    private int freePage;
    private ShotSharePic shotSharePics;

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public int getAdvId() {
        return advId;
    }

    public void setAdvId(int advId) {
        this.advId = advId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getCat_pic() {
        return cat_pic;
    }

    public void setCat_pic(String cat_pic) {
        this.cat_pic = cat_pic;
    }

    public String getCatPic() {
        return catPic;
    }

    public void setCatPic(String catPic) {
        this.catPic = catPic;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    /** Paging cursor of the list this article came in. */
    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public int getReadtime() {
        return readtime;
    }

    public void setReadtime(int readtime) {
        this.readtime = readtime;
    }

    public String getReadtimeStr() {
        return readtimeStr;
    }

    public void setReadtimeStr(String readtimeStr) {
        this.readtimeStr = readtimeStr;
    }

    public String getInputtimeStr() {
        return inputtimeStr;
    }

    public void setInputtimeStr(String inputtimeStr) {
        this.inputtimeStr = inputtimeStr;
    }

    public int getStrlen() {
        return strlen;
    }

    public void setStrlen(int strlen) {
        this.strlen = strlen;
    }

    public int getStyle() {
        // The style has no field of its own. It lives in position, so it follows whichever
        // Position setPosition last stored.
        return position.getStyle();
    }

    public void setStyle(int style) {
        // Writes into the Position object. copy gives the copy a new Position, so this call on a
        // copy does not reach the original.
        position.setStyle(style);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getOutline() {
        return outline;
    }

    public void setOutline(String outline) {
        this.outline = outline;
    }

    public int getPrefix() {
        return prefix;
    }

    public void setPrefix(int prefix) {
        this.prefix = prefix;
    }

    public String getKeywordTag() {
        return keywordTag;
    }

    public void setKeywordTag(String keywordTag) {
        this.keywordTag = keywordTag;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    public String getBannerVideoUrl() {
        return bannerVideoUrl;
    }

    public void setBannerVideoUrl(String bannerVideoUrl) {
        this.bannerVideoUrl = bannerVideoUrl;
    }

    public String getTop_pic() {
        return top_pic;
    }

    public void setTop_pic(String top_pic) {
        this.top_pic = top_pic;
    }

    public String getMoreColor() {
        return moreColor;
    }

    public void setMoreColor(String moreColor) {
        this.moreColor = moreColor;
    }

    public String getTagPic() {
        return tagPic;
    }

    public void setTagPic(String tagPic) {
        this.tagPic = tagPic;
    }

    /**
     * For ad rows this is the ad's tagname. apiTag, fromtagname and groupname are separate fields
     * holding other tags.
     */
    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getMoreTagName() {
        return moreTagName;
    }

    public void setMoreTagName(String moreTagName) {
        this.moreTagName = moreTagName;
    }

    public String getMoreTag() {
        return moreTag;
    }

    public void setMoreTag(String moreTag) {
        this.moreTag = moreTag;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * Prices are whole cents in an int, so 1990 means 19.90.
     */
    public int getVipPrice() {
        return vipPrice;
    }

    public void setVipPrice(int vipPrice) {
        this.vipPrice = vipPrice;
    }

    public int getNormalPrice() {
        return normalPrice;
    }

    public void setNormalPrice(int normalPrice) {
        this.normalPrice = normalPrice;
    }

    public String getSaleinfo() {
        return saleinfo;
    }

    public void setSaleinfo(String saleinfo) {
        this.saleinfo = saleinfo;
    }

    public String getVippackageinfo() {
        return vippackageinfo;
    }

    public void setVippackageinfo(String vippackageinfo) {
        this.vippackageinfo = vippackageinfo;
    }

    public String getLableName() {
        return lableName;
    }

    public void setLableName(String lableName) {
        this.lableName = lableName;
    }

    public String getSubcat() {
        return subcat;
    }

    public void setSubcat(String subcat) {
        this.subcat = subcat;
    }

    public int getPurchased() {
        return purchased;
    }

    public void setPurchased(int purchased) {
        this.purchased = purchased;
    }

    public String getRgb() {
        return rgb;
    }

    public void setRgb(String rgb) {
        this.rgb = rgb;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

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

    public String getSourceFromTag() {
        return sourceFromTag;
    }

    public void setSourceFromTag(String sourceFromTag) {
        this.sourceFromTag = sourceFromTag;
    }

    /**
     * May return null, since this field has no default, unlike the list getters of this class.
     */
    public List<AdvList.PlatformItem> getPlatformMonitoring() {
        return platformMonitoring;
    }

    public void setPlatformMonitoring(List<AdvList.PlatformItem> platformMonitoring) {
        this.platformMonitoring = platformMonitoring;
    }

    public AdvList.AdvSource getAdvSource() {
        return advSource;
    }

    public void setAdvSource(AdvList.AdvSource advSource) {
        this.advSource = advSource;
    }

    public IndexProperty getProperty() {
        return property;
    }

    public void setProperty(IndexProperty property) {
        this.property = property;
    }

    /**
     * Returns the live list, so adding to it changes this item and, after copy, the copy too.
     */
    public List<Picture> getPicList() {
        return picList;
    }

    public void setPicList(List<Picture> picList) {
        this.picList = picList;
    }

    public List<Picture> getThumbList() {
        return thumbList;
    }

    public void setThumbList(List<Picture> thumbList) {
        this.thumbList = thumbList;
    }

    public List<PhonePageList> getPageUrlList() {
        return pageUrlList;
    }

    public void setPageUrlList(List<PhonePageList> pageUrlList) {
        this.pageUrlList = pageUrlList;
    }

    public List<String> getSlateLinkList() {
        return slateLinkList;
    }

    public void setSlateLinkList(List<String> slateLinkList) {
        this.slateLinkList = slateLinkList;
    }

    public String getProductLink() {
        return productLink;
    }

    public void setProductLink(String productLink) {
        this.productLink = productLink;
    }

    public String getSlateLink() {
        return slateLink;
    }

    public void setSlateLink(String slateLink) {
        this.slateLink = slateLink;
    }

    public List<ArticleItem> getSubArticleList() {
        return subArticleList;
    }

    public void setSubArticleList(List<ArticleItem> subArticleList) {
        this.subArticleList = subArticleList;
    }

    public List<ArticleItem> getSubCats() {
        return subCats;
    }

    public void setSubCats(List<ArticleItem> subCats) {
        this.subCats = subCats;
    }

    /**
     * Live list; a non-empty audio list alone makes isHasAudio true.
     */
    public List<ArticleAudio> getAudioList() {
        return audioList;
    }

    public void setAudioList(List<ArticleAudio> audioList) {
        this.audioList = audioList;
    }

    public int getFreePage() {
        return freePage;
    }

    public void setFreePage(int freePage) {
        this.freePage = freePage;
    }

    public ArticleAudio getArticleAudio() {
        return articleAudio;
    }

    public void setArticleAudio(ArticleAudio articleAudio) {
        this.articleAudio = articleAudio;
    }

    public ShotSharePic getShotSharePics() {
        return shotSharePics;
    }

    public void setShotSharePics(ShotSharePic shotSharePics) {
        this.shotSharePics = shotSharePics;
    }

    /** Slot of the article in its column page (template position) and its row style. */
    private Position position = new Position();
    /** The column the list was requested for (e.g. "cat_15"); the article's own group is tagName. */
    private String apiTag = "";
    /** The column a merged column took the article from (e.g. "cat_244" for author columns). */
    private String fromtagname = "";
    /** Group of the article in a list grouped by category, with its shown name and colour. */
    private String groupname = "";
    /**
     * The group texts start as empty strings, not null, and the group colour starts at 0.
     */
    private String groupdisplayname = "";
    private int groupdisplaycolor;
    /** True for the first article of a group: the list shows the group's title bar above it. */
    private boolean showTitleBar;
    /** Ad kind of the row; 0 for an article. */
    private int adv;
    /** Author of an author column's article. */
    private ZhuanlanAuthor zhuanlanAuthor;

    /**
     * Never null: the field starts with a Position, and setPosition replaces null with a new one.
     */
    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        // A null argument gives a fresh Position with id 0 and style 0, so getStyle keeps working.
        this.position = position == null ? new Position() : position;
    }

    public String getApiTag() {
        return apiTag;
    }

    public void setApiTag(String apiTag) {
        this.apiTag = apiTag;
    }

    public String getFromtagname() {
        return fromtagname;
    }

    public void setFromtagname(String fromtagname) {
        this.fromtagname = fromtagname;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getGroupdisplayname() {
        return groupdisplayname;
    }

    public void setGroupdisplayname(String groupdisplayname) {
        this.groupdisplayname = groupdisplayname;
    }

    public int getGroupdisplaycolor() {
        return groupdisplaycolor;
    }

    public void setGroupdisplaycolor(int groupdisplaycolor) {
        this.groupdisplaycolor = groupdisplaycolor;
    }

    public boolean isShowTitleBar() {
        return showTitleBar;
    }

    public void setShowTitleBar(boolean showTitleBar) {
        this.showTitleBar = showTitleBar;
    }

    /**
     * Returns the int ad kind despite the "is" prefix: 0 means an article, so test the value
     * against 0 rather than treat it as a boolean.
     */
    public int isAdv() {
        return adv;
    }

    public void setAdv(int adv) {
        this.adv = adv;
    }

    /**
     * Null unless set, since the field has no default.
     */
    public ZhuanlanAuthor getZhuanlanAuthor() {
        return zhuanlanAuthor;
    }

    public void setZhuanlanAuthor(ZhuanlanAuthor zhuanlanAuthor) {
        this.zhuanlanAuthor = zhuanlanAuthor;
    }

    /** The publish time in seconds, read from the inputtime text (0 when it is not a number). */
    public long getInputtime() {
        // The cast to long drops any fraction, and text "1500000000" gives 1500000000. A double
        // holds whole numbers exactly up to 2^53, far above any count of seconds.
        return (long) cn.com.drararel.util.ListUtils.toDouble(inputtimeStr);
    }

    public void setInputtime(long inputtime) {
        // Stores the number as decimal text, so setInputtime(1500000000) followed by
        // getInputtime() gives 1500000000 again, and readers of getInputtimeStr see "1500000000".
        this.inputtimeStr = String.valueOf(inputtime);
    }

    /** True when the article has an audio version (an audio with an address; parsers give an empty one otherwise). */
    public boolean isHasAudio() {
        // && binds before ||, so this reads as (an audio with a non-empty url or unvipurl) or (a
        // non-empty audioList). For example, an articleAudio with url "" and unvipurl "a.mp3"
        // gives true. An articleAudio with both empty and an empty audioList gives false.
        return articleAudio != null && !(TextUtils.isEmpty(articleAudio.getUrl()) && TextUtils.isEmpty(articleAudio.getUnvipurl()))
                || (audioList != null && !audioList.isEmpty());
    }

    /** The whole item as JSON text (Gson), e.g. to keep it in preferences; Gson reads it back. */
    public String getJsonObject() {
        // A plain Gson ignores @Expose, so every non-static, non-transient field is written,
        // inherited ones included, with nested lists and objects written in full.
        return new com.google.gson.Gson().toJson(this);
    }

    /** A shallow copy: the lists and nested objects are shared with this item. */
    public ArticleItem copy() {
        try {
            // Object.clone copies every field value as is, the superclass's included. It succeeds
            // because the class implements Cloneable.
            ArticleItem item = (ArticleItem) clone();
            // The style lives in the position, so the copy gets its own position.
            item.position = new Position(position.getStyle());
            // The slot id is carried over too, so the copy keeps the original's slot as well as
            // its style.
            item.position.setId(position.getId());
            return item;
        } catch (CloneNotSupportedException e) {
            // This cannot happen while the class implements Cloneable; wrapping it keeps copy free
            // of a checked exception.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Returns Object.clone's result unchanged. Call copy instead, since copy also separates
        // the Position.
        return super.clone();
    }

    /** One picture of an article (list picture, thumbnail or gallery picture). */
    public static class Picture implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * For ad rows, toArticleItem sets only url, from the ad source, and the other fields stay
         * null.
         */
        private String url;
        private String videolink;
        private String bigimgurl;
        private String desc;
        private String title;
        /** Trial (preview) video of a paid video course, its length text, and the full video's length text. */
        private String prevideolink;
        private String prevideotime;
        private String videoTime;
        /** Audio of the picture (an audio article's sound file). */
        private String audioUrl;

        public String getAudioUrl() {
            return audioUrl;
        }

        public void setAudioUrl(String audioUrl) {
            this.audioUrl = audioUrl;
        }

        public String getPrevideolink() {
            return prevideolink;
        }

        public void setPrevideolink(String prevideolink) {
            this.prevideolink = prevideolink;
        }

        public String getPrevideotime() {
            return prevideotime;
        }

        public void setPrevideotime(String prevideotime) {
            this.prevideotime = prevideotime;
        }

        public String getVideoTime() {
            return videoTime;
        }

        public void setVideoTime(String videoTime) {
            this.videoTime = videoTime;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getVideolink() {
            return videolink;
        }

        public void setVideolink(String videolink) {
            this.videolink = videolink;
        }

        public String getBigimgurl() {
            return bigimgurl;
        }

        public void setBigimgurl(String bigimgurl) {
            this.bigimgurl = bigimgurl;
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

    }

    /** One page address of an article. */
    public static class PhonePageList implements Serializable {
        private static final long serialVersionUID = 1L;

        private String url;
        /** Title and description of the page (pages of a photo set). */
        private String title;
        private String desc;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }

    /** Slot (template position id) and row style of an article in a column page. */
    public static class Position implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * The no-argument constructor leaves id and style at 0; Position(int) sets only the style.
         */
        private int id;
        private int style;

        public Position() {
        }

        public Position(int style) {
            this.style = style;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getStyle() {
            return style;
        }

        public void setStyle(int style) {
            this.style = style;
        }
    }

    /** Author of an author ("专栏") column: id (its tag), name, description, picture, colour. */
    public static class ZhuanlanAuthor implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * All texts start as empty strings, not null, and color starts at 0.
         */
        private String id = "";
        private String name = "";
        private String desc = "";
        private String picture = "";
        private int color;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getPicture() {
            return picture;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }

    /** How the article is shown in a list: level, layout type, card, hiding on scroll, video. */
    public static class IndexProperty implements Serializable {
        private static final long serialVersionUID = 1L;

        private int level;
        /**
         * type and havecard start at 1 and the other three at 0. A new ArticleItem gets these
         * values through its default IndexProperty.
         */
        private int type = 1;
        private int havecard = 1;
        private int scrollHidden;
        private int hasvideo;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getHavecard() {
            return havecard;
        }

        public void setHavecard(int havecard) {
            this.havecard = havecard;
        }

        public int getScrollHidden() {
            return scrollHidden;
        }

        public void setScrollHidden(int scrollHidden) {
            this.scrollHidden = scrollHidden;
        }

        public int getHasvideo() {
            return hasvideo;
        }

        public void setHasvideo(int hasvideo) {
            this.hasvideo = hasvideo;
        }

    }

    /** The article's audio version; unvipurl/unviplength are the preview for non-members. */
    public static class ArticleAudio implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Every audio field is text, lengths included; isHasAudio looks only at url and unvipurl.
         */
        private String coverimage;
        private String length;
        private String name;
        private String unvipurl;
        private String url;
        private String unviplength;

        public String getCoverimage() {
            return coverimage;
        }

        public void setCoverimage(String coverimage) {
            this.coverimage = coverimage;
        }

        public String getLength() {
            return length;
        }

        public void setLength(String length) {
            this.length = length;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUnvipurl() {
            return unvipurl;
        }

        public void setUnvipurl(String unvipurl) {
            this.unvipurl = unvipurl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUnviplength() {
            return unviplength;
        }

        public void setUnviplength(String unviplength) {
            this.unviplength = unviplength;
        }

    }

    /** A picture with text offered for the screenshot share page. */
    public static class ShotSharePic implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Public fields with no accessors; both stay null until assigned.
         */
        public String url;
        public String desc;
    }
}
