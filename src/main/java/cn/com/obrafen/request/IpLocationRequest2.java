/*
 * Resolves IP-based location data into an IPEntry, the saved city setting and static fields on
 * CommonApplication, with caching switched off in the constructor. parseRawData pulls an address
 * out of plain text, while parseResponse reads a JSON reply. Both write cip on the same ipEntry,
 * which getIpEntry exposes.
 */
package cn.com.obrafen.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.model.IPEntry;
import cn.com.drararel.util.UserUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class IpLocationRequest2 extends BaseRequest {
    private IPEntry ipEntry;
    private String ipLookupUrl;
    private Context context;

    protected IpLocationRequest2(Context context) {
        this.ipLookupUrl = UrlBuilder.getIpUrl();
        this.context=context;
        ipEntry = new IPEntry();
        setUseCache(false);
    }

    @Override
    protected void onResult(String data) {

    }

    @Override
    protected void parseRawData(String rawData) {
        // 使用正则表达式匹配 IP 地址
        Pattern pattern = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
        Matcher matcher = pattern.matcher(rawData);

        if (matcher.find()) {
            String extractedIp = matcher.group();
            ipEntry.setCip(extractedIp);
            Log.e("hhjj","rawData:"+extractedIp);
        }else {
            Log.e("hhjj","rawData:未找到IP地址");
        }

    }

    @Override
    protected String getUrl() {
        return ipLookupUrl;
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {
        if(jsonObject==null){
            return;
        }
        ipEntry.setCip(jsonObject.optString("query"));
        ipEntry.setCid(jsonObject.optString("countryCode"));
        ipEntry.setCname(jsonObject.optString("city"));
        if (!TextUtils.isEmpty(ipEntry.getCname())) {
            String cityNmae = ipEntry.getCname();
            // A city name without the 市 suffix gets it appended before it is saved and published;
            // an empty city skips both steps.
            if (!cityNmae.endsWith("市"))
                cityNmae = cityNmae + "市";
            UserUtils.saveCity(context.getApplicationContext(), cityNmae);
            CommonApplication.city = cityNmae;
        }
        // optString yields an empty string for missing keys, so lat and lon overwrite the globals
        // even when they are absent.
        CommonApplication.latitude = jsonObject.optString("lat");
        CommonApplication.longitude = jsonObject.optString("lon");
    }
    protected IPEntry getIpEntry() {
        return ipEntry;
    }

    @Override
    protected String getCacheKey() {
        return "";
    }
}
