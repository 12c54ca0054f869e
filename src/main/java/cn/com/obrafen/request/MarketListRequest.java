/*
 * Holds the quote endpoint URL and a constant market/list body with empty params, and exposes
 * through getFollowEntry a FollowEntry created with the request.
 */
package cn.com.obrafen.request;

import android.content.Context;

import cn.com.obrafen.model.FollowEntry;
import cn.com.drararel.model.Entry;

import org.json.JSONObject;

class MarketListRequest extends BaseRequest {

    private String url;
    private String requestBody;
    private FollowEntry followEntry = new FollowEntry();

    public MarketListRequest(Context mContext) {
        super();
        url = UrlBuilder.getQuoteUrl();
        // The body takes no input, so every instance sends an identical call.
        this.requestBody = "{ \"method\": \"market/list\",\n \"param\": {}}";
    }

    @Override
    protected void onResult(String data) {
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {
    }

    public Entry getFollowEntry() {
        return followEntry;
    }


    @Override
    protected String getRequestBody() {
        return this.requestBody;
    }

    @Override
    protected String getCacheKey() {
        return null;
    }
}
