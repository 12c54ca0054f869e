package cn.com.ralrinix.request;

import cn.com.obrafen.RequestParam;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.model.ErrorInfo;
import cn.com.ralrinix.util.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VerifyCodeRequest extends DataFetchMode{
private ErrorInfo error = new ErrorInfo();
private String phone;
private String zone;
private String code;
private ArrayList<RequestParam> params;

	
	protected VerifyCodeRequest(String zone,String phone, String code) {
		super();
		this.phone = phone;
		this.zone = zone;
		this.code = code;
	}

	@Override
	protected void handleData(String data) {
		
	}

	@Override
	protected void parseResponse(JSONObject json) {
		if (isEmpty(json))
			return;
		JSONObject errorJson = json.optJSONObject("error");
		if (isEmpty(errorJson))
			return;
		error.setNo(errorJson.optInt("no", -1));
		error.setDesc(errorJson.optString("desc", ""));
	}

	public ErrorInfo getResult() {
		return error;
	}
	
	protected void setParams(ArrayList<RequestParam> params) {
		this.params = params;
	}

	@Override
	protected Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-SLATE-DEVICEID", "1");
		headers.put("X-SLATE-DEVICETYPE", SlateApplication.deviceType + "");
		return headers;
	}

	@Override
	protected String getBody() {
		String param = "";
		JSONObject json = new JSONObject();
		try {
			json.put("phone", phone);
			json.put("phonezone", zone);
			json.put("code", code);
			json.put("time", System.currentTimeMillis());
			json.put("appid", String.valueOf(AppConfig.getAppId()));
			param = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return param;
	}

	

	@Override
	protected ArrayList<RequestParam> getParams() {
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
