/*
 * Sends uid, token and app id as one JSON "data" form parameter to the token validation address,
 * and leaves reply handling to BaseUserRequest.
 */
package cn.com.ralrinix.request;

import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.BasicNameValuePair;
import cn.com.obrafen.util.AppConfig;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * token校验
 */
public class TokenValidateRequest extends BaseUserRequest {

    protected TokenValidateRequest(String uid, String token) {

        ArrayList<NameValuePair> temList = new ArrayList<NameValuePair>();
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("token", token);
            // This AppConfig is the one in the obrafen package, and its app id is put without text
            // conversion, so its JSON type follows getAppId's return type.
            json.put("appid", AppConfig.getAppId());

            temList.add(new BasicNameValuePair("data", json.toString()));
            setParams(temList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getUrl() {
        return ApiConfig.getTokenValidateUrl();
    }
}
