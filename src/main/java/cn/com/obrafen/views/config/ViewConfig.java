package cn.com.obrafen.views.config;

import android.text.TextUtils;

import cn.com.obrafen.util.AppConfig;

public class ViewConfig {

    private int descSize;// Desc字体大小

    private int headHeight;// 轮显图高度

    private int headTitleSize;// 轮显图标题字体大小

    private int headTitleBgHeight;// 轮显图标题高度

    private int itemImgHeight;// item图大小

    private int itemImgWidth;// item图大小

    private String listBg = "#FFFFFFFF";// 背景颜色

    private String placeholder = "";// 占位图

    private String divider = "";// 分割样式

    private String moreInstant = "";// 点击更多图标样式

    private String row = "";// 表格样式

    private String itemBg = "";// item背景

    private String itemBgSelect = "";// item点击时的背景

    private String itemDateBg = "";// 日期背景

    private String itemFav = "";// 未收藏图片

    private String itemFaved = "";// 已收藏图片

    private String itemOutlineImg = "";// 默认图背景

    private String itemShare = "";// 分享图

    private int itemShowFav = 0; // item显示收藏

    private int itemShowMargin = 1;// item左右显示边距

    private int titleSize;// max标题大小

    private boolean picture = true;// 是否显示图片

    /**
     * Stored without validation or resolution, so consumers receive whatever string was set.
     */
    private String scaleType = "fitXy";

    private String itemTitleBarHeight = "";

    private String itemTitleBarBg = "";

    private String headType = "";// 头部类型

    private int headPosition = 1;// 头部位置

    private String headPlaceholder = "";// 头部轮显占位图

    private String headDot = "";// 头部轮显dot

    private String headDotActive = "";// 头部轮显doactive

    private String headTitleBg = "";// 头部轮显标题背景

    private int headShowTitle = 1;// 头部轮显显示标题

    private int headDotType = 1;// 头部轮显显示点

    private String headScaleType = "fitXy"; // 头部轮显图片的显示样式

    private String catListType = "business";

    private int catListHold = 1; // 分类显示位置

    private String host = "";// 域名

    private String type = "";

    private int itemPosition = 2;// position

    /**
     * String.split in resolveUri treats this as a regex, which matches literally because it
     * contains no special regex characters.
     */
    public static final String URI_PREFIX = "uri://";

