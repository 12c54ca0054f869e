package cn.com.ralrinix.request;

import android.net.Uri;

import cn.com.obrafen.request.UrlBuilder;
import cn.com.obrafen.util.AppConfig;

/**
 * Addresses of the user module's server calls and pages, on the app server of UrlBuilder.baseUrl.
 */
public class ApiConfig {

    /** Account login; form field data holds the DES-encrypted {username, password, phonezone, appid}. */
    public static String getLoginUrl() {
        return UrlBuilder.baseUrl + "/api/user/login";
    }

    /** Web page for subscribing to the printed magazine. */
    public static String getMagazineOrderUrl() {
        return UrlBuilder.baseUrl + "/page/magazine_order.html";
    }

    /**
     * Creates a membership order paid through payType (1 WeChat); JSON body
     * {uid, usertoken, pid, appid, marketkey[, issign]}.
     */
    public static String getPayOrderUrl(int payType) {
        return UrlBuilder.baseUrl + "/api/pay/order?appid=" + AppConfig.getAppId() + "&paytype=" + payType;
    }

    /**
     * The signed-in user's paid orders (subscriptions); JSON body {uid, usertoken, appid}; reply
     * {order:[{id, name, goodId, endTime (seconds)}]}.
     */
    public static String getPaidOrderListUrl() {
        return UrlBuilder.baseUrl + "/api/pay/orders?appid=" + AppConfig.getAppId();
    }

    /** The signed-in user's delivery address; JSON body {uid, usertoken, appid}. */
    public static String getAddressUrl() {
        return UrlBuilder.baseUrl + "/api/user/address";
    }

    /** Adds a delivery address; JSON body {uid, usertoken, appid, name, phone, city, address, zipcode}. */
    public static String getAddAddressUrl() {
        return UrlBuilder.baseUrl + "/api/user/address/add";
    }

    /** Changes a delivery address; JSON body as getAddAddressUrl with its id. */
    public static String getUpdateAddressUrl() {
        return UrlBuilder.baseUrl + "/api/user/address/update";
    }

    /** QR code image of the member's electronic card. */
    public static String getVipQrCodeUrl(String uid, String token) {
        return UrlBuilder.baseUrl + "/api/vip/qrcode?appid=" + AppConfig.getAppId() + "&uid=" + Uri.encode(uid)
                + "&usertoken=" + Uri.encode(token);
    }

    /**
     * Tells the server the state of an order paid through a pay service; JSON body
     * {uid, usertoken, appid, oid, status[, purchasedata]}.
     */
    public static String getPayNotifyUrl() {
        return UrlBuilder.baseUrl + "/api/pay/notify?appid=" + AppConfig.getAppId();
    }

    /** Web page of the magazine shop (buying single issues). */
    public static String getBuyUrl() {
        return UrlBuilder.baseUrl + "/page/buy.html";
    }

    /** Web page of the magazines the user has subscribed to. */
    public static String getMyOrderedUrl() {
        return UrlBuilder.baseUrl + "/page/my_ordered.html";
    }

    /** Web page of the wealth-management membership. */
    public static String getLicaiUrl() {
        return UrlBuilder.baseUrl + "/page/licai.html";
    }

    /** Web page of the user's vouchers. */
    public static String getVouchersUrl() {
        return UrlBuilder.baseUrl + "/page/vouchers.html";
    }

    /** Adds an article to the user's reading history; JSON body {uid, usertoken, articleid, type, catid, appid}. */
    public static String getAddReadHistoryUrl() {
        return UrlBuilder.baseUrl + "/api/user/readhistory/add";
    }

    /** The user's reading history, a page at a time; JSON body {uid, usertoken, page, size, appid}. */
    public static String getReadHistoryUrl() {
        return UrlBuilder.baseUrl + "/api/user/readhistory";
    }

    private static String user(String name) {
        return UrlBuilder.baseUrl + "/api/user/" + name;
    }

    // ---- account (form field data, reply: the user, see BaseUserRequest) ----

