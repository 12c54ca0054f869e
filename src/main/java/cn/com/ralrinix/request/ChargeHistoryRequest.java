/*
 * Sends a JSON body with app id, uid and token to fetch a user's charge history. Gson maps the
 * whole reply onto the inner data class, and the result is stored in a holder created up front.
 * The body is built once in the constructor, and getRequestBody returns it unchanged.
 */
package cn.com.ralrinix.request;

import cn.com.obrafen.request.BaseRequest;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.ralrinix.model.UserChargeHistoryEntry;

import com.google.gson.Gson;

import org.json.JSONObject;

public class ChargeHistoryRequest extends BaseRequest {

    private UserChargeHistoryEntry chargeHistory;
    private String requestBody;

    public ChargeHistoryRequest(String uid, String token, int appId) {
        chargeHistory = new UserChargeHistoryEntry();
        // uid is written without quotes, so it lands as a JSON number and must be numeric text for
        // the body to be valid JSON, while token is quoted; e.g. uid "42", token "t", appId 3
        // gives {"appid":3,"uid":42,"usertoken":"t"}.
        requestBody = "{\"appid\":"
                + appId + ",\"uid\":" + uid + ",\"usertoken\":\"" + token + "\"}";
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) return;
        // The reply is turned back into text and handed to Gson, which matches its keys to the
        // field names of the inner class.
        chargeHistory.setData(new Gson().fromJson(
                jsonObject.toString(),
                UserChargeHistoryEntry.UserChargeHistoryEntryReal.class));
    }

    public UserChargeHistoryEntry getChargeHistory() {
        return chargeHistory;
    }

    @Override
    protected String getRequestBody() {
        return requestBody;
    }

    @Override
    protected String getUrl() {
        return UrlBuilder.getChargeHistoryUrl();
    }

    @Override
    protected void onResult(String arg0) {
        // 不做处理
    }

    @Override
    protected String getRawBody() {
        return null;
    }
}
