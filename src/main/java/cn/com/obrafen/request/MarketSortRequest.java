/*
 * Fetches the market category list from a URL fixed at construction. parseResponse rebuilds
 * sortList from the data array, mapping each element to a MarketSortBean. getSortList returns that
 * list as an Entry, and getCacheKey returns null, so nothing is cached.
 */
package cn.com.obrafen.request;

import android.content.Context;

import cn.com.obrafen.model.MarketSortBeanList;
import cn.com.obrafen.model.MarketSortBeanList.MarketSortBean;
import cn.com.drararel.model.Entry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 市场分类列表
 */
class MarketSortRequest extends BaseRequest {

    private String postBody;
    private MarketSortBeanList sortList = new MarketSortBeanList();
    private String requestBody = "";
    private String requestUrl;

    /**
     * 市场分类列表
     * 
     */
    public MarketSortRequest(Context context) {
        requestUrl = UrlBuilder.marketSortUrl();

    }

    @Override
    protected String getUrl() {
        return requestUrl;
    }

    @Override
    protected String getRequestBody() {
        return postBody;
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
        if (jsonObject == null) {
            return;
        }
        // The list is cleared before parsing, so it holds only the latest response. A missing or
        // empty data array leaves it empty, while a null response keeps the old contents.
        sortList.getList().clear();
        JSONArray arr = jsonObject.optJSONArray("data");
        if (isEmptyArray(arr)) {
            return;
        }
        int len = arr.length();
        // Beans are collected in a local list and added to sortList in one step after the loop
        // ends.
        List<MarketSortBean> list = new ArrayList<MarketSortBeanList.MarketSortBean>();
        for (int i = 0; i < len; i++) {
            JSONObject desObj = arr.optJSONObject(i);

            MarketSortBean tempBean = new MarketSortBean();
            // A missing sort falls back to the element's index; for example, the third element
            // without a sort gets 2.
            tempBean.setSort(desObj.optInt("sort", i));
            tempBean.setCat_id(desObj.optString("id"));
            tempBean.setCat_name(desObj.optString("name"));
            // A missing type becomes 0, and the optString fields become empty strings.
            tempBean.setType(desObj.optInt("type"));
            tempBean.setUrl(desObj.optString("url"));
            tempBean.setAlias(desObj.optString("alias"));
            tempBean.setRender(desObj.optString("render"));
            tempBean.setTemplate(desObj.optString("template"));
            list.add(tempBean);
        }

        sortList.getList().addAll(list);
    }

    /**
     * @return the sortList
     */
    public Entry getSortList() {
        return sortList;
    }
}
