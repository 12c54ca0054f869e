/*
 * Fetches the goods list, turning each object in the response's "goods" array into a GoodsItem
 * appended to one Goods object that getGoods returns. The raw response text is written to the
 * goods cache file, the same path getCacheKey reports.
 */
package cn.com.ralrinix.request;

import cn.com.obrafen.request.BaseRequest;
import cn.com.ralrinix.model.Goods;
import cn.com.ralrinix.util.AppConfig;
import cn.com.obrafen.util.CacheFileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsRequest extends BaseRequest {
    private Goods goods = new Goods();

    @Override
    protected void parseResponse(JSONObject json) {
        JSONArray goodsArray = json.optJSONArray("goods");
        // A missing or empty array leaves the list as it was.
        if (isEmpty(goodsArray))
            return;
        for (int i = 0, size = goodsArray.length(); i < size; i++) {
            JSONObject jsonItem = goodsArray.optJSONObject(i);
            // Entries that isEmptyObject rejects are skipped; in kept entries, missing fields fall
            // back to 0 or the empty string.
            if (isEmptyObject(jsonItem))
                continue;
            Goods.GoodsItem goodsItem = new Goods.GoodsItem();
            goodsItem.setAppId(jsonItem.optInt("appid", 0));
            goodsItem.setId(jsonItem.optString("id", ""));
            goodsItem.setName(jsonItem.optString("name", ""));
            goodsItem.setCategeryname(jsonItem.optString("categeryname", ""));
            goodsItem.setDesc(jsonItem.optString("desc", ""));
            goodsItem.setPrice(jsonItem.optInt("price", 0));
            // Items are appended, never replaced, so parsing a second response on the same
            // instance adds to the earlier items.
            goods.getList().add(goodsItem);
        }
    }

    @Override
    protected void onResult(String rawData) {
        CacheFileUtils.writeCachedText(AppConfig.getGoodsCachePath(), rawData);
    }

    protected Goods getGoods() {
        return goods;
    }

    @Override
    protected String getCacheKey() {
        return AppConfig.getGoodsCachePath();
    }

    @Override
    protected String getUrl() {
        return ApiConfig.getGoodsUrl();
    }

}
