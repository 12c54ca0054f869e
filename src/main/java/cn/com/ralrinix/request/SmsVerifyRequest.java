/*
 * Checks a phone verification code with the server. It sends a raw JSON body (phone, zone, code,
 * the current time and the app id) with two fixed headers, then reads error{no, desc} into error.
 * The constructor is protected, so only a subclass or a class in the same package can create one.
 */
package cn.com.ralrinix.request;

import cn.com.obrafen.NameValuePair;
import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.model.ErrorInfo;
import cn.com.ralrinix.util.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SmsVerifyRequest extends DataFetchMode{
private ErrorInfo error = new ErrorInfo();
private String phone;
private String zone;
private String code;
/**
 * Stays null until a subclass calls setParams.
 */
private ArrayList<NameValuePair> params;

	
	protected SmsVerifyRequest(String zone,String phone, String code) {
		super();
		this.phone = phone;
		this.zone = zone;
		this.code = code;
	}

	@Override
	protected void onResult(String data) {
		
	}

	@Override
	protected void parseResponse(JSONObject json) {
		// If the reply or its "error" object counts as empty under isEmptyObject, error keeps the
		// values it started with.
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
	
	protected void setParams(ArrayList<NameValuePair> params) {
		this.params = params;
	}

	@Override
	protected Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-SLATE-DEVICEID", "1");
		// Adding "" turns the numeric app id into header text.
		headers.put("X-SLATE-DEVICETYPE", AppConfig.getAppId() + "");
		return headers;
	}

	@Override
	protected String getRequestBody() {
		String param = "";
		JSONObject json = new JSONObject();
		try {
			json.put("phone", phone);
			json.put("phonezone", zone);
			json.put("code", code);
			// The time is read on each call, so every body that is built carries a fresh
			// millisecond timestamp.
			json.put("time", System.currentTimeMillis());
			json.put("appid", String.valueOf(AppConfig.getAppId()));
			// param is assigned only after every put has succeeded, so any exception leaves the
			// body as the empty string.
			param = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return param;
	}

	

	@Override
	protected ArrayList<NameValuePair> getParams() {
		return params;
	}

	@Override
	protected String getUrl() {
		return ApiConfig.getVerifyCodeUrl();
	}

	@Override
	protected String getRawBody() {
		return null;
	}
}
