/*
 * Checks a verification code for closing an account. On each call, getParmJson builds the body
 * from the constructor's zone, phone and code plus the current time and app id, and getHeader
 * supplies two device headers. handler records the response's error number and description in a
 * single ErrorInfo, which getCode reads. Post parameters stay null until setPostParams sets them.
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
 * 注销账户时检测验证码的有效性
 *
 */
public class GetVerifyPhoneInLogoutAccountOperate extends BaseOperate {

	private String phone;
	private String zone;
	private String code;

	private ArrayList<NameValuePair> nameValuePairs;
	private ErrorInfo error = new ErrorInfo();

	protected GetVerifyPhoneInLogoutAccountOperate(String phoneZone, String phone, String code) {
		this.phone = phone;
		this.zone = phoneZone;
		this.code = code;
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
		return ApiConfig.getVerifyCodeUrl();
	}

	@Override
	protected void handler(JSONObject json) {
		// With no "error" object the ErrorInfo keeps its initial values. Otherwise a missing "no"
		// reads as -1 and a missing "desc" as "".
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
		// Any exception while building the JSON is printed, and the body falls back to an empty
		// string.
		String result = "";
		try {
			object.put("phone", phone);
			object.put("phonezone", zone);
			object.put("code", code);
			// The timestamp is taken when getParmJson runs, so two calls on the same instance
			// produce different bodies.
			object.put("time", System.currentTimeMillis());
			object.put("appid", String.valueOf(AppConfig.getAppId()));
			result = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the same ErrorInfo that handler fills in, not a copy.
	 */
	public ErrorInfo getCode() {
		return error;
	}

	@Override
	protected Map<String, String> getHeader() {
		Map<String, String> map = new HashMap<>();
		// These headers match the code-request operation: device id "1" and a device type equal to
		// the app id, for example "3".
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
