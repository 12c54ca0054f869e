/*
 * Reads the site footer settings into one ICPInfo. The first footer entry supplies the company
 * name. The second entry is itself an array whose entries supply the ICP title, link and
 * URL-decoded icon. No response is cached and no raw body is sent; getIcpInfo returns the filled
 * object.
 */
package cn.com.ralrinix.request;

import android.net.Uri;

import cn.com.drararel.http.DataFetchMode;
import cn.com.ralrinix.model.ICPInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IcpRequest extends DataFetchMode {
    private ICPInfo icpInfo = new ICPInfo();


    @Override
    protected void parseResponse(JSONObject json) {

        try {
            // getJSONObject and getJSONArray throw when a key is missing or holds another type, so
            // any absent level ends parsing in the catch and keeps the fields already set.
            JSONObject error = json.getJSONObject("error");
            // optInt defaults to 0, so an error object without a code counts as success as well.
            if(error != null && error.optInt("code") == 0){
                JSONObject data = json.getJSONObject("data");
                if(data != null){
                    JSONObject setting = data.getJSONObject("setting");
                    JSONArray footer = setting.getJSONArray("footer");
                    // With fewer than two footer entries no field is set.
                    if(footer != null && footer.length() >= 2){
                        JSONObject footer0 = (JSONObject) footer.get(0);
                        String title = footer0.optString("title");
                        icpInfo.setCompanyName(title);
                        JSONArray footer1 = (JSONArray) footer.get(1);
                        int len = footer1.length();
                        // Each pass overwrites the same four fields, so with several entries only
                        // the last one's values remain; its url serves as both link and icon jump
                        // target.
                        for(int i = 0 ; i < len; i++){
                            JSONObject footer1Json = (JSONObject) footer1.get(i);
                            String icon = footer1Json.optString("image");
                            String icpTitle = footer1Json.optString("title");
                            String url = footer1Json.optString("url");
                            icpInfo.setIcpTitle(icpTitle);
                            icpInfo.setIcpUrl(url);
                            icpInfo.setIcpIcon(Uri.decode(icon));
                            icpInfo.setIcpIconJumpUrl(url);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResult(String rawData) {

    }


    protected ICPInfo getIcpInfo() {
        return icpInfo;
    }

    @Override
    protected String getRawBody() {
        return null;
    }

    @Override
    protected String getUrl() {
        return ApiConfig.getIcpUrl();
    }
}