    /** Registration; data = DES{username, password, phonezone, appid[, code, phone, nickname]}. */
    public static String getRegisterUrl() {
        return user("register");
    }

    /** Login with a token; data = {uid, token, appid}. */
    public static String getTokenLoginUrl() {
        return user("tokenlogin");
    }

    /** Checks a token; data = {uid, token, appid}. */
    public static String getTokenValidateUrl() {
        return user("tokenvalidate");
    }

    /** Resets a forgotten password; data = {username, phonezone, appid[, code, newpassword]}. */
    public static String getResetPasswordUrl() {
        return user("resetpassword");
    }

    /** Changes the password; data = {uid, token, username, password, newpassword}. */
    public static String getChangePasswordUrl() {
        return user("changepassword");
    }

    /** Changes account or profile fields; data = the fields (see UpdateUserRequest). */
    public static String getUpdateUserUrl() {
        return user("update");
    }

    /** Binds a phone, e-mail or third-party account; data = {uid, token, type, username, code, phonezone, appid}. */
    public static String getBindAccountUrl() {
        return user("bind");
    }

    /** Deletes the account; data = {uid, token, appid}; reply error{no, desc}. */
    public static String getDeleteAccountUrl() {
        return user("delete");
    }

    /** Checks a token; data = {uid, token, appid}; reply {code, msg}. */
    public static String getAuthUrl() {
        return user("auth");
    }

    /** The user's record; JSON body {uid, token, type, app_version, appid}; reply {code, msg}. */
    public static String getUserInfoUrl() {
        return user("info");
    }

    /** Asks for an SMS code; body DES{phone, zone, time, type (1 register, 3 reset), from, appid}. */
    public static String getSendCodeUrl() {
        return user("sendcode");
    }

    /** Asks for an SMS login code; JSON body {phone, phonezone, tpl, appid}. */
    public static String getSmsLoginUrl() {
        return user("smslogin");
    }

    /** Checks an SMS code; JSON body {phone, phonezone, code, time, appid}. */
    public static String getVerifyCodeUrl() {
        return user("verifycode");
    }

    /** Uploads an avatar; multipart part "image"; reply {status, msg, url, avatar}. */
    public static String getUploadAvatarUrl() {
        return user("avatar");
    }

    /** Feedback; multipart fields Name, Phone or Email, Question, AppId, Version, DeviceId, UserId, files file1..file3. */
    public static String getFeedbackUrl() {
        return user("feedback");
    }

    /** Profiles of users; "&uids=a,b" is appended. */
    public static String getUserListUrl() {
        return user("list") + "?appid=" + AppConfig.getAppId();
    }

    /** Activation campaigns offered to the user. */
    public static String getActiveUrl(String uid, String token) {
        return user("active") + "?appid=" + AppConfig.getAppId() + "&uid=" + Uri.encode(uid)
                + "&token=" + Uri.encode(token);
    }

    /** Domain owner and ICP licence shown in the about page. */
    public static String getIcpUrl() {
        return user("icp") + "?appid=" + AppConfig.getAppId();
    }

    /** Web page of the virtual coin account's help. */
    public static String getVirtualMoneyUrl() {
        return UrlBuilder.baseUrl + "/page/virtual_money.html";
    }

    /** The user's new messages; "/uid/<uid>/last_id/<id>" is appended. */
    public static String getMessageListUrl() {
        return user("message");
    }

    // ---- coins ----

    /** Coin rules; JSON body {"PointApiRequest":{appid, uid, usertoken}}. */
    public static String getPointListUrl() {
        return user("point/rules");
    }

    /** The user's coins; JSON body {"PointApiRequest":{appid, uid, usertoken}}. */
    public static String getPointOutUrl() {
        return user("point/user");
    }

    /** The user's Duiba mall page; "&time=" is appended; JSON body {"PointApiRequest":{appid, uid, usertoken}}. */
    public static String getDuibaUrl() {
        return user("point/duiba") + "?appid=" + AppConfig.getAppId();
    }

