/*
 * Sends profile fields (name, phone, city, address, code) with the user id, token and app id as
 * one JSON string under the form field "data". parseResponse reads the reply's nested "error"
 * object into the ErrorInfo that getResult returns.
 */
package cn.com.ralrinix.vip;

import cn.com.obrafen.BasicNameValuePair;
import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.request.BaseRequest;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.obrafen.util.AppConfig;
import cn.com.drararel.model.ErrorInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class UpdateUserInfoRequest extends BaseRequest {
	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	private ErrorInfo result = new ErrorInfo();

	public UpdateUserInfoRequest(String uid, String token, String name,
			String phone, String city, String address, String code) {
		JSONObject data = new JSONObject();
		try {
			putParam(data, "uid", uid);
			// The token is sent under the key "token", unlike the exchange-code requests, which
			// use "usertoken".
			putParam(data, "token", token);
			putParam(data, "name", name);
			putParam(data, "phone", phone);
			putParam(data, "city", city);
			putParam(data, "address", address);
			putParam(data, "code", code);
			putParam(data, "appid", String.valueOf(AppConfig.getAppId()));
		} catch (Exception e) {

		}
		// All eight values travel inside a single "data" parameter as a JSON string.
		params.add(new BasicNameValuePair("data", data.toString()));

		setParams(params);
	}

	@Override
	protected void parseResponse(JSONObject json) {
		// Expects a non-null reply containing an "error" object. Otherwise the dereference on the
		// next line throws NullPointerException.
		JSONObject error = json.optJSONObject("error");
		result.setNo(error.optInt("no"));
		result.setDesc(error.optString("desc"));
	}

	public ErrorInfo getResult() {
		return result;
	}

	protected void setParams(ArrayList<NameValuePair> params) {
		this.params = params;
	}

	@Override
	protected ArrayList<NameValuePair> getParams() {
		return params;
	}

	@Override
	protected String getUrl() {
		return UrlBuilder.getUpdateUserInfoUrl();
	}

	@Override
	protected String getRequestBody() {
		return null;
	}

	@Override
	protected void onResult(String data) {

	}

}
