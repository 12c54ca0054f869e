/*
 * Builds a market/list request with an empty param object for the quote URL. The FollowEntry that
 * getDatas returns belongs to this object, and neither the default file name nor saveData stores
 * anything.
 */
package cn.com.obrafen.api;

import android.content.Context;

import cn.com.obrafen.model.FollowEntry;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.drararel.model.Entry;

import org.json.JSONObject;

/**
 * 关注里面获取 数据列表
 * 
 */
class GetStockMarketListOperate extends BaseOperate {

    private String url = "";
    private String paramJson = "";
    private FollowEntry entry = new FollowEntry();

    public GetStockMarketListOperate(Context mContext) {
        url = UrlBuilder.getQuoteUrl();

        // The body is fixed, so every instance sends the same request.
        paramJson = "{ \"method\": \"market/list\",\n" + " \"param\": {}" + "}";
    }

    @Override
    protected String getParmJson() {
        return paramJson;
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected void handler(JSONObject json_result) {

    }

    public Entry getDatas() {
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
