/*
 * Loads the goods list for one VIP tier from the VIP goods URL. The constructor maps the vipId to
 * the name of a top-level array in the reply. handler turns each object in that array into a
 * VipGood in the entry that getDatas returns.
 */
package cn.com.obrafen.api;

import android.content.Context;

import cn.com.obrafen.model.VipGoodList;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.drararel.model.Entry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微信订阅号列表
 * 
 */
class GetWechatSubscribeListOperate extends BaseOperate {

    private VipGoodList entry = new VipGoodList();
    private String paramJson;
    private String vipType = "";
    private String url = "";

    public GetWechatSubscribeListOperate(Context mContext, String vipId) {
        url = UrlBuilder.getVipGoodListUrl();
        vipType = getVipLevel(vipId);
    }

    /**
     * Only exact matches count; any other id maps to an empty key, so no array is found and the
     * list ends empty. A null vipId throws NullPointerException.
     */
    private String getVipLevel(String vipId) {
        String level = "";
        if (vipId.equals("app1_vip_1_2022")) {
            level = "vip_1_list";
        }else if (vipId.equals("app1_vip_2_2022")) {
            level = "vip_2_list";
        }
        return level;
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

        if (json_result == null) {
            return;
        }
        // Cleared right after the null check, so a reply without the tier's array leaves the list
        // empty.
        entry.getList().clear();
        // The array is read at the top level of the reply, not under a data object.
        JSONArray list = json_result.optJSONArray(vipType);
        if (!isNull(list)) {
            int length = list.length();
            List<VipGoodList.VipGood> subjectItems = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                JSONObject dataJson = list.optJSONObject(i);
                VipGoodList.VipGood vipGood = new VipGoodList.VipGood();
                vipGood.setGoodId(dataJson.optString("pid"));
                vipGood.setGoodName(dataJson.optString("name"));
                vipGood.setTitle(dataJson.optString("title"));
                vipGood.setDesc(dataJson.optString("desc"));
                vipGood.setNote(dataJson.optString("note"));
                vipGood.setBtnText(dataJson.optString("button"));
                vipGood.setShowPrice(dataJson.optString("price"));
                vipGood.setShowPayPrice(dataJson.optString("button"));
                // optInt gives 0 when issign is missing or not a number.
                vipGood.setIssign(dataJson.optInt("issign"));
                subjectItems.add(vipGood);
            }
            entry.getList().addAll(subjectItems);
        }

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
