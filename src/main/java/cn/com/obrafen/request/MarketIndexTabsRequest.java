/*
 * Fetches which market index tabs to show. The URL is fixed at construction, there is no request
 * body and nothing is cached. parseResponse copies the overview, news and stocks flags from the
 * data object into tabsEntry.
 */
package cn.com.obrafen.request;

import android.content.Context;

import cn.com.obrafen.model.MarketIndexTabsEntry;
import cn.com.drararel.model.Entry;

import org.json.JSONObject;

/**
 * 市场指数标签页
 */
class MarketIndexTabsRequest extends BaseRequest {

    /**
     * tabsEntry is a single instance filled in place, and getTabsEntry hands it out typed as
     * Entry.
     */
    private final MarketIndexTabsEntry tabsEntry = new MarketIndexTabsEntry();
    private final String requestUrl;

    /**
     * 市场指数标签页
     * 
     */
    public MarketIndexTabsRequest(Context context) {
        requestUrl = UrlBuilder.marketIndexTabsUrl();

    }

    @Override
    protected String getUrl() {
        return requestUrl;
    }

    @Override
    protected String getRequestBody() {
        return null;
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    @Override
    protected void onResult(String content) {

    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {
        // A null response or a missing data object leaves the previous flag values untouched.
        if (jsonObject == null) {
            return;
        }
        JSONObject object = jsonObject.optJSONObject("data");
        if (object == null) {
            return;
        }
        // Each missing key defaults to 1.
        tabsEntry.overview = object.optInt("overview", 1);
        tabsEntry.news = object.optInt("news", 1);
        tabsEntry.stocks = object.optInt("stocks", 1);
    }

    /**
     * @return the tabsEntry
     */
    public Entry getTabsEntry() {
        return tabsEntry;
    }
}
