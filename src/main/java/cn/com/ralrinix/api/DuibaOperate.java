/*
 * Builds a points-request body for one user with appid fixed to 1, appends a time value to the
 * configured URL, and copies "endterUrl" from the response into a DuibaOutEntry read through
 * getEntry.
 */
package cn.com.ralrinix.api;

import cn.com.obrafen.api.BaseOperate;
import cn.com.ralrinix.request.ApiConfig;
import cn.com.ralrinix.model.DuibaOutEntry;

import org.json.JSONObject;

public class DuibaOperate extends BaseOperate {

    private String paramJson;

    public DuibaOperate(String uid, String token) {
        // uid is inserted without quotes and token inside them: uid 42 and token ab give
        // {"PointApiRequest":{"appid":1,"uid":42,"usertoken":"ab"}}.
        paramJson = "{\"PointApiRequest\":{\"appid\":" + 1 + ",\"uid\":" + uid
                + ",\"usertoken\":" + "\"" + token + "\"" + "}}";
    }

    @Override
    protected String getParmJson() {
        return paramJson;
    }

    @Override
    protected String getUrl() {
        // changes every three minutes
        long time = System.currentTimeMillis() / 180000L;
        return ApiConfig.getDuibaUrl() + "&time=" + time;
    }

    private DuibaOutEntry entry = new DuibaOutEntry();

    @Override
    protected void handler(JSONObject json) {
        if (json != null) {
            entry.setEndterUrl(json.optString("endterUrl"));
        }
    }

    public DuibaOutEntry getEntry() {
        return entry;
    }

    @Override
    protected String getDefaultFileName() {
        return null;
    }

    @Override
    protected void saveData(String data) {

    }

}
