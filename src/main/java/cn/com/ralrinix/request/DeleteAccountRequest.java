package cn.com.ralrinix.request;

import cn.com.obrafen.BasicNameValuePair;
import cn.com.obrafen.NameValuePair;
import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.model.ErrorInfo;
import cn.com.ralrinix.util.AppConfig;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Deletes ("注销") the user's account: form field data = {uid, token, appid}; reply
 * error{no, desc}. A reply with a non-zero no makes the request fail, so only a deleted account
 * reaches the caller as a result.
 */
public class DeleteAccountRequest extends DataFetchMode {
    private final ErrorInfo result = new ErrorInfo();
    private final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

    public DeleteAccountRequest(String uid, String token) {
        JSONObject data = new JSONObject();
        putParam(data, "uid", uid);
        putParam(data, "token", token);
        putParam(data, "appid", String.valueOf(AppConfig.getAppId()));
        params.add(new BasicNameValuePair("data", data.toString()));
    }

    @Override
    protected ArrayList<NameValuePair> getParams() {
        return params;
    }

    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        JSONObject error = json.optJSONObject("error");
        result.setNo(error == null ? -1 : error.optInt("no", -1));
        result.setDesc(error == null ? "" : error.optString("desc", ""));
        if (result.getNo() != 0) {
            throw new IllegalStateException("account not deleted: " + result.getNo() + " " + result.getDesc());
        }
    }

    public ErrorInfo getResult() {
        return result;
    }

    @Override
    protected String getUrl() {
        return ApiConfig.getDeleteAccountUrl();
    }
}
