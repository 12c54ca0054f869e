/*
 * Fetches the VIP goods list and turns one array from the JSON reply into VipGood objects kept in
 * a VipGoodList. The constructor maps the given VIP id to the array key that handler later reads.
 * getDatas exposes the list, which holds results only after handler has run.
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

class GetHuaweiSubscribeListOperate extends BaseOperate {

    private VipGoodList entry = new VipGoodList();
    private String url = UrlBuilder.getVipGoodListUrl();
    private String vipType ="";
    private String paramJson;

    public GetHuaweiSubscribeListOperate(Context mContext, String vipId) {
        // vipId must not be null, because getVipLevel calls equals on it.
        vipType = getVipLevel(vipId);
    }

    /**
     * Maps a level id to a reply key: "app1_vip_2_2022" gives "vip_2_list". Any other id gives an
     * empty key, so the list stays empty unless the reply has an array under that empty key.
     */
    private String getVipLevel(String levelId){
        if (levelId.equals("app1_vip_1_2022")){
            return "vip_1_list";
        }
        if (levelId.equals("app1_vip_2_2022")){
            return "vip_2_list";
        }
        return "";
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
    protected void handler(JSONObject rootObject) {
        if (rootObject == null) {
            return;
        }
        // The list is cleared before the array lookup. A reply without the array therefore leaves
        // an empty list, while a null root leaves the previous list untouched.
        entry.getList().clear();
        JSONArray jsonArray = rootObject.optJSONArray(vipType);
        if (isNull(jsonArray)) {
            return;
        }
        int length = jsonArray.length();
        List<VipGoodList.VipGood> list = new ArrayList<VipGoodList.VipGood>();
        for (int i = 0; i < length; i++) {
            // Each element must be a JSON object; otherwise optJSONObject yields null and the next
            // call throws.
            JSONObject jobj = jsonArray.optJSONObject(i);
            VipGoodList.VipGood vipGood = new VipGoodList.VipGood();
            vipGood.setGoodId(jobj.optString("pid"));
            vipGood.setGoodName(jobj.optString("name"));
            vipGood.setTitle(jobj.optString("title"));
            vipGood.setDesc(jobj.optString("desc"));
            vipGood.setNote(jobj.optString("note"));
            vipGood.setBtnText(jobj.optString("button"));
            vipGood.setShowPrice(jobj.optString("price"));
            vipGood.setShowPayPrice(jobj.optString("button"));
            vipGood.setIssign(jobj.optInt("issign"));
            list.add(vipGood);
        }
        entry.getList().addAll(list);
    }

    @Override
    protected void saveData(String json) {
    }

    @Override
    protected String getDefaultFileName() {
        return null;
    }

    public Entry getDatas() {
        return entry;
    }

}
