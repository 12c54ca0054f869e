/*
 * Loads the goods for one VIP level: the constructor turns the level id into the key of the
 * matching array, and parseResponse reads that array from the reply into VipGood items held by the
 * VipGoodList returned from getEntry.
 */
package cn.com.obrafen.request;

import android.content.Context;

import cn.com.obrafen.model.VipGoodList;
import cn.com.drararel.model.Entry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class VipListRequest extends BaseRequest {

    private String postBody;

    private VipGoodList vipGoodList = new VipGoodList();

    private String listKey = "";//列表开头标识，如"vip_1_list" "vip_2_list"

    private String url = UrlBuilder.getVipGoodListUrl();

    public VipListRequest(Context context, String vipId) {
        listKey = getVipListKey(vipId);
    }

    /**
     * Maps exactly the two known level ids to their list keys; any other id gives an empty key,
     * and a null id throws NullPointerException.
     */
    private String getVipListKey(String levelId) {
        if (levelId.equals("app1_vip_1_2022")) {
            return "vip_1_list";
        } else if (levelId.equals("app1_vip_2_2022")) {
            return "vip_2_list";
        }
        return "";
    }


    @Override
    protected void onResult(String rawData) {

    }

    @Override
    protected void parseResponse(JSONObject json) {
        if (json == null)
            return;
        // Clearing first means a repeated response replaces earlier goods instead of appending to
        // them.
        vipGoodList.getList().clear();
        // An absent key, including the empty one from an unknown level, makes optJSONArray return
        // null.
        JSONArray jsonList = json.optJSONArray(listKey);
        if (!isEmpty(jsonList)) {
            int len = jsonList.length();
            // Items gather in a local list and are added to the shared list in one step after the
            // loop.
            List<VipGoodList.VipGood> list = new ArrayList<VipGoodList.VipGood>();
            for (int i = 0; i < len; i++) {
                JSONObject object = jsonList.optJSONObject(i);
                VipGoodList.VipGood item = new VipGoodList.VipGood();
                item.setGoodId(object.optString("pid"));
                item.setGoodName(object.optString("name"));
                item.setTitle(object.optString("title"));
                item.setDesc(object.optString("desc"));
                item.setNote(object.optString("note"));
                item.setBtnText(object.optString("button"));
                item.setShowPrice(object.optString("price"));
                item.setShowPayPrice(object.optString("button"));
                // optInt yields 0 when issign is missing or not numeric.
                item.setIssign(object.optInt("issign"));
                list.add(item);
            }
            vipGoodList.getList().addAll(list);
        }
    }

    @Override
    protected String getRequestBody() {
        return postBody;
    }

    @Override
    protected String getUrl() {
        return url;
    }

    public Entry getEntry() {
        return vipGoodList;
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

}
