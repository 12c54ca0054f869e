/*
 * Fetches the order of the market screen's tabs. The constructor fixes the URL from UrlBuilder.
 * handler turns each element of the response's data array into a MarketSortBean and puts it into
 * the single MarketSortBeanList that getDatas returns, so callers read the list after handler has
 * run.
 */
package cn.com.obrafen.api;

import android.content.Context;

import cn.com.obrafen.model.MarketSortBeanList;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.drararel.model.Entry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *直卖网进入后tab栏排序接口
 */
class GetMarketTabSortOperate extends BaseOperate {
    private String url;
    private String vipType = "";
    private String paramJson;
    private MarketSortBeanList entry = new MarketSortBeanList();

    public GetMarketTabSortOperate(Context mContext) {
        url = UrlBuilder.marketSortUrl();
    }


    @Override
    protected void saveData(String data) {

    }

    @Override
    protected String getParmJson() {
        return paramJson;
    }

    @Override
    protected String getDefaultFileName() {
        return null;
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected void handler(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }
        // Old beans are cleared first, so a repeated request replaces the list instead of growing
        // it. A null response returns before this line and leaves the previous list untouched.
        entry.getList().clear();

        JSONArray array = jsonObject.optJSONArray("data");  //数据
        if (!isNull(array)) {
            int len = array.length();
            List<MarketSortBeanList.MarketSortBean> list = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                JSONObject object = array.optJSONObject(i);
                MarketSortBeanList.MarketSortBean bean = new MarketSortBeanList.MarketSortBean();
                // A missing sort falls back to the element's position, e.g. the third element with
                // no sort gets 2.
                bean.setSort(object.optInt("sort",i));
                bean.setCat_id(object.optString("id"));
                bean.setCat_name(object.optString("name"));
                bean.setType(object.optInt("type"));
                bean.setUrl(object.optString("url"));
                bean.setAlias(object.optString("alias"));
                bean.setRender(object.optString("render"));
                list.add(bean);
            }
            // Beans are collected in a local list and added in one step.
            entry.getList().addAll(list);
        }

    }

    public Entry getDatas() {
        return entry;
    }

}
