/*
 * Sends a request that awards points to a user for one rule. The constructor writes the whole JSON
 * body once, and getRequestBody returns it unchanged. parseResponse maps the reply through Gson
 * into pointEntry, which callers read with getPointEntry. Nothing is cached, since getCacheKey
 * returns null.
 */
package cn.com.obrafen.request;

import android.content.Context;

import cn.com.obrafen.model.AddPointOutEntry;
import cn.com.obrafen.util.AppConfig;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 用户积分增加请求
 */
public class AddPointRequest extends BaseRequest {

    /**
     * These are values a caller can pass as ruleId. Each is sent to the server exactly as written
     * here.
     */
    public static final String USER_BIND_PHONE_EVENT = "EVENT_USER_BINDPHONE";      // 用户绑定手机号
    public static final String USER_LOGIN_EVENT = "EVENT_USER_LOGIN";               // 用户登录
    public static final String ARTICLE_READ_EVENT = "EVENT_ARTILCE_READ";           // 文章阅读
    public static final String ARTICLE_SHARE_EVENT = "EVENT_ARTILCE_SHARE";         // 文章分享
    public static final String GOODS_CONSUME_EVENT = "EVENT_CONSUME_GOODS";         // 用户购买商品
    public static final String FINANCIAL_CONSUME_EVENT = "EVENT_CONSUME_FINANCIA";  // 用户购买理财产品

    private AddPointOutEntry pointEntry;
    private String requestBody;

    public AddPointRequest(Context context, String uid, String ssoToken, String ruleId,
            int pointNum, String resource) {
        // pointEntry is created before any response, so getPointEntry never returns null, though
        // its data stays unset until parseResponse runs.
        pointEntry = new AddPointOutEntry();
        StringBuilder builder = new StringBuilder();
        builder.append("{\"PointApiRequest\":");
        // appid, uid and pointnum are appended without quotes, while usertoken, ruleId and
        // resource are wrapped in quotes. For example, ruleId "EVENT_USER_LOGIN" with pointNum 5
        // gives {"ruleId":"EVENT_USER_LOGIN","pointnum":5,"resource":"..."} inside pointdata.
        builder.append("{\"appid\":").append(AppConfig.getAppId());
        builder.append(",\"uid\":").append(uid);
        builder.append(",\"usertoken\":\"").append(ssoToken).append("\"");
        // pointdata is written as an array but holds exactly one entry for the single ruleId.
        builder.append(",\"pointdata\":[");
        builder.append("{\"ruleId\":\"").append(ruleId).append("\"");
        builder.append(",\"pointnum\":").append(pointNum);
        builder.append(",\"resource\":\"").append(resource).append("\"}]");
        builder.append("}}");
        requestBody = builder.toString();
    }

    @Override
    protected String getUrl() {
        return UrlBuilder.pointUrl();
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    @Override
    protected void onResult(String content) {

    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {
        // The whole response object is serialized back to a string and mapped by Gson onto
        // AddPointOutEntry2, which then becomes pointEntry's data.
        pointEntry.setData((new Gson()).fromJson(jsonObject.toString(),
                AddPointOutEntry.AddPointOutEntry2.class));
    }

    /**
     * @return the pointEntry
     */
    public AddPointOutEntry getPointEntry() {
        return pointEntry;
    }

    @Override
    protected String getRequestBody() {
        return requestBody;
    }

}
