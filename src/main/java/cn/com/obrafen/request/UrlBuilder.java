package cn.com.obrafen.request;

import android.content.Context;

import cn.com.obrafen.model.TagInfoList;
import cn.com.obrafen.util.AppConfig;
import cn.com.drararel.util.UserUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds every address of the app's server from one base address, {@link #baseUrl}: a setting
 * (system property "slate.server.url", or {@link #setBaseUrl}) that points at the app's own
 * server. Each address is base + "/api/&lt;name&gt;" with its values as query parameters.
 */
public class UrlBuilder {

    /** Base address of the app's server, without a trailing "/". */
    public static String baseUrl = trimSlash(System.getProperty("slate.server.url", ""));

    public static void setBaseUrl(String url) {
        baseUrl = trimSlash(url);
    }

    private static String trimSlash(String url) {
        if (url == null) return "";
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    private static String enc(Object value) {
        if (value == null) return "";
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /** base + "/api/" + name, then "?k1=v1&k2=v2..." from the key/value pairs given. */
    static String api(String name, Object... keyValues) {
        StringBuilder sb = new StringBuilder(baseUrl).append("/api/").append(name);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            sb.append(i == 0 ? '?' : '&').append(keyValues[i]).append('=').append(enc(keyValues[i + 1]));
        }
        return sb.toString();
    }

    private static String uid(Context context) {
        return context == null ? "" : UserUtils.getUid(context);
    }

    // ---- pages ----

    public static String getUserAgreementUrl() {
        return baseUrl + "/page/agreement.html";
    }

    public static String getPrivacyPolicyUrl() {
        return baseUrl + "/page/privacy.html";
    }

    /** Web page that offers the Green weekly's subscription (opened by the Green logo). */
    public static String getGreenSubscribeUrl() {
        return baseUrl + "/page/green_subscribe.html";
    }

    /** Web page of an article (shared and opened for buying). */
    public static String articleUrl(String articleId, String title) {
        return api("article/page", "articleid", articleId, "title", title, "appid", AppConfig.getAppId());
    }

    // ---- ads, points, config ----

    public static String getAdvUrl(Context context) {
        return api("adv", "appid", AppConfig.getAppId(), "uid", uid(context));
    }

    public static String pointUrl() {
        return api("point/add");
    }

    public static String getDownUrl(Context context) {
        return api("down", "appid", AppConfig.getAppId(), "uid", uid(context));
    }

    /** The app's remote configuration (ConfigRequest and its operate twin). */
    public static String getConfigUrl() {
        return api("config", "appid", AppConfig.getAppId());
    }

    /** This device's network address, as the IP look-up answers it. */
    public static String getIpUrl() {
        return api("ip");
    }

    public static String ipLocationUrl() {
        return api("iplocation");
    }

    public static String getNoticeUrl() {
        return api("notice");
    }

    // ---- tags and articles ----

    /** Address of a tag task: app info, tag info, child tags, tag trees and the issue list. */
    public static String tagTaskUrl(String type, String parentTagName, String tagName, String group, String top) {
        return api("tag", "type", type, "appid", AppConfig.getAppId(), "parent", parentTagName,
                "tagname", tagName, "group", group, "top", top);
    }

    public static String getLastestArticleUrl(String tagName) {
        return api("article/latest", "appid", AppConfig.getAppId(), "tagname", tagName);
    }

    /** Articles of the tags given (comma separated), from the cursor top, published after publishTime. */
    public static String buildTagArticleUrl(String tags, String top, String publishTime) {
        return api("article/list", "appid", AppConfig.getAppId(), "tagname", tags, "top", top,
                "publishtime", publishTime);
    }

    /** Articles of a tag (column), or the user's personalised recommendation. */
    public static String buildArticleUrl(Context context, TagInfoList.TagInfo tagInfo, String top, String limited) {
        if (tagInfo != null && tagInfo.isPersonalizedRecommend()) {
            return api("article/recommend", "appid", AppConfig.getAppId(), "uid", uid(context),
                    "top", top, "limited", limited);
        }
        return api("article/list", "appid", AppConfig.getAppId(), "tagname", tagName(tagInfo),
                "top", top, "limited", limited, "uid", uid(context));
    }

    public static String getTagInfoArticleUrl(Context context, TagInfoList.TagInfo tagInfo, String top, String limited) {
        return api("article/column", "appid", AppConfig.getAppId(), "tagname", tagName(tagInfo),
                "top", top, "limited", limited, "uid", uid(context));
    }

    public static String tagArticleListUrl(Context context, TagInfoList.TagInfo tagInfo, String top, String size) {
        return api("article/tag", "appid", AppConfig.getAppId(), "tagname", tagName(tagInfo),
                "source", tagInfo == null ? "" : tagInfo.getSource(), "top", top, "size", size, "uid", uid(context));
    }

    public static String tagArticlePageUrl(Context context, TagInfoList.TagInfo tagInfo, String top, String size) {
        return api("article/tagpage", "appid", AppConfig.getAppId(), "tagname", tagName(tagInfo),
                "top", top, "size", size, "uid", uid(context));
    }

    public static String tagArticleSimpleUrl(Context context, TagInfoList.TagInfo tagInfo, String top, String size) {
        return api("article/tagsimple", "appid", AppConfig.getAppId(), "tagname", tagName(tagInfo),
                "top", top, "size", size, "uid", uid(context));
    }

    /** Videos and courses the user has bought. */
    public static String paidArticlesUrl(Context context, String top, String limited) {
        return api("article/paid", "appid", AppConfig.getAppId(), "uid", uid(context),
                "token", context == null ? "" : UserUtils.getUserToken(context), "top", top, "limited", limited);
    }

    private static String tagName(TagInfoList.TagInfo tagInfo) {
        return tagInfo == null ? "" : tagInfo.getTagName();
    }

    /** Article search by keyword and publication time (seconds). */
    public static String articleTagUrl(String keyword, long startTime, long endTime, String top, String level, String offset) {
        return api("article/search", "appid", AppConfig.getAppId(), "keyword", keyword, "starttime", startTime,
                "endtime", endTime, "top", top, "level", level, "offset", offset);
    }

    // ---- home pages ----

    public static String getHomeUrl(Context context, String top, String limited) {
        return api("home/green", "appid", AppConfig.getAppId(), "top", top, "limited", limited);
    }

    public static String getHomeRecommendUrl(Context context, String top, String limited) {
        return api("home/citylab", "appid", AppConfig.getAppId(), "top", top, "limited", limited);
    }

    public static String pursuitsHomeUrl(Context context, String top, String limited) {
        return api("home/pursuits", "appid", AppConfig.getAppId(), "top", top, "limited", limited);
    }

    // ---- follow, subscribe, favourites, user ----

    public static String getFollowArticlesUrl(String uid, String updateTime) {
        return api("follow/articles", "uid", uid, "updatetime", updateTime);
    }

    public static String getFollowListUrl(String uid, String updateTime) {
        return api("follow/list", "uid", uid, "updatetime", updateTime);
    }

    public static String getFollowUrl(String uid) {
        return api("follow", "uid", uid);
    }

    public static String subscribeOrderUrl(String uid, String token) {
        return api("subscribe/order", "appid", AppConfig.getAppId(), "uid", uid, "token", token);
    }

    public static String subscribeUrl(String uid) {
        return api("subscribe", "uid", uid);
    }

    public static String getFavUploadUrl(String uid) {
        return api("fav/upload", "uid", uid);
    }

    public static String getFavListUrl(String uid) {
        return api("fav/list", "appid", AppConfig.getAppId(), "uid", uid);
    }

    public static String getUserInfoUrl(String uid) {
        return api("user/info", "appid", AppConfig.getAppId(), "uid", uid);
    }

    // ---- books ----

    public static String getBookUrl(String top, String limit) {
        return api("book/my", "top", top, "limit", limit);
    }

    public static String bookTagUrl(String column, String top, String limit) {
        return api("book/tag", "appid", AppConfig.getAppId(), "column", column, "top", top, "limit", limit);
    }

    /** Books by id (ids comma separated). */
    public static String bookDetailUrl(String ids) {
        return api("book/detail", "appid", AppConfig.getAppId(), "ids", ids);
    }

    /** The file (a password-protected zip of the EPUB) of a book link "slate://epub/&lt;name&gt;". */
    public static String bookFileUrl(String name) {
        return api("book/file", "appid", AppConfig.getAppId(), "name", name);
    }

    // ---- pay and membership ----

    public static String getMoneyPayUrl(Context context) {
        return api("pay/omoney");
    }

    public static String getVipGoodListUrl() {
        return api("vip/goods", "appid", AppConfig.getAppId());
    }

    /** Membership products of one kind (e.g. "4"), for the signed-in user. */
    public static String getVipGoodListUrl(String type, Context context) {
        return api("vip/goods", "appid", AppConfig.getAppId(), "type", type, "uid", uid(context));
    }

    /** The membership products that the signed-in user holds; JSON body {uid, usertoken, appid}. */
    public static String getUserVipGoodsUrl() {
        return api("vip/user", "appid", AppConfig.getAppId());
    }

    /** The membership levels that the signed-in user can upgrade to; JSON body {uid, usertoken, appid}. */
    public static String getVipUpgradeGoodsUrl() {
        return api("vip/upgrade", "appid", AppConfig.getAppId());
    }

    /** One membership product by id: {good:[VipGood]}. */
    public static String getProductUrl(String pid) {
        return api("vip/product", "appid", AppConfig.getAppId(), "pid", pid);
    }

    /** The notice of the member page: {code, data:{show, info}}. */
    public static String getVipAlertUrl() {
        return api("vip/notice", "appid", AppConfig.getAppId());
    }

    /** The notice of the digital edition's page: {code, data:{show, showtype, info}}. */
    public static String getDigitalShowConfigUrl() {
        return api("vip/showconfig", "appid", AppConfig.getAppId());
    }

    /** The digital card's benefits, DES-encrypted with the user's token; JSON body {uid, usertoken, appid}. */
    public static String getDigitalCardFunUrl() {
        return api("vip/digitalcard", "appid", AppConfig.getAppId());
    }

    /** The paper magazine product with its digital edition: {good:{VipGood, sublist:[VipGood]}}. */
    public static String getMagazineGoodUrl() {
        return api("magazine/good", "appid", AppConfig.getAppId());
    }

    /** The signed-in user's magazine subscriptions: {error_no, data:[{desc1, desc2, desc3}]}; JSON body {uid, usertoken, appid}. */
    public static String getMagazinePurchaseHistoryUrl() {
        return api("magazine/history", "appid", AppConfig.getAppId());
    }

    /** Web page of the membership rules. */
    public static String getVipNoticeUrl() {
        return baseUrl + "/page/vip_notice.html";
    }

    /** Updates the member's name, phone, city, address (and code); form field data = {uid, token, name, phone, city, address, code, appid}. */
    public static String getUpdateUserInfoUrl() {
        return api("vip/userinfo");
    }

    // ---- stocks and markets ----

    public static String getStockUrl() {
        return api("stock/index");
    }

    public static String getStockSortUrl() {
        return api("stock/quote");
    }

    public static String getQuoteUrl() {
        return api("stock/quote");
    }

    /** Ends with "?" parameters to be appended by the caller (e.g. "?timestamp=..."). */
    public static String getSnapshotUrl() {
        return api("stock/snapshot");
    }

    /** Ends with "id=": the caller appends the stock id. */
    public static String getStockAttentionsUrl() {
        return api("stock/attention") + "?id=";
    }

    /** Ends with "code=": the caller appends the stock code. */
    public static String getStockNewsUrl() {
        return api("stock/news") + "?code=";
    }

    public static String getStockNewsUrl(int page, String type) {
        return api("stock/analysis", "page", page, "type", type);
    }

    public static String stockNewsUrl(int page, int size) {
        return api("stock/highlight", "page", page, "size", size);
    }

    /** Base of the quote web pages: + "/hk/?code=CODE" (Hong Kong) or "/us/?code=CODE" (others). */
    public static String getStockBaseUrl() {
        return baseUrl + "/page/stock";
    }

    public static String marketIndexTabsUrl() {
        return api("market/tabs");
    }

    /** Market overview (indexes, linked articles, company highlights); the caller appends "?timestamp=...". */
    public static String marketBasicInfoUrl() {
        return api("market/basic");
    }

    /** Stock search by code or name ("wizard"). */
    public static String getStockListUrl() {
        return api("stock/quote");
    }

    // ---- other requests ----

    public static String vipInfoUrl() {
        return api("vip/info", "appid", AppConfig.getAppId());
    }

    public static String shopIndexUrl() {
        return api("shop/index", "appid", AppConfig.getAppId());
    }

    public static String shopSceneUrl(Context context, String sceneId) {
        return api("shop/scene", "appid", AppConfig.getAppId(), "id", sceneId, "uid", uid(context));
    }

    public static String bookSearchUrl(String keyword) {
        return api("book/search", "appid", AppConfig.getAppId(), "keyword", keyword);
    }

    public static String adHubUrl() {
        return api("adv/adhub");
    }

    public static String latestArticlesUrl(Context context) {
        return api("article/newest", "appid", AppConfig.getAppId(), "uid", uid(context));
    }

    /** One article; adv: the id is an ad id. */
    public static String articleDetailUrl(int articleId, boolean adv) {
        return api("article/detail", "appid", AppConfig.getAppId(), "articleid", articleId, "adv", adv ? 1 : 0);
    }

    public static String userRecommendTagUrl(Context context) {
        return api("user/recommendtag", "appid", AppConfig.getAppId(), "uid", uid(context));
    }

    public static String versionUrl(String versionName) {
        return api("version", "appid", AppConfig.getAppId(), "version", versionName, "platform", "android");
    }

    public static String locationUrl(double longitude, double latitude) {
        return api("location", "lon", longitude, "lat", latitude);
    }

    public static String appInitUrl() {
        return api("app/init");
    }

    public static String subscribeSubmitUrl(String uid) {
        return api("subscribe/submit", "uid", uid);
    }

    public static String marketSortUrl() {
        return api("market/sort", "appid", AppConfig.getAppId());
    }

    // ---- virtual coins and exchange codes (cn.com.ralrinix requests) ----

    /** The user's purchases paid with virtual coins; JSON body {appid, uid, usertoken}. */
    public static String getBuyHistoryUrl() {
        return api("coin/buyhistory");
    }

    /** The user's virtual coin top-ups; JSON body {appid, uid, usertoken}. */
    public static String getChargeHistoryUrl() {
        return api("coin/chargehistory");
    }

    /** The virtual coin account; JSON body {"PointApiRequest":{appid, uid, usertoken}}. */
    public static String getVirtualAccountUrl() {
        return api("coin/account");
    }

    /** Sends an SMS code for the pay password; JSON body {appid, uid, phonezone, phone, usertoken}. */
    public static String getVerifyCodeUrl() {
        return api("coin/verifycode");
    }

    /** Sets the pay password; JSON body {appid, uid, password, code, usertoken}. */
    public static String getSetPayPasswordUrl() {
        return api("coin/paypassword");
    }

    /** Checks an exchange code; form field data = {uid, usertoken, appid, code}. */
    public static String getCheckExchangeCodeUrl() {
        return api("exchange/check");
    }

    /** Redeems an exchange code; form fields data = {uid, usertoken, appid, code}, address = the recipient. */
    public static String getSubmitExchangeCodeUrl() {
        return api("exchange/submit");
    }

    /** What an exchange code was redeemed for; form field data = {uid, usertoken, appid, code}. */
    public static String getExchangeRecordUrl() {
        return api("exchange/record");
    }

    /** The products that exchange codes can be redeemed for. */
    public static String getExchangeProductUrl() {
        return api("exchange/products", "appid", AppConfig.getAppId());
    }
}
