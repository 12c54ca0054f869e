/*
 * Gets a user's subscription columns and keeps a copy in CacheManager under the user's uid.
 * loadFromCache reads that copy back by uid, replacing orderList when a SubscribeOrderList is
 * found. parseResponse fills orderList from the response, drops the old cached copy and saves the
 * new one. getCacheKey returns null, so the cache is reached only through uid.
 */
package cn.com.obrafen.request;

import android.text.TextUtils;

import cn.com.obrafen.db.cache.CacheManager;
import cn.com.obrafen.model.SubscribeOrderList;
import cn.com.obrafen.model.SubscribeOrderList.SubscribeColumn;
import cn.com.drararel.model.Entry;
import cn.com.drararel.net.result.FetchResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取订阅列表
 */
public class SubscribeOrderRequest extends BaseRequest {

    private SubscribeOrderList orderList;
    private String uid; // 用户id
    private String token; // usertoken

    public SubscribeOrderRequest(String uid, String token) {
        this.uid = uid;
        // A null or empty token is stored as an empty string, so getUrl always passes a non-null
        // token.
        this.token = TextUtils.isEmpty(token) ? "" : token;
        orderList = new SubscribeOrderList();
        // cacheEnabled is an inherited flag, set here so that cached data can be used for this
        // request.
        cacheEnabled = true;
    }

    /**
     * @param arr
     * @return
     */
    private List<SubscribeColumn> parseColumns(JSONArray arr) {
        List<SubscribeColumn> list = new ArrayList<SubscribeOrderList.SubscribeColumn>();
        // Returns an empty list, never null, when the array is missing or empty. Empty elements
        // are skipped.
        if (isEmptyArray(arr)) {
            return list;
        }
        int len = arr.length();
        for (int i = 0; i < len; i++) {
            JSONObject object = arr.optJSONObject(i);
            if (isEmptyObject(object)) {
                continue;
            }
            SubscribeColumn item = new SubscribeColumn();
            item.setName(object.optString("name"));
            item.setParent(object.optString("parent"));
            list.add(item);
        }
        return list;
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {
        // uid and appid come from the response body, not from the constructor; a missing appid
        // gives 0.
        orderList.setUid(jsonObject.optString("uid"));
        orderList.setAppId(jsonObject.optInt("appid"));
        orderList.setColumnList(parseColumns(jsonObject.optJSONArray("col")));
        // The entry cached under the constructor's uid is removed before saving, so the cache
        // keeps only the newest list.
        CacheManager.getInstance(getContext()).remove(uid); // 清除uid已缓存
        CacheManager.getInstance(getContext()).save(orderList);
    }

    @Override
    protected void onResult(String content) {

    }

    @Override
    protected String getUrl() {
        return UrlBuilder.subscribeOrderUrl(uid, token);
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    /**
     * @return the orderList
     */
    public SubscribeOrderList getOrderList() {
        return orderList;
    }

    @Override
    protected FetchResult loadFromCache() {
        FetchResult result = new FetchResult();
        Entry entry = CacheManager.getInstance(getContext()).load(this, uid);
        // A null or differently typed cached entry leaves orderList unchanged and fromCache at its
        // default value.
        if (entry instanceof SubscribeOrderList) {
            orderList = (SubscribeOrderList) entry;
            result.fromCache = true;
        }
        return result;
    }

}
