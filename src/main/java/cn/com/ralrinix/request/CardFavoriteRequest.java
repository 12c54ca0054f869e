/*
 * Adds cards to a user's favourites or removes them, then reports the server's answer. The
 * constructor packs uid, the comma-separated ids and the type into one "data" field. parseResponse
 * fills result from the reply's error object.
 */
package cn.com.ralrinix.request;

import cn.com.obrafen.BasicNameValuePair;
import cn.com.obrafen.NameValuePair;
import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.model.ErrorInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Adds cards to (type 0) or removes them from (type 1) uid's favourites: form field
 * data = {uid, ids (comma-separated card ids), type}; reply error{code, msg}, code 0 = done.
 */
public class CardFavoriteRequest extends DataFetchMode {
    private final ErrorInfo result = new ErrorInfo();
    private final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

    public CardFavoriteRequest(String uid, String cardIds, int type) {
        JSONObject data = new JSONObject();
        putParam(data, "uid", uid);
        putParam(data, "ids", cardIds);
        // The type goes in as text, so 0 becomes "0" and 1 becomes "1"; other values are passed on
        // as they are.
        putParam(data, "type", String.valueOf(type));
        params.add(new BasicNameValuePair("data", data.toString()));
    }

    @Override
    protected ArrayList<NameValuePair> getParams() {
        return params;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // If there is no "error" object, result keeps its initial values. A missing "code" reads
        // as 0.
        JSONObject error = json.optJSONObject("error");
        if (error != null) {
            result.setNo(error.optInt("code", 0));
            result.setDesc(error.optString("msg", ""));
        }
    }

    public ErrorInfo getResult() {
        return result;
    }

    @Override
    protected String getUrl() {
        return ApiConfig.getCardFavoriteUrl();
    }
}
