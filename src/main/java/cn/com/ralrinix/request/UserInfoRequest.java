/*
 * User-info request whose JSON body is rebuilt on each getRequestBody call from the stored uid and
 * token plus fixed type, version and appid fields; parseResponse copies the reply's code and msg
 * into an ErrorInfo that getResult returns.
 */
package cn.com.ralrinix.request;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.request.BaseRequest;
import cn.com.obrafen.util.AppConfig;
import cn.com.drararel.model.ErrorInfo;

public class UserInfoRequest extends BaseRequest {

    private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    private String uid;
    private String token;
    private ErrorInfo result;

    public UserInfoRequest(String uid, String token) {
        this.uid = uid;
        this.token = token;
        result = new ErrorInfo();
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Missing fields default to 0 and an empty string; a null reply leaves the ErrorInfo
            // as it was constructed.
            result.setNo(jsonObject.optInt("code", 0));
            result.setDesc(jsonObject.optString("msg", ""));
        }
    }

    public ErrorInfo getResult() {
        return result;
    }

    @Override
    protected void onResult(String result) {
    }

    @Override
    protected String getUrl() {
        return ApiConfig.getUserInfoUrl();
    }

    protected void setParams(ArrayList<NameValuePair> params) {
        this.params = params;
    }

    @Override
    protected Map<String, String> getHeaders() {
        return null;
    }

    @Override
    protected String getRequestBody() {
        JSONObject json = new JSONObject();
        // Any exception from putParam is swallowed, so the body is still returned with whichever
        // fields were added before the failure.
        try {
            putParam(json, "uid", uid);
            putParam(json, "token", token);
            putParam(json, "type", "android");
            putParam(json, "app_version", "6.3.2");
            putParam(json, "appid", AppConfig.getAppId() + "");
        } catch (Exception e) {
        }
        return json.toString();
    }
}
