package cn.com.obrafen.request;

import android.content.Context;

import cn.com.obrafen.BasicNameValuePair;
import cn.com.obrafen.util.AppConfig;
import cn.com.drararel.util.SystemUtils;

/**
 * Tells the server that the app started: app id, version, platform and device id. The reply is
 * the error block of ParamsRequest.
 */
public class AppInitRequest extends ParamsRequest {

    public AppInitRequest(Context context) {
        params.add(new BasicNameValuePair("appid", "" + AppConfig.getAppId()));
        params.add(new BasicNameValuePair("version", SystemUtils.getVersionName(context)));
        params.add(new BasicNameValuePair("platform", "android"));
        params.add(new BasicNameValuePair("deviceid", SystemUtils.getSerialNumber(context)));
    }

    @Override
    protected String getUrl() {
        return UrlBuilder.appInitUrl();
    }
}
