/*
 * Sends a points-list request for one user and app, then maps the whole JSON response with Gson
 * onto PointListOutEntry2 and stores it in the PointListOutEntry returned by getPointListOutEntry.
 */
package cn.com.ralrinix.api;

import cn.com.obrafen.api.BaseOperate;
import cn.com.ralrinix.request.ApiConfig;
import cn.com.ralrinix.model.PointListOutEntry;

import com.google.gson.Gson;

import org.json.JSONObject;

public class GetPointListOperate extends BaseOperate {

    private String paramJson;

    public GetPointListOperate(String uid, String token, int appId) {
        // Same body shape as the other point requests: appId 3, uid 42 and token ab give
        // {"PointApiRequest":{"appid":3,"uid":42,"usertoken":"ab"}}.
        paramJson = "{\"PointApiRequest\":{\"appid\":" + appId + ",\"uid\":" + uid
                + ",\"usertoken\":" + "\"" + token + "\"" + "}}";
    }

    @Override
    protected String getUrl() {
        return ApiConfig.getPointListUrl();
    }

    private PointListOutEntry outEntry = new PointListOutEntry();

    @Override
    protected void handler(JSONObject json) {
        // Each handled response replaces the data on the same outEntry object.
        outEntry.setData(new Gson().fromJson(json.toString(),
                PointListOutEntry.PointListOutEntry2.class));
    }

    @Override
    protected String getParmJson() {
        return paramJson;
    }

    public PointListOutEntry getPointListOutEntry() {
        return outEntry;
    }

    @Override
    protected String getDefaultFileName() {
        return null;
    }

    @Override
    protected void saveData(String data) {

    }
}
