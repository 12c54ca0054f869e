/*
 * Token login request: the constructor packs uid, token and appid into a JSON object sent as the
 * single "data" form field via setParams, and parseResponse just delegates to BaseUserRequest.
 */
package cn.com.ralrinix.request;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.BasicNameValuePair;
import cn.com.ralrinix.util.AppConfig;

/**
 * token登录
 * 
 * 
 */
public class TokenLoginRequest extends BaseUserRequest {
    private Context context;

    protected TokenLoginRequest(Context con, String uid, String usertoken) {
        context = con;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("token", usertoken);
            // appid is concatenated with an empty string so it goes into the JSON as text, e.g.
            // "5" rather than 5; on JSONException setParams is never called.
            json.put("appid", AppConfig.getAppId() + "");
            params.add(new BasicNameValuePair("data", json.toString()));
            setParams(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 处理返回
     * 
     * @param jsonObject
     */
    @Override
    protected void parseResponse(JSONObject jsonObject) {
        super.parseResponse(jsonObject);
    }

    @Override
    protected String getUrl() {
        return ApiConfig.getTokenLoginUrl();
    }
}