    /** The coin tasks of the app. */
    public static String getTaskListUrl() {
        return user("task/list") + "?appid=" + AppConfig.getAppId();
    }

    /** The state of the signed-in user's coin tasks; data = {uid, usertoken, appid}. */
    public static String getTaskStatusUrl() {
        return user("task/status");
    }

    /** Coin balance and action rules; fields appid, uid, token. */
    public static String getActionRuleListUrl() {
        return user("actionrule/list");
    }

    /** Reports actions for rules; fields appid, uid, token, actionruleids; reply {status, msg}. */
    public static String getActionRuleUrl() {
        return user("actionrule");
    }

    /** Goods that coins buy; GET. */
    public static String getGoodsUrl() {
        return user("goods") + "?appid=" + AppConfig.getAppId();
    }

    /** The user's exchange orders; fields appid, uid, token. */
    public static String getUserOrderListUrl() {
        return user("orders");
    }

    /** Exchanges coins for a good; fields appid, uid, token, goodsid[, address, name, phone]; reply {status, msg}. */
    public static String getCreateOrderUrl() {
        return user("order/create");
    }

    /** Records an action on an article's resource; data = {uid, articleid, resid, actiontype, actionposition, appid}. */
    public static String getTextBaseUrl() {
        return user("textbase");
    }

    // ---- cards ----

    /** A user's cards; "/uid/<uid>" and the paging suffix are appended. */
    public static String getCardUrl() {
        return user("card");
    }

    /** One card. */
    public static String getCardUrl(String cardId) {
        return user("card/id/") + Uri.encode(cardId);
    }

    /** A user's cards as seen by another user; "/uid/<uid>/customer_uid/<uid>" and the paging suffix are appended. */
    public static String getTimelineCardUrl() {
        return user("card/timeline");
    }

    /** The public card timeline; the paging suffix is appended. */
    public static String getTimelineUrl() {
        return user("card/square");
    }

    /** The cards about an article. */
    public static String getArticleCardUrl(String articleId, String issueId, String uid) {
        return user("card/article") + "?appid=" + AppConfig.getAppId() + "&articleid=" + Uri.encode(articleId)
                + "&issueid=" + Uri.encode(issueId) + "&uid=" + Uri.encode(uid);
    }

    /** Writes a card; data = the card (uid, appid, type, fuid, contents, title, time). */
    public static String getCardActionUrl() {
        return user("card/add");
    }

    /** Deletes a card; data = {uid, id, submit}. */
    public static String getDeleteCardUrl() {
        return user("card/delete");
    }

    /** Adds (type 0) or removes (type 1) cards from the favourites; data = {uid, ids, type}. */
    public static String getCardFavoriteUrl() {
        return user("card/favorite");
    }

    /** The cards of the signed-in account to keep on the device; data = {uid, token}. */
    public static String getCardSyncUrl() {
        return user("card/sync");
    }

    /** Comments of cards; "/cardids/<a,b>/comment_id/<id>/new/<0|1>" is appended. */
    public static String getCommentListUrl() {
        return user("card/comments");
    }

    /** Writes a comment; data = {uid, cardid, time, content}. */
    public static String getCommentSubmitUrl() {
        return user("card/comment");
    }

    /** A user's card profile (counts, followed); "/uid/<uid>[/customer_uid/<uid>]" is appended. */
    public static String getUserCardInfoUrl() {
        return user("card/user");
    }

    /** The signed-in user's card profile; data = {uid, token}. */
    public static String getCardUserUrl() {
        return user("card/me");
    }

    /** Users of a list (0 recommended, 1 follows, 2 fans); "/uid/<uid>/type/<t>/offset_id/<id>" is appended. */
    public static String getUserCardListUrl() {
        return user("card/users");
    }

    /** Follows users; data = {uid, auid:[{uid}]}. */
    public static String getFollowStateUrl() {
        return user("follow");
    }

    /** Unfollows users; data = {uid, auid:[{uid}]}. */
    public static String getUnfollowUrl() {
        return user("unfollow");
    }
}
