/*
 * Loads the coin tasks together with the signed-in user's status for each one. getParams builds
 * the "data" field each time it is called, from the uid and token that UserUtils holds for the
 * current context. parseResponse lets Gson map the whole reply into result.
 */
package cn.com.ralrinix.request;

import cn.com.obrafen.BasicNameValuePair;
import cn.com.obrafen.NameValuePair;
import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.model.PointListOutEntry;
import cn.com.ralrinix.util.AppConfig;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The signed-in user's coin tasks with their state (status, statusDesc): form field
 * data = {uid, usertoken, appid}, reply as PointListRequest's {"err":{"no"}, "rules":[...]}.
 */
public class TaskStatusRequest extends DataFetchMode {
    private PointListOutEntry result = new PointListOutEntry();

    @Override
    protected ArrayList<NameValuePair> getParams() {
        JSONObject data = new JSONObject();
        // getContext() has to be set by the time getParams runs. Because uid and token are looked
        // up at that point, they belong to whoever is signed in when the request is sent.
        putParam(data, "uid", UserUtils.getUid(getContext()));
        putParam(data, "usertoken", UserUtils.getUserToken(getContext()));
        putParam(data, "appid", String.valueOf(AppConfig.getAppId()));
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("data", data.toString()));
        return params;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // The whole reply, including "err" and "rules", is mapped onto PointListOutEntry2. Reply
        // fields that class does not declare are ignored.
        result.setData(new Gson().fromJson(json.toString(), PointListOutEntry.PointListOutEntry2.class));
    }

    public PointListOutEntry getResult() {
        return result;
    }

    @Override
    protected String getUrl() {
        return ApiConfig.getTaskStatusUrl();
    }
}
