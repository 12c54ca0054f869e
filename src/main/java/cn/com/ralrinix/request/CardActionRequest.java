/*
 * Posts one card to the card-action URL and reports whether the server accepted it. A constructor
 * fills params once with a single "data" field, built either from a Card.CardItem or from a JSON
 * string the caller supplies. getParams hands back that same list. parseResponse copies the
 * reply's error code and message into result, which getResult exposes.
 */
package cn.com.ralrinix.request;

import cn.com.obrafen.BasicNameValuePair;
import cn.com.obrafen.NameValuePair;
import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.model.ErrorInfo;
import cn.com.ralrinix.model.Card;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Writes a card: form field data = the card as JSON {uid, appId, type, fuid, contents, title, time}
 * (or JSON given as is); reply error{code, msg}, code 0 = written.
 */
public class CardActionRequest extends DataFetchMode {
    private final ErrorInfo result = new ErrorInfo();
    private final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

    public CardActionRequest(Card.CardItem item) {
        JSONObject data = new JSONObject();
        putParam(data, "uid", item.getUid());
        // appId and type are numbers, so String.valueOf turns them into text before they go into
        // the JSON; a type of 3 becomes "3".
        putParam(data, "appId", String.valueOf(item.getAppId()));
        putParam(data, "type", String.valueOf(item.getType()));
        putParam(data, "fuid", item.getFuid());
        putParam(data, "contents", item.getContents());
        putParam(data, "title", item.getTitle());
        putParam(data, "time", item.getTime());
        params.add(new BasicNameValuePair("data", data.toString()));
    }

    /**
     * The string is sent unchanged and unchecked, so the caller must supply the full card JSON
     * itself.
     */
    public CardActionRequest(String json) {
        params.add(new BasicNameValuePair("data", json));
    }

    @Override
    protected ArrayList<NameValuePair> getParams() {
        return params;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // json is read without a null check, so a parsed reply object is required. With no "error"
        // object, result keeps the values ErrorInfo starts with. A missing "code" counts as 0.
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
        return ApiConfig.getCardActionUrl();
    }
}
