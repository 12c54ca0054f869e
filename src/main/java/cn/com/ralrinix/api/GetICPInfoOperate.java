/*
 * Requests the configured ICP URL and, when the response's error code is 0, reads
 * data.setting.footer into one ICPInfo. The first footer entry supplies the company name, and the
 * second is an array of links whose fields fill the ICP title, URL, icon and jump URL.
 */
package cn.com.ralrinix.api;

import android.net.Uri;

import cn.com.obrafen.api.BaseOperate;
import cn.com.ralrinix.model.ICPInfo;
import cn.com.ralrinix.request.ApiConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 域名及ICP查询接口
 */
public class GetICPInfoOperate extends BaseOperate {

    private ICPInfo icpInfo = new ICPInfo();

    @Override
    protected String getUrl() {
        return ApiConfig.getIcpUrl();
    }

	@Override
	protected void handler(JSONObject json) {
		try {
			JSONObject errorJson = json.getJSONObject("error");
			// optInt returns 0 for a missing "code", so a missing code counts as success;
			// getJSONObject throws JSONException for a missing key, and the catch below prints it.
			if (errorJson != null && errorJson.optInt("code") == 0) {
				JSONObject dataJson = json.getJSONObject("data");
				if(dataJson != null){
					JSONObject settingObject = dataJson.getJSONObject("setting");
					JSONArray footerArray = settingObject.getJSONArray("footer");
					if(footerArray != null){
						if(footerArray.length() < 2){
							return;
						} else {
							JSONObject companyNameObject = (JSONObject) footerArray.get(0);
							String companyName = companyNameObject.optString("title");
							
							icpInfo.setCompanyName(companyName);
							
							JSONArray footerLinksArray = (JSONArray) footerArray.get(1);
							int length = footerLinksArray.length();
							// Each link overwrites the same ICPInfo fields, so only the last
							// link's values remain; "url" fills both the ICP URL and the jump URL.
							for(int i = 0; i < length; i++){
								JSONObject linkJsonObject = (JSONObject) footerLinksArray.get(i);
								String icpIcon = linkJsonObject.optString("image");
								String icpTitle = linkJsonObject.optString("title");
								String icpIconJumpUrl = linkJsonObject.optString("url");
								
								icpInfo.setIcpTitle(icpTitle);
								icpInfo.setIcpUrl(icpIconJumpUrl);
								icpInfo.setIcpIcon(Uri.decode(icpIcon));
								icpInfo.setIcpIconJumpUrl(icpIconJumpUrl);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected ICPInfo getICPInfo() {
		return icpInfo;
	}

    @Override
    protected String getDefaultFileName() {
        return null;
    }

    @Override
    protected void saveData(String data) {

    }
}
