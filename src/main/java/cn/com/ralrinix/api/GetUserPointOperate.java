/*
 * Builds a wrapped points request for one user and app, fetches the point-out URL, and maps the
 * full response with Gson onto UserPointOutEntry2. The result is stored in the shared outEntry,
 * which is read through getUserPointOutEntry.
 */
package cn.com.ralrinix.api;

import cn.com.obrafen.api.BaseOperate;
import cn.com.ralrinix.request.ApiConfig;
import cn.com.ralrinix.model.UserPointOutEntry;

import com.google.gson.Gson;

import org.json.JSONObject;

public class GetUserPointOperate extends BaseOperate {

    private String paramJson;

    public GetUserPointOperate(String uid, String token, int appId) {
        // Produces {"PointApiRequest":{"appid":3,"uid":42,"usertoken":"ab"}} for appId 3, uid 42
        // and token ab.
        paramJson = "{\"PointApiRequest\":{\"appid\":" + appId + ",\"uid\":" + uid
                + ",\"usertoken\":" + "\"" + token + "\"" + "}" + "}";
    }

    @Override
    protected String getUrl() {
        return ApiConfig.getPointOutUrl();
    }

    private UserPointOutEntry outEntry = new UserPointOutEntry();

    @Override
    protected void handler(JSONObject json) {
        outEntry.setData(new Gson().fromJson(json.toString(),
                UserPointOutEntry.UserPointOutEntry2.class));
    }

    @Override
    protected String getParmJson() {
        return paramJson;
    }

    /**
     * This getter is protected, so only this package and subclasses can read the result.
     */
    protected UserPointOutEntry getUserPointOutEntry() {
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
