/*
 * Looks up the device's city and IP address without toasts, stores them in static fields of
 * CommonApplication and saves the city through UserUtils. Requests carry a set of app headers plus
 * a sig header computed from them in getHeader.
 */
package cn.com.obrafen.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.model.IPEntry;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.drararel.util.HashUtil;
import cn.com.drararel.util.UserUtils;
import cn.com.drararel.util.SystemUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class GetCityInfoV2Operate extends BaseOperate {

    private Context mContext;

    protected GetCityInfoV2Operate(Context mContext) {
        this.mContext = mContext;
        setShowToast(false);
    }

    //返回要本次下载存的文件名（和配置文件保存的path相对应）
    @Override
    protected String getDefaultFileName() {
        return "";
    }

    //保存（数据存储）
    @Override
    protected void saveData(String responseString) {
    }

    @Override
    protected String getUrl() {
        return UrlBuilder.ipLocationUrl();
    }

    //处理json
    @Override
    protected void handler(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        // optString gives an empty string when ipcity is absent, which the check below treats as
        // no city.
        String city = data.optString("ipcity");
        // 城市不为空时，存储当前城市
        if (!TextUtils.isEmpty(city)) {
            // Normalises the city to end with 市, so 北京 becomes 北京市 while 上海市 stays unchanged.
            if (!city.endsWith("市")) {
                city += "市";
            }
            UserUtils.saveCity(mContext.getApplicationContext(), city);
            CommonApplication.city = city;
        }
        String ip = data.optString("ip");
        if (!TextUtils.isEmpty(ip)) {
            CommonApplication.ipAddress = ip;
            Log.e("hhjj", "hhjj ip:" + ip);
        }
    }

    /**
     * Returns a new empty IPEntry on each call; the data from handler is not placed in it.
     */
    protected IPEntry getIpEntry() {
        IPEntry mEntry = new IPEntry();
        return mEntry;
    }

    // 请求头按键名排序后拼接并加盐，MD5 结果作为签名
    @Override
    protected Map<String, String> getHeader() {
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("appPackageName", mContext.getPackageName());
        headerMap.put("appName", "bbwc");
        headerMap.put("apiVersion", "v1");
        headerMap.put("appBuildVersion", "17");
        headerMap.put("platform", "android");
        headerMap.put("appVersion", SystemUtils.getVersionName(mContext));

        // TreeMap orders keys as strings, so content runs apiVersion, appBuildVersion, appName,
        // appPackageName, appVersion, platform, each key directly followed by its value, e.g.
        // apiVersionv1appBuildVersion17appNamebbwc and so on.
        Map<String, String> paramsMap = new TreeMap<String, String>(headerMap);
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            content.append(entry.getKey()).append(entry.getValue());
        }
        content.append("SIG_SALT_PLACEHOLDER");
        String sig = HashUtil.hash(content.toString());
        // Added to headerMap after the sorted copy was taken, so the sig value itself is not part
        // of the signed content.
        headerMap.put("sig", sig);
        return headerMap;
    }

}
