/*
 * Fetches the global configuration with the proxy turned off. It decrypts two values from
 * data.list and stores them in SlateApplication's static fields appCode and oaidPem for other code
 * to read. onResult does nothing and getCacheKey returns "", so this class keeps no copy of the
 * response.
 */
package cn.com.obrafen.request;

import android.content.Context;

import cn.com.obrafen.model.IPEntry;
import cn.com.obrafen.util.AppConfig;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.util.DesCipher;

import org.json.JSONObject;

/**
 * 全局配置请求
 */
public class ConfigRequest extends BaseRequest {

    private Context context;

    protected ConfigRequest(Context context) {
        this.context = context;
        setUseProxy(false);
    }


    @Override
    protected void parseResponse(JSONObject parmJson) {
        if (parmJson == null) {
            return;
        }
        JSONObject dataObject = parmJson.optJSONObject("data");
        // If data or list is missing, the existing SlateApplication values are left untouched.
        JSONObject jsonObject = dataObject == null ? null : dataObject.optJSONObject("list");
        if (jsonObject != null) {
            String ipCode = jsonObject.optString("ip_api_app_code"); // ip api 的code
            String oaid_pem = jsonObject.optString("oaid_pem"); // oaid 的证书
            // 解密
            SlateApplication.appCode = DesCipher.decrypt("YOUR_DES_KEY", ipCode);
            SlateApplication.oaidPem = DesCipher.decrypt("YOUR_DES_KEY", oaid_pem);
        }
    }

    @Override
    protected void onResult(String response) {
    }

    @Override
    protected String getCacheKey() {
        return "";
    }

    @Override
    protected String getUrl() {
        if (AppConfig.serverMode == 0) {
            return UrlBuilder.getConfigUrl();
        } else {
            return UrlBuilder.getConfigUrl();
        }
    }

    protected IPEntry createIpEntry() {
        return new IPEntry();
    }

}
