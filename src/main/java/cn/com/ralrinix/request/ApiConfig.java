package cn.com.ralrinix.request;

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

    /** Adds an article to the user's reading history; JSON body {uid, usertoken, articleid, type, catid, appid}. */
    public static String getAddReadHistoryUrl() {
        return UrlBuilder.baseUrl + "/api/user/readhistory/add";
    }
}
