/*
 * Asks the server for the caller's IP-based location and publishes the result. The city is saved
 * through UserUtils and copied to CommonApplication.city, and the IP goes to
 * CommonApplication.ipAddress. Each request carries app headers plus a "sig" header. The sig is a
 * hash of the sorted key-value pairs followed by a salt.
 */
package cn.com.obrafen.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.model.IPEntry;
import cn.com.drararel.util.HashUtil;
import cn.com.drararel.util.SystemUtils;
import cn.com.drararel.util.UserUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * ip定位网络获取
 */
public class IpLocationRequest extends BaseRequest {
    private Context mContext;

    protected IpLocationRequest(Context context) {
        mContext = context;
        // Caching is switched off for this request in the constructor, so it applies before any
        // call is made.
        setCacheEnabled(false);
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null)
            return;
        // A response without a "data" object is ignored.
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null)
            return;
        String city = data.optString("ipcity");

        if (!TextUtils.isEmpty(city)) {

            // Normalises the city name to end with 市: "北京" becomes "北京市", and "北京市" is left
            // unchanged.
            if (!city.endsWith("市")) {
                city = city + "市";
            }
            UserUtils.saveCity(mContext.getApplicationContext(), city);
            CommonApplication.city = city;
        }
        //获取用户有效ip
        String ip = data.optString("ip");
        // An empty or missing "ip" leaves the previous CommonApplication.ipAddress in place.
        if (!TextUtils.isEmpty(ip)) {
            CommonApplication.ipAddress = ip;
            Log.e("hhjj", "hhjj ip:" + ip);
        }
    }

    @Override
    protected void onResult(String data) {
    }

    protected IPEntry getIpEntry() {
        return new IPEntry();
    }

    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("appPackageName", mContext.getPackageName());
        map.put("appName", "bbwc");
        map.put("apiVersion", "v1");
        map.put("appBuildVersion", "17");
        map.put("platform", "android");
        map.put("appVersion", SystemUtils.getVersionName(mContext));
        // 生成sig
        Map<String, String> sorted = new TreeMap<String, String>(map);
        StringBuilder buffer = new StringBuilder();
        for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) sorted.entrySet()) {
            // Keys and values are appended with no separator, for example
            // "apiVersionv1appBuildVersion17…", and the salt is appended after the last pair.
            buffer.append(entry.getKey());
            buffer.append(entry.getValue());
        }
        buffer.append("YOUR_SIG_SALT");
        String mySig = buffer.toString();
        String sig = HashUtil.hash(mySig);
        // sig is added after hashing, so it is not part of the string it signs.
        map.put("sig", sig);
        return map;
    }

    @Override
    protected String getUrl() {
        return UrlBuilder.ipLocationUrl();
    }

    @Override
    protected String getCacheKey() {
        return "";
    }
}
