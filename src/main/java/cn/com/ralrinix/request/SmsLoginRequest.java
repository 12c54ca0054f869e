/*
 * Requests an SMS login code. getRequestBody builds JSON from the phone, its zone, a fixed
 * template name and the app id. getHeaders adds two device headers. parseResponse copies the
 * reply's error "no" and "desc" into the ErrorInfo returned by getResult. params stays null unless
 * a caller sets it through setParams.
 */
package cn.com.ralrinix.request;

import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.model.ErrorInfo;
import cn.com.obrafen.NameValuePair;
import cn.com.ralrinix.util.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SmsLoginRequest extends DataFetchMode {

	private String phone;
	private String zone;
	private ArrayList<NameValuePair> params = null;
	private ErrorInfo result = new ErrorInfo();

	protected SmsLoginRequest(String zone, String phone) {
		this.phone = phone;
		this.zone = zone;
	}

	@Override
	protected void parseResponse(JSONObject object) {
		// The reply and its "error" object both pass through isEmptyObject before use. A missing
		// "no" reads as -1, whereas the delete and unfollow requests default to 0.
		if (!isEmptyObject(object)) {
			JSONObject error = object.optJSONObject("error");
			if (!isEmptyObject(error)) {
				result.setNo(error.optInt("no", -1));
				result.setDesc(error.optString("desc", ""));
			}
		}
	}

	public ErrorInfo getResult() {
		return result;
	}

	protected void setParams(ArrayList<NameValuePair> params) {
		this.params = params;
	}

	@Override
	protected Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		// The device id header is always "1", and the device type header carries the app id as
		// text.
		headers.put("X-SLATE-DEVICEID", "1");
		headers.put("X-SLATE-DEVICETYPE", AppConfig.getAppId() + "");
		return headers;
	}

	@Override
	protected String getRequestBody() {
		String body = "";
		JSONObject json = new JSONObject();
		try {
			json.put("phone", phone);
			json.put("phonezone", zone);
			json.put("tpl", "bbwc_login");
			// The app id goes out as a string, so app id 5 becomes "5". If any put throws, the
			// body stays the empty string.
			json.put("appid", String.valueOf(AppConfig.getAppId()));
			body = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return body;
	}

	@Override
	protected ArrayList<NameValuePair> getParams() {
		return params;
	}

	@Override
	protected String getUrl() {
		return ApiConfig.getSmsLoginUrl();
	}

	@Override
	protected void onResult(String data) {
		
	}

	@Override
	protected String getRawBody() {
		return null;
	}

}
