/*
 * Builds the form parameters for a password-reset call: one "data" field holding a JSON object,
 * handed to the base class through setParams, with the URL taken from ApiConfig.
 */
package cn.com.ralrinix.request;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.BasicNameValuePair;
import cn.com.ralrinix.util.AppConfig;

public class ResetPasswordRequest extends BaseUserRequest {

    protected ResetPasswordRequest(String username, String code, String newPassword, String phonezone) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("phonezone", phonezone);
            json.put("appid", AppConfig.getAppId());
            // code and newpassword are left out of the JSON when null, so the same constructor can
            // send a request with only username, phonezone and appid.
            if (code != null) {
                json.put("code", code);
            }
            if (newPassword != null) {
                json.put("newpassword", newPassword);
            }
            params.add(new BasicNameValuePair("data", json.toString()));
            setParams(params);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected String getUrl() {
        return ApiConfig.getResetPasswordUrl();
    }
}
