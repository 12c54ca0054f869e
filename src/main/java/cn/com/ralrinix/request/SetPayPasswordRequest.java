/*
 * Sets a payment password. The constructor assembles the JSON body once and getRequestBody returns
 * it unchanged. Gson maps the response onto a SetPayPwEntryReal, which is stored in the entry that
 * getEntry returns.
 */
package cn.com.ralrinix.request;

import cn.com.obrafen.request.BaseRequest;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.ralrinix.model.SetPayPwEntry;

import com.google.gson.Gson;

import org.json.JSONObject;

public class SetPayPasswordRequest extends BaseRequest {
    private SetPayPwEntry entry = new SetPayPwEntry();
    private String body;

    /**
     * String.valueOf turns a null argument into the text null, so it is sent as the quoted string
     * "null" rather than JSON null; appId is sent quoted as a string.
     */
    public SetPayPasswordRequest(String uid, String userToken, int appId,
                                 String password, String code) {
        // values are JSON-quoted so quotes in them cannot break the body
        body = "{\"appid\":\"" + appId + "\",\"uid\":" + JSONObject.quote(String.valueOf(uid))
                + ",\"password\":" + JSONObject.quote(String.valueOf(password)) + ",\"code\":" + JSONObject.quote(String.valueOf(code))
                + ",\"usertoken\":" + JSONObject.quote(String.valueOf(userToken)) + "}";
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // A null response leaves the entry's data unset; otherwise Gson re-reads the JSON text,
        // and fields absent from it keep their defaults.
        if(json != null){
            SetPayPwEntry.SetPayPwEntryReal result = new Gson().fromJson(json.toString(),SetPayPwEntry.SetPayPwEntryReal.class);
            entry.setData(result);
        }
    }

    @Override
    protected void onResult(String rawData) {

    }

    public SetPayPwEntry getEntry() {
        return entry;
    }

    @Override
    protected String getRequestBody() {
        return body;
    }

    @Override
    protected String getRawBody() {
        return null;
    }

    @Override
    protected String getUrl() {
        return UrlBuilder.getSetPayPasswordUrl();
    }
}
