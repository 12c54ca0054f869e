/*
 * Submits a change to one subscribed column. The constructor packs uid, app id, token and a
 * one-entry "col" array (name, parent, isdelete) into a JSON string, sent as the form parameter
 * "data". parseResponse copies the server's error number and message into the ErrorInfo that
 * getResult returns. The URL is built from the uid.
 */
package cn.com.obrafen.request;

import cn.com.obrafen.model.SubscribeOrderList;
import cn.com.obrafen.BasicNameValuePair;
import cn.com.obrafen.NameValuePair;
import cn.com.drararel.model.ErrorInfo;
import cn.com.obrafen.util.AppConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订阅
 *
 */
public class SubscribeRequest extends BaseRequest {
    private ArrayList<NameValuePair> requests;
    private ErrorInfo result;
    private String uid;

    public SubscribeRequest(String uid, String user_token,
                            SubscribeOrderList.SubscribeColumn obj) {
        this.uid = uid;
        result = new ErrorInfo();
        requests = new ArrayList<>();
        JSONObject json = new JSONObject();
        // If building the JSON throws, the exception is printed and requests stays empty, so no
        // "data" parameter is sent.
        try {
            json.put("uid", uid);
            json.put("appid", AppConfig.getAppId());
            json.put("token", user_token);

            JSONArray col = new JSONArray();
            // The column is sent as a single-element array holding name, parent and the delete
            // flag.
            JSONObject o = new JSONObject();
            o.put("name", obj.getName());
            o.put("parent", obj.getParent());
            o.put("isdelete", obj.getIsDelete());
            col.put(o);
            if (!isEmpty(col))
                json.put("col", col);
            requests.add(new BasicNameValuePair("data", json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {
        // Only the "error" object is read; when it is absent, result is left as it was
        // constructed.
        JSONObject obj = jsonObject.optJSONObject("error");
        if (obj != null) {
            result.setNo(obj.optInt("no"));
            result.setDesc(obj.optString("msg"));
        }
    }

    @Override
    protected void onResult(String data) {
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    public ErrorInfo getResult() {
        return result;
    }

    @Override
    protected ArrayList<NameValuePair> getParams() {
        return requests;
    }

    @Override
    protected String getUrl() {
        return UrlBuilder.subscribeUrl(uid);
    }


}
