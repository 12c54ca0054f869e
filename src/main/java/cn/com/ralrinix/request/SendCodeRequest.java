/*
 * Asks the server to send a verification code to a phone. The body is a DES-encrypted JSON of
 * phone, zone, code type, current time, a fixed "from" value and the app id, rebuilt on every
 * getRequestBody call. The reply's "error" object is copied into the ErrorInfo that getResult
 * returns.
 */
package cn.com.ralrinix.request;

import cn.com.obrafen.NameValuePair;
import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.util.DesCipher;
import cn.com.ralrinix.util.AppConfig;

import java.util.ArrayList;

import org.json.JSONObject;

public class SendCodeRequest extends DataFetchMode {
	private ErrorInfo error = new ErrorInfo();
	private String phone;
	private String zone;
	private int type;
	private ArrayList<NameValuePair> params;
	
	protected SendCodeRequest(String zone,String phone, int type) {
		super();
		this.phone = phone;
		this.zone = zone;
		this.type = type;
	}

	@Override
	protected void onResult(String data) {
		
	}

	@Override
	protected void parseResponse(JSONObject json) {
		// An empty response or error object leaves error at its defaults; an error without "no" is
		// recorded as -1 and one without "desc" as an empty string.
		if (isEmptyObject(json))
			return;
		JSONObject errorJson = json.optJSONObject("error");
		if (isEmptyObject(errorJson))
			return;
		error.setNo(errorJson.optInt("no", -1));
		error.setDesc(errorJson.optString("desc", ""));
	}

	public ErrorInfo getResult() {
		return error;
	}
	
	/**
	 * params stays null until this is called, and getParams returns it unchanged.
	 */
	protected void setParams(ArrayList<NameValuePair> params) {
		this.params = params;
	}

	@Override
	protected String getRequestBody() {
		JSONObject json = new JSONObject();
		String param = "";
		try {
			json.put("phone", phone);
			json.put("zone", zone);
			// The time is taken when the body is built, so two builds give different ciphertexts.
			json.put("time", System.currentTimeMillis());
			json.put("type", type);
			json.put("from", "2");
			json.put("appid", String.valueOf(AppConfig.getAppId()));
			param = json.toString();
			String key = "YOUR_DES_KEY";
			param= DesCipher.encrypt(key, param);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the body is empty rather than partly built or unencrypted JSON.
			param = "";
		}
		return param;
	}

	@Override
	protected ArrayList<NameValuePair> getParams() {
		return params;
	}

	@Override
	protected String getUrl() {
		return ApiConfig.getSendCodeUrl();
	}

	@Override
	protected String getRawBody() {
		return null;
	}
}
