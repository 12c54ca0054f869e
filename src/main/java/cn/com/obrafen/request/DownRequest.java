/*
 * Queries the down URL and records in a Down object whether the reply reported success; caching is
 * turned off in the constructor.
 */
package cn.com.obrafen.request;

import android.content.Context;

import cn.com.obrafen.model.Down;

import org.json.JSONObject;

public class DownRequest extends BaseRequest {
    private String url = "";

    private Down down;

    protected DownRequest(Context context) {
        url = UrlBuilder.getDownUrl(context);
        down = new Down();
        setCacheEnabled(false);
    }

    @Override
    protected void onResult(String rawData) {
    }

    @Override
    protected void parseResponse(JSONObject json) {
        if (json == null)
            return;
        // Only the text "true" counts as success, which a JSON boolean true also reads as; a
        // missing result defaults to "false".
        down.setSuccess(json.optString("result", "false").equals("true"));
    }

    protected Down getDown() {
        return down;
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected String getCacheKey() {
        return "";
    }
}
