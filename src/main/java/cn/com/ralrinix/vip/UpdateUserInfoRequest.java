package cn.com.ralrinix.vip;

import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.RequestParam;
import cn.com.obrafen.request.BaseRequest;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.obrafen.util.AppConfig;
import cn.com.drararel.model.ErrorInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Sends the profile fields as one JSON string in the form parameter "data".
 */
public class UpdateUserInfoRequest extends BaseRequest {
	private ArrayList<RequestParam> params = new ArrayList<RequestParam>();
	private ErrorInfo result = new ErrorInfo();

	public UpdateUserInfoRequest(String uid, String token, String name,
			String phone, String city, String address, String code) {
		JSONObject data = new JSONObject();
		// A failing putValue ends this block silently. Keys after it are absent, and "data" still
		// holds what was put before.
		try {
			putValue(data, "uid", uid);
			putValue(data, "token", token);
			putValue(data, "name", name);
			putValue(data, "phone", phone);
			putValue(data, "city", city);
			putValue(data, "address", address);
			putValue(data, "code", code);
			putValue(data, "appid", String.valueOf(AppConfig.getAppId()));
		} catch (Exception e) {

		}
		params.add(new NameValuePair("data", data.toString()));

		setParams(params);
	}

	@Override
	protected void parseResponse(JSONObject json) {
		// The response must carry an "error" object; without one, error is null and the next line
		// throws. optInt yields 0 when "no" is absent.
		JSONObject error = json.optJSONObject("error");
		result.setNo(error.optInt("no"));
		result.setDesc(error.optString("desc"));
	}

	public ErrorInfo getResult() {
		return result;
	}

	protected void setParams(ArrayList<RequestParam> params) {
		this.params = params;
	}

	@Override
	protected ArrayList<RequestParam> getParams() {
		return params;
	}

	@Override
	protected String getUrl() {
		return UrlBuilder.getUpdateUserInfoUrl();
	}

	@Override
	protected String getPostBody() {
		return null;
	}

	@Override
	protected void onRawResponse(String data) {

	}

}