    // 将uri://开头的地址替换为以host开头的地址
    private String resolveUri(String pic) {
        // Null and empty input skip the rewrite and are returned unchanged.
        if (!TextUtils.isEmpty(pic) && pic.startsWith(URI_PREFIX)) {
            String[] strs = pic.split(URI_PREFIX);
            if (null != strs && strs.length == 2) {
                // When AppConfig.serverMode equals 1, the literal suffix ?11 is appended after the
                // path; any other mode gives host plus path only.
                if (AppConfig.serverMode == 1) {
                    return host + strs[1] + "?11";
                } else {
                    return host + strs[1];
                }
            }
        }
        // Strings without the prefix, such as colors or full addresses, come back untouched.
        return pic;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    /**
     * Stored raw, not resolved; setHeadScaleType, setType, setHeadType and setCatListType behave
     * the same way.
     */
    public void setScaleType(String scaleType) {
        this.scaleType = scaleType;
    }

    public String getItemShare() {
        return itemShare;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getItemShowFav() {
        return itemShowFav;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getItemShowMargin() {
        return itemShowMargin;
    }

    public String getItemTitleBarBg() {
        return itemTitleBarBg;
    }

    public String getItemTitleBarHeight() {
        return itemTitleBarHeight;
    }

    public String getListBg() {
        return listBg;
    }

    public String getMoreInstant() {
        return moreInstant;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getRow() {
        return row;
    }

    public String getScaleType() {
        return scaleType;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public String getType() {
        return type;
    }

    public boolean isPicture() {
        return picture;
    }

    public void setCatListHold(int catListHold) {
        this.catListHold = catListHold;
    }

    public void setCatListType(String catListType) {
        this.catListType = catListType;
    }

    public void setDescSize(int descSize) {
        this.descSize = descSize;
    }

    public void setDivider(String divider) {
        // Resolved against the host held when this runs; calling setHost afterwards leaves this
        // value as it is.
        this.divider = resolveUri(divider);
    }

    public void setHeadDot(String headDot) {
        this.headDot = resolveUri(headDot);
    }

    public void setHeadDotActive(String headDotActive) {
        this.headDotActive = resolveUri(headDotActive);
    }

    public void setHeadDotType(int headDotType) {
        this.headDotType = headDotType;
    }

    public void setHeadHeight(int headHeight) {
        this.headHeight = headHeight;
    }

    public void setHeadPlaceholder(String headPlaceholder) {
        this.headPlaceholder = resolveUri(headPlaceholder);
    }

    public void setHeadPosition(int headPosition) {
        this.headPosition = headPosition;
    }

    public void setHeadScaleType(String headScaleType) {
        this.headScaleType = headScaleType;
    }

    public int getCatListHold() {
        return catListHold;
    }

    public void setHeadShowTitle(int headShowTitle) {
        this.headShowTitle = headShowTitle;
    }

    public String getCatListType() {
        return catListType;
    }

    public void setHeadTitleBg(String headTitleBg) {
        this.headTitleBg = resolveUri(headTitleBg);
    }

    public int getDescSize() {
        return descSize;
    }

    public void setHeadTitleBgHeight(int headTitleBgHeight) {
        this.headTitleBgHeight = headTitleBgHeight;
    }

    public String getDivider() {
        return divider;
    }

    public void setHeadTitleSize(int headTitleSize) {
        this.headTitleSize = headTitleSize;
    }

    public String getHeadDot() {
        return headDot;
    }

    public void setHeadType(String headType) {
        this.headType = headType;
    }

    public String getHeadDotActive() {
        return headDotActive;
    }

    /**
     * Only affects later calls to the resolving setters, so set the host first when loading a
     * configuration.
     */
    public void setHost(String host) {
        this.host = host;
    }

    public int getHeadDotType() {
        return headDotType;
    }

    /**
     * Image reference that setImageBackground stores after resolving it through resolveUri.
     */
    private String imageBackground = "";// 图片占位图

    public void setImageBackground(String imageBackground) {
        this.imageBackground = resolveUri(imageBackground);
    }

    public int getHeadHeight() {
        return headHeight;
    }

    /**
     * Plain flag store; the field starts as true until this is called.
     */
    public void setPicture(boolean picture) {
        this.picture = picture;
    }

    public String getHeadPlaceholder() {
        return headPlaceholder;
    }

    public void setItemBg(String itemBg) {
        this.itemBg = resolveUri(itemBg);
    }

    public int getHeadPosition() {
        return headPosition;
    }

    public void setItemBgSelect(String itemBgSelect) {
        this.itemBgSelect = resolveUri(itemBgSelect);
    }

    public String getHeadScaleType() {
        return headScaleType;
    }

    public void setItemDateBg(String itemDateBg) {
        this.itemDateBg = resolveUri(itemDateBg);
    }

    public int getHeadShowTitle() {
        return headShowTitle;
    }

    public void setItemFav(String itemFav) {
        this.itemFav = resolveUri(itemFav);
    }

    public String getHeadTitleBg() {
        return headTitleBg;
    }

    public void setItemFaved(String itemFaved) {
        this.itemFaved = resolveUri(itemFaved);
    }

    public int getHeadTitleBgHeight() {
        return headTitleBgHeight;
    }

    public void setItemImgHeight(int itemImgHeight) {
        this.itemImgHeight = itemImgHeight;
    }

    public int getHeadTitleSize() {
        return headTitleSize;
    }

    public void setItemImgWidth(int itemImgWidth) {
        this.itemImgWidth = itemImgWidth;
    }

    public String getHeadType() {
        return headType;
    }

    public void setItemOutlineImg(String itemOutlineImg) {
        this.itemOutlineImg = resolveUri(itemOutlineImg);
    }

    public String getHost() {
        return host;
    }

    /**
     * Stored as given; the field defaults to 2 until set.
     */
    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    public String getImageBackground() {
        return imageBackground;
    }

    public void setItemShare(String itemShare) {
        this.itemShare = resolveUri(itemShare);
    }

    public String getItemBg() {
        return itemBg;
    }

    public void setItemShowFav(int itemShowFav) {
        this.itemShowFav = itemShowFav;
    }

    public String getItemBgSelect() {
        return itemBgSelect;
    }

    public void setItemShowMargin(int itemShowMargin) {
        this.itemShowMargin = itemShowMargin;
    }

    public String getItemDateBg() {
        return itemDateBg;
    }

    public void setItemTitleBarBg(String itemTitleBarBg) {
        this.itemTitleBarBg = resolveUri(itemTitleBarBg);
    }

    public String getItemFav() {
        return itemFav;
    }

    /**
     * Unlike the title-bar background, the height string is stored raw and never resolved.
     */
    public void setItemTitleBarHeight(String itemTitleBarHeight) {
        this.itemTitleBarHeight = itemTitleBarHeight;
    }

    public String getItemFaved() {
        return itemFaved;
    }

    public void setListBg(String listBg) {
        this.listBg = resolveUri(listBg);
    }

    public int getItemImgHeight() {
        return itemImgHeight;
    }

    /**
     * Resolved at call time like the other style references.
     */
    public void setMoreInstant(String moreInstant) {
        this.moreInstant = resolveUri(moreInstant);
    }

    public int getItemImgWidth() {
        return itemImgWidth;
    }

    /**
     * Resolved the same way as imageBackground; both getters return the already-rewritten string.
     */
    public void setPlaceholder(String placeholder) {
        this.placeholder = resolveUri(placeholder);
    }

    public String getItemOutlineImg() {
        return itemOutlineImg;
    }

    /**
     * Field initializers bypass the setters, so defaults are never resolved; only values passed
     * through setters such as this one are.
     */
    public void setRow(String row) {
        this.row = resolveUri(row);
    }
}
