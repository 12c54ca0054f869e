/*
 * Holds app-wide settings as a mutable bean: int switches and numeric ids plus String keys, names
 * and ids, each kept in a private field behind a plain getter, a setter or both. Getters and
 * setters only store or return the value, with no validation, conversion or synchronization, so
 * whatever a setter receives, including null or an out-of-range int, is exactly what the matching
 * getter returns. Instances share no state, and calls may come in any order. The only behavior the
 * class fixes itself is the set of starting values, which an instance keeps until its setters are
 * called.
 */
package cn.com.drararel.model;

public class AppConfig {
    /**
     * templateVersion has no initializer, so Java starts it at 0, the same as the explicit 0
     * defaults below; setTemplateVersion is the only method here that changes it.
     */
    private int templateVersion;
    /**
     * hasSina, hasWeixin and hasQq are the only int fields that start at 1. A config whose setters
     * are never called therefore returns 1 from getHasSina, getHasWeixin and getHasQq, and 0 from
     * every other int getter.
     */
    private int hasSina = 1;
    private int hasWeixin = 1;
    private int hasQq = 1;
    private int isIndexPager = 0;
    private int hasCoin = 0;
    private int hasSingleView = 0;

    /**
     * Every String field starts as "", so its getter returns a non-null value until a setter is
     * called with null; setters do not trim, check or replace what they receive.
     */
    private String flurryApiKey = "";
    private String parseAppId = "";
    private String parseClientId = "";
    private String weixinAppId = "";
    private String weixinAppSecret = "";
    private String weixinPartnerId = "";
    private String weixinAppIdGoogle = "";
    private String weiboAppId = "";
    private String weiboAppIdGoogle = "";
    private String qqAppId = "";
    private String cacheFileName = "";

    private int hasSubscribe = 0;
    private int navHide = 0;
    private int indexType = 0;
    /** 1 when the first entry of the column list is the home page itself (not a column). */
    private int homeMode = 0;
    private int alignBar = 0;
    /**
     * weiboUid is held as an int, so it ranges from -2147483648 to 2147483647; a larger identifier
     * has to be narrowed by the caller before setWeiboUid can take it.
     */
    private int weiboUid = 0;
    private String weixinPublicNumber = "";
    private int isNavbarBgChange = 0;
    private String umengKey = "";

    private String xiaomiPushAppid = "";
    private String xiaomiPushAppkey = "";
    private String xiaomiPushAppsecret = "";

    private String youzanClientId = "";
    private String youzanClientSecret = "";

    public String getXiaomiPushAppkey() {
        return xiaomiPushAppkey;
    }

    public String getXiaomiPushAppsecret() {
        return xiaomiPushAppsecret;
    }

    public String getYouzanClientId() {
        return youzanClientId;
    }

    public String getYouzanClientSecret() {
        return youzanClientSecret;
    }

    public void setAlignBar(int alignBar) {
        this.alignBar = alignBar;
    }

    public void setCacheFileName(String cacheFileName) {
        this.cacheFileName = cacheFileName;
    }

    public void setFlurryApiKey(String flurryApiKey) {
        this.flurryApiKey = flurryApiKey;
    }

    public void setHasCoin(int hasCoin) {
        this.hasCoin = hasCoin;
    }

    public void setHasQq(int hasQq) {
        this.hasQq = hasQq;
    }

    public void setHasSina(int hasSina) {
        this.hasSina = hasSina;
    }

    public void setHasSingleView(int hasSingleView) {
        this.hasSingleView = hasSingleView;
    }

    public void setHasSubscribe(int hasSubscribe) {
        this.hasSubscribe = hasSubscribe;
    }

    public void setHasWeixin(int hasWeixin) {
        this.hasWeixin = hasWeixin;
    }

    public void setIsIndexPager(int isIndexPager) {
        this.isIndexPager = isIndexPager;
    }

    public void setIsNavbarBgChange(int isNavbarBgChange) {
        this.isNavbarBgChange = isNavbarBgChange;
    }

    public void setNavHide(int navHide) {
        this.navHide = navHide;
    }

    public void setParseAppId(String parseAppId) {
        this.parseAppId = parseAppId;
    }

    public void setParseClientId(String parseClientId) {
        this.parseClientId = parseClientId;
    }

    public void setQqAppId(String qqAppId) {
        this.qqAppId = qqAppId;
    }

    public void setTemplateVersion(int templateVersion) {
        this.templateVersion = templateVersion;
    }

    public void setUmengKey(String umengKey) {
        this.umengKey = umengKey;
    }

    public void setWeiboAppId(String weiboAppId) {
        this.weiboAppId = weiboAppId;
    }

    public void setWeiboAppIdGoogle(String weiboAppIdGoogle) {
        this.weiboAppIdGoogle = weiboAppIdGoogle;
    }

    public void setWeiboUid(int weiboUid) {
        this.weiboUid = weiboUid;
    }

