/*
 * Requests user information from a URL built from a uid. The second constructor uses the signed-in
 * uid and adds token and type parameters, which the first constructor leaves out. parseResponse
 * only defers to ParamsRequest, and no cache key is given.
 */
package cn.com.obrafen.request;

import android.content.Context;

import cn.com.obrafen.BasicNameValuePair;
import cn.com.drararel.util.UserUtils;

import org.json.JSONObject;

/**
 *
 * 描述：获取用户信息
 */
public class UserInfoRequest extends ParamsRequest {

    private String url;

    public UserInfoRequest(String uid) {
        this.url = UrlBuilder.getUserInfoUrl(uid);
    }

    /** The signed-in user's account, sent with the token and the kind of information wanted. */
    public UserInfoRequest(Context context, String token, String type) {
        this(UserUtils.getUid(context));
        // The parameters are added after this(...) has already set the URL, into the params list
        // that comes from ParamsRequest.
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("type", type));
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
