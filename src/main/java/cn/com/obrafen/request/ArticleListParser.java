/*
 * Parses the shop index reply for BaseRequest: getUrl names the endpoint, getCacheKey gives a
 * fixed key, and parseResponse refills the single entry that getEntry returns. Clearing before the
 * refill means a repeated parse replaces the list rather than appending to it.
 */
package cn.com.obrafen.request;

import cn.com.obrafen.model.ShangchengIndex;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop index: {"data":[{"id","name","icon","price","cms_show_style","cms_tag_id",
 * "read_level","protocol"}, ...]} into a ShangchengIndex. Cached.
 */
public class ArticleListParser extends BaseRequest {
    private final ShangchengIndex entry = new ShangchengIndex();

    public ShangchengIndex getEntry() {
        return entry;
    }

    @Override
    protected String getUrl() {
        return UrlBuilder.shopIndexUrl();
    }

    @Override
    protected String getCacheKey() {
        return "shop_index";
    }

    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        JSONArray data = json.optJSONArray("data");
        // Cleared first, so a missing or empty "data" leaves an empty list rather than the
        // previous one.
        entry.getDatas().clear();
        if (isEmptyArray(data)) {
            return;
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject obj = data.optJSONObject(i);
            // Null or empty elements are skipped, so the list may be shorter than the array.
            if (!isEmptyObject(obj)) {
                entry.getDatas().add(parseItem(obj));
            }
        }
    }

    /** One shop section. */
    static ShangchengIndex.ShangchengIndexItem parseItem(JSONObject obj) {
        // Missing keys give "" through optString and 0 through optInt.
        ShangchengIndex.ShangchengIndexItem item = new ShangchengIndex.ShangchengIndexItem();
        item.setId(obj.optString("id"));
        item.setName(obj.optString("name"));
        item.setIcon(obj.optString("icon"));
        item.setShowPrice(obj.optString("price"));
        item.setCmsShowStyle(obj.optInt("cms_show_style"));
        item.setCmsTagId(obj.optString("cms_tag_id"));
        item.setReadLevel(obj.optInt("read_level"));
        item.setProtocolList(obj.optString("protocol"));
        org.json.JSONArray goods = obj.optJSONArray("goods");
        // Without a "goods" array, setGoods is not called and the item keeps its default.
        if (goods != null) {
            item.setGoods(new com.google.gson.Gson().<java.util.List<cn.com.obrafen.model.VipGoodList.VipGood>>fromJson(
                    goods.toString(), new com.google.gson.reflect.TypeToken<java.util.List<cn.com.obrafen.model.VipGoodList.VipGood>>() {
                    }.getType()));
        }
        return item;
    }
}
