/*
 * Records what the signed-in user did with one resource of an article at a given position. The
 * constructor builds a single "data" field: uid from UserUtils, the ids, the action type and
 * position as text, and the app id. parseResponse copies the reply's error code and message into
 * entry, which getEntry exposes.
 */
package cn.com.ralrinix.request;

import android.content.Context;

import cn.com.obrafen.BasicNameValuePair;
import cn.com.obrafen.NameValuePair;
import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.util.AppConfig;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Records the signed-in user's action (actiontype) on a resource of an article at a position:
 * form field data = {uid, articleid, resid, actiontype, actionposition, appid}; reply
 * error{code, msg}, code 0 = recorded.
 */
public class TextBaseBuilder extends DataFetchMode {
    private final ErrorInfo entry = new ErrorInfo();
    private final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

    public TextBaseBuilder(Context context, String articleid, String resid, int actiontype, int actionpostion) {
        // Sets the inherited context field here, so the request keeps the context it was built
        // with.
        this.context = context;
        JSONObject data = new JSONObject();
        // uid is read once, when the request is built, so a later sign-in or sign-out does not
        // change what is sent.
        putParam(data, "uid", UserUtils.getUid(context));
        putParam(data, "articleid", articleid);
        putParam(data, "resid", resid);
        putParam(data, "actiontype", String.valueOf(actiontype));
        // Both ints are sent as text, so an action position of 2 becomes "2".
        putParam(data, "actionposition", String.valueOf(actionpostion));
        putParam(data, "appid", String.valueOf(AppConfig.getAppId()));
        params.add(new BasicNameValuePair("data", data.toString()));
    }

    @Override
    protected ArrayList<NameValuePair> getParams() {
        return params;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // With no "error" object, entry keeps its initial values. A missing "code" reads as 0, the
        // value for "recorded".
        JSONObject error = json.optJSONObject("error");
        if (error != null) {
            entry.setNo(error.optInt("code", 0));
            entry.setDesc(error.optString("msg", ""));
        }
    }

    public ErrorInfo getEntry() {
        return entry;
    }

    @Override
    protected String getUrl() {
        return ApiConfig.getTextBaseUrl();
    }
}
