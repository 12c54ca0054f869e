/*
 * Fetches one shop section by id and parses its data block with ArticleListParser.parseItem. The
 * fields are copied into the entry object made at construction, so a reference from getEntry stays
 * current. An empty data block throws IllegalStateException naming the scene id.
 */
package cn.com.obrafen.request;

import android.content.Context;

import cn.com.obrafen.model.ShangchengIndex;

import org.json.JSONObject;

/**
 * One shop section ("scene") by id: {"data":{section}} (see ArticleListParser).
 */
public class SceneRequest extends BaseRequest {
    /**
     * Never reassigned here; parseResponse only changes its fields.
     */
    private ShangchengIndex.ShangchengIndexItem entry = new ShangchengIndex.ShangchengIndexItem();
    private final String sceneId;

    public SceneRequest(Context context, String sceneId) {
        this.context = context == null ? null : context.getApplicationContext();
        this.sceneId = sceneId;
    }

    public ShangchengIndex.ShangchengIndexItem getEntry() {
        return entry;
    }

    @Override
    protected String getUrl() {
        return UrlBuilder.shopSceneUrl(context, sceneId);
    }

    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        if (isEmptyObject(data)) {
            throw new IllegalStateException("no scene " + sceneId);
        }
        // The parsed item is a separate object; only the nine fields below reach entry.
        ShangchengIndex.ShangchengIndexItem item = ArticleListParser.parseItem(data);
        entry.setId(item.getId());
        entry.setName(item.getName());
        entry.setIcon(item.getIcon());
        entry.setShowPrice(item.getShowPrice());
        entry.setCmsShowStyle(item.getCmsShowStyle());
        entry.setCmsTagId(item.getCmsTagId());
        entry.setReadLevel(item.getReadLevel());
        entry.setProtocolList(item.getProtocolList());
        entry.setGoods(item.getGoods());
    }
}