    public void setWeixinAppId(String weixinAppId) {
        this.weixinAppId = weixinAppId;
    }

    public void setWeixinAppIdGoogle(String weixinAppIdGoogle) {
        this.weixinAppIdGoogle = weixinAppIdGoogle;
    }

    public int getAlignBar() {
        return alignBar;
    }

    /**
     * The parameter is named weixinAppIdSecret, but the value lands in weixinAppSecret, which
     * getWeixinAppSecret returns.
     */
    public void setWeixinAppSecret(String weixinAppIdSecret) {
        this.weixinAppSecret = weixinAppIdSecret;
    }

    public String getCacheFileName() {
        return cacheFileName;
    }

    public void setWeixinPartnerId(String weixinPartnerId) {
        this.weixinPartnerId = weixinPartnerId;
    }

    public String getFlurryApiKey() {
        return flurryApiKey;
    }

    public void setWeixinPublicNumber(String weixinPublicNumber) {
        this.weixinPublicNumber = weixinPublicNumber;
    }

    public int getHasCoin() {
        return hasCoin;
    }

    /**
     * The parameter xiaomiPushAppId differs in case from the field; the value is stored in
     * xiaomiPushAppid and read back by getXiaomiPushAppid.
     */
    public void setXiaomiPushAppid(String xiaomiPushAppId) {
        this.xiaomiPushAppid = xiaomiPushAppId;
    }

    public int getHasQq() {
        return hasQq;
    }

    public void setXiaomiPushAppkey(String xiaomiPushAppkey) {
        this.xiaomiPushAppkey = xiaomiPushAppkey;
    }

    public int getHasSina() {
        return hasSina;
    }

    public void setXiaomiPushAppsecret(String xiaomiPushAppsecret) {
        this.xiaomiPushAppsecret = xiaomiPushAppsecret;
    }

    public int getHasSingleView() {
        return hasSingleView;
    }

    public void setYouzanClientId(String youzanClientId) {
        this.youzanClientId = youzanClientId;
    }

    public int getHasSubscribe() {
        return hasSubscribe;
    }

    public void setYouzanClientSecret(String youzanClientSecret) {
        this.youzanClientSecret = youzanClientSecret;
    }

    public int getHasWeixin() {
        return hasWeixin;
    }

    public int getIsIndexPager() {
        return isIndexPager;
    }

    public int getIsNavbarBgChange() {
        return isNavbarBgChange;
    }

    public int getHomeMode() {
        return homeMode;
    }

    public void setHomeMode(int homeMode) {
        this.homeMode = homeMode;
    }

    public int getNavHide() {
        return navHide;
    }

    /**
     * Layout of the home index: 0 keeps the gallery columns in place, any other value moves them
     * with the index's nav bar.
     */
    public int getIndexType() {
        return indexType;
    }

    /**
     * Stores any int as given, for example setIndexType(2) makes getIndexType return 2; no value
     * is clamped to 0 or 1.
     */
    public void setIndexType(int indexType) {
        this.indexType = indexType;
    }

    public String getParseAppId() {
        return parseAppId;
    }

    public String getParseClientId() {
        return parseClientId;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public int getTemplateVersion() {
        return templateVersion;
    }

    public String getUmengKey() {
        return umengKey;
    }

    public String getWeiboAppId() {
        return weiboAppId;
    }

    public String getWeiboAppIdGoogle() {
        return weiboAppIdGoogle;
    }

    public int getWeiboUid() {
        return weiboUid;
    }

    public String getWeixinAppId() {
        return weixinAppId;
    }

    public String getWeixinAppIdGoogle() {
        return weixinAppIdGoogle;
    }

    public String getWeixinAppSecret() {
        return weixinAppSecret;
    }

    public String getWeixinPartnerId() {
        return weixinPartnerId;
    }

    public String getWeixinPublicNumber() {
        return weixinPublicNumber;
    }

    public String getXiaomiPushAppid() {
        return xiaomiPushAppid;
    }

    /**
     * appTitle, messageStyle and the two Google Play values are declared after the methods. Java
     * still runs all field initializers before the constructor body, so they start at "" or 0 like
     * the fields above.
     */
    private String appTitle = "";
    /** How the user centre marks new messages: 1 with their number, otherwise with a dot. */
    private int messageStyle = 0;

    public int getMessageStyle() {
        return messageStyle;
    }

    /**
     * Any int is stored unchanged, so getMessageStyle returns exactly what was last set; for
     * example, 2 stays 2.
     */
    public void setMessageStyle(int messageStyle) {
        this.messageStyle = messageStyle;
    }

    /**
     * Only getters are declared for these two fields, so through this class's own methods they
     * keep the "" they start with.
     */
    private String googlePlayPrimaryValue = "";
    private String googlePlaySecondaryValue = "";

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public String getGooglePlayPrimaryValue() {
        return googlePlayPrimaryValue;
    }

    public String getGooglePlaySecondaryValue() {
        return googlePlaySecondaryValue;
    }
}
