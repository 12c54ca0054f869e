package cn.com.obrafen.request;

import org.json.JSONObject;

/**
 *
 * 描述：获取用户信息
 */
public class UserInfoRequest extends ParamsRequest {

    private String url;

    /**
     * The URL is built once from uid here, and getUrl returns that same string on every call.
     */
    public UserInfoRequest(String uid) {
        this.url = UrlBuilder.getUserInfoUrl(uid);
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    @Override
    protected void onResult(String result) {
    }

    @Override
    protected void parseResponse(JSONObject response) {
        super.parseResponse(response);
    }

    @Override
    protected String getUrl() {
        return url;
    }
}
