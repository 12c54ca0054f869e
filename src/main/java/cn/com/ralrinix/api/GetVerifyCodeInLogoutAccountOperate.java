/*
 * Requests an SMS verification code for closing an account. getParmJson turns the constructor's
 * zone and phone into a JSON body with a fixed template name and the app id, and getHeader adds
 * two device headers. handler copies the response's error number and description into one
 * ErrorInfo, which getCode exposes. Post parameters stay null until setPostParams is called.
 */
package cn.com.ralrinix.api;

import cn.com.obrafen.api.BaseOperate;
import cn.com.obrafen.NameValuePair;
import cn.com.drararel.model.ErrorInfo;
import cn.com.ralrinix.request.ApiConfig;
import cn.com.ralrinix.util.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注销账户获取验证码
 */
public class GetVerifyCodeInLogoutAccountOperate extends BaseOperate {

	private String phone;
	private String zone;

	private ArrayList<NameValuePair> nameValuePairs;
	private ErrorInfo error = new ErrorInfo();

	protected GetVerifyCodeInLogoutAccountOperate(String zone, String phone) {
		this.phone = phone;
		this.zone = zone;
	}

	@Override
	protected ArrayList<NameValuePair> getPostParams() {
		return nameValuePairs;
	}

	protected void setPostParams(ArrayList<NameValuePair> nameValuePairs) {
		this.nameValuePairs = nameValuePairs;
	}

	@Override
	protected String getUrl() {
		return ApiConfig.getSmsLoginUrl();
	}

	@Override
	protected void handler(JSONObject json) {
		// If "error" is absent, the ErrorInfo keeps its initial values. If it is present, a missing
		// "no" becomes -1 and a missing "desc" becomes "".
		if (!isNull(json)) {
			JSONObject object = json.optJSONObject("error");
			if (!isNull(object)) {
				error.setNo(object.optInt("no", -1));
				error.setDesc(object.optString("desc", ""));
			}
		}
	}

	@Override
	protected String getParmJson() {
		JSONObject object = new JSONObject();
		// If any put or toString throws, the exception is printed and an empty string is returned
		// as the body.
		String result = "";
		try {
			object.put("phone", phone);
			object.put("phonezone", zone);
			object.put("tpl", "bbwc_login");
			// appid is sent as a string, so app id 3 becomes "appid":"3".
			object.put("appid", String.valueOf(AppConfig.getAppId()));
			result = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the same ErrorInfo instance, which each handled response updates.
	 */
	public ErrorInfo getCode() {
		return error;
	}

	@Override
	protected Map<String, String> getHeader() {
		Map<String, String> map = new HashMap<>();
		// The device id header is always "1", and the device type header is the app id as text.
		map.put("X-SLATE-DEVICEID", "1");
		map.put("X-SLATE-DEVICETYPE", AppConfig.getAppId() + "");
		return map;
	}

	@Override
	protected String getDefaultFileName() {
		return null;
	}

	@Override
	protected void saveData(String data) {

	}
}
