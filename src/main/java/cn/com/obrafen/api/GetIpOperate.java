/*
 * Reads the client's IP address, city and coordinates from a JSON reply into an IPEntry and into
 * static fields of CommonApplication, and also saves the city through UserUtils. When the reply
 * comes as raw text, handlerRawData instead pulls the first dotted IP-like pattern out of it.
 */
package cn.com.obrafen.api;

import cn.com.obrafen.request.UrlBuilder;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.model.IPEntry;
import cn.com.drararel.util.UserUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 通过淘宝的接口获取用户的IP地址
 */
public class GetIpOperate extends BaseOperate {

    private Context mContext;
    private IPEntry ipEntry;

    private String url = UrlBuilder.getIpUrl();

    protected GetIpOperate(Context context) {
        mContext = context;
        ipEntry = new IPEntry();
        // 不提示
        setShowToast(false);
    }

    protected IPEntry getIpEntry() {
        return ipEntry;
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
        ipEntry.setCip(rootObject.optString("query"));
        ipEntry.setCid(rootObject.optString("countryCode"));
        ipEntry.setCname(rootObject.optString("city"));
        // The city is made to end with 市, so "杭州" is stored as "杭州市" while "杭州市" stays as it is.
        // An empty city skips both the save and the static update.
        if (!TextUtils.isEmpty(ipEntry.getCname())) {
            String name = ipEntry.getCname();
            if (!name.endsWith("市")){
                name += "市";
            }
            UserUtils.saveCity(mContext.getApplicationContext(), name);
            CommonApplication.city = name;
        }
        // optString returns an empty string for a missing key, so absent coordinates overwrite the
        // static fields with empty text.
        CommonApplication.latitude = rootObject.optString("lat");
        CommonApplication.longitude = rootObject.optString("lon");
    }

    @Override
    protected void handlerRawData(String rawData) {
        Pattern p = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
        Matcher m = p.matcher(rawData);
        if (m.find()) {
            String ip = m.group();
            ipEntry.setCip(ip);
            Log.e("hhjj","rawData:" + ip);
        } else {
            Log.e("hhjj","rawData:未找到IP地址");
        }
    }

    @Override
    protected String getDefaultFileName() {
        return "";
    }

    @Override
    protected void saveData(String json) {
        // 不缓存数据
    }

}
