/*
 * Fetches remote configuration without showing toasts and copies two values from it into static
 * fields of SlateApplication, where other code can read them. Nothing is saved to a file; the
 * reply is only read in handler.
 */
package cn.com.obrafen.api;

import cn.com.obrafen.request.UrlBuilder;
import android.content.Context;

import cn.com.obrafen.model.IPEntry;
import cn.com.drararel.SlateApplication;

import org.json.JSONObject;

public class GetAppCodeOperate extends BaseOperate {
      /**
       * Resolved once when the object is created, not on each getUrl call.
       */
      private String url = UrlBuilder.getConfigUrl();

    private Context mContext;

    protected GetAppCodeOperate(Context mContext) {
        this.mContext = mContext;
        setShowToast(false);
    }


    protected IPEntry getIpEntry() {
        IPEntry entry = new IPEntry();
        return entry;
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
        return url;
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
        JSONObject data1 = data.optJSONObject("list");
        if(data1 != null){
            // optString yields an empty string for a missing key, so a list without these keys
            // still overwrites both static fields with empty values.
            String ipCode = data1.optString("ip_api_app_code");
            String oaid = data1.optString("oaid_pem");
            SlateApplication.appCode = ipCode;
            SlateApplication.oaidPem = oaid;
        }

    }
}
