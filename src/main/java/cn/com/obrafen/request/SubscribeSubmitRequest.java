/*
 * Builds the whole form at construction: a single field, data, holding the user, app id, token and
 * column list as JSON text, added to the params of ParamsRequest. Only the uid is kept, for the
 * URL.
 */
package cn.com.obrafen.request;

import cn.com.obrafen.BasicNameValuePair;
import cn.com.obrafen.model.SubscribeOrderList;
import cn.com.obrafen.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Submits the user's subscribed columns at once, as SubscribeRequest does for one: a form field
 * "data" = {"uid","appid","token","col":[{"name","parent","isdelete"}]}. The reply is the error
 * block of ParamsRequest.
 */
public class SubscribeSubmitRequest extends ParamsRequest {
    private final String uid;

    public SubscribeSubmitRequest(String uid, String token, List<SubscribeOrderList.SubscribeColumn> columns) {
        this.uid = uid;
        // JSONObject.put can throw the checked JSONException; it is rethrown unchecked, so
        // construction fails at once instead of leaving the form without its data field.
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("appid", AppConfig.getAppId());
            json.put("token", token);
            JSONArray col = new JSONArray();
            // A null column list sends an empty col array.
            if (columns != null) {
                for (SubscribeOrderList.SubscribeColumn column : columns) {
                    JSONObject o = new JSONObject();
                    o.put("name", column.getName());
                    o.put("parent", column.getParent());
                    // Each column carries its own isdelete flag, so additions and removals travel
                    // in the same list.
                    o.put("isdelete", column.getIsDelete());
                    col.put(o);
                }
            }
            json.put("col", col);
            params.add(new BasicNameValuePair("data", json.toString()));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected String getUrl() {
        return UrlBuilder.subscribeSubmitUrl(uid);
    }
}
