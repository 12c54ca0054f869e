/*
 * Asks for a verification code for a phone. The constructor hand-builds a flat JSON body from the
 * app id, uid, area code, phone and user token. getUrl takes its address from UrlBuilder.
 * parseResponse maps the whole reply with Gson into GetVerifyCodeForVirtualEntryReal, stored in
 * the entry returned by getEntry. The class is package-private, so only code in this package can
 * create it.
 */
package cn.com.ralrinix.request;

import cn.com.obrafen.request.BaseRequest;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.ralrinix.model.GetVerifyCodeForVirtualEntry;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 请求验证码
 */
class VerifyCodeRequest extends BaseRequest {

	private String body;
	private GetVerifyCodeForVirtualEntry entry = new GetVerifyCodeForVirtualEntry();

	public VerifyCodeRequest(String uid, String usertoken, int appid,
			String areacode, String phone) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		// Every value is quoted, including the numeric appid. For example, appid 3 with phone
		// "138" gives {"appid":"3",...,"phone":"138",...}.
		sb.append("\"appid\"").append(":").append("\"").append(appid)
				.append("\"").append(",");
		sb.append("\"uid\"").append(":").append("\"").append(uid).append("\"")
				.append(",");
		sb.append("\"phonezone\"").append(":").append("\"").append(areacode)
				.append("\"").append(",");
		sb.append("\"phone\"").append(":").append("\"").append(phone)
				.append("\"").append(",");
		sb.append("\"usertoken\"").append(":").append("\"").append(usertoken)
				.append("\"");
		sb.append("}");
		body = sb.toString();
	}

	@Override
	protected void parseResponse(JSONObject object) {
		// A null reply returns here, leaving the entry's data unset.
		if (object == null) {
			return;
		}
		Gson gson = new Gson();
		// The entire reply is mapped rather than one sub-object, so its top-level keys must match
		// the fields of GetVerifyCodeForVirtualEntryReal.
		entry.setData(gson.fromJson(object.toString(),
				GetVerifyCodeForVirtualEntry.GetVerifyCodeForVirtualEntryReal.class));
	}

	public GetVerifyCodeForVirtualEntry getEntry() {
		return entry;
	}

	@Override
	protected String getRequestBody() {
		return body;
	}

	@Override
	protected String getUrl() {
		return UrlBuilder.getVerifyCodeUrl();
	}

	@Override
	protected void onResult(String data) {

	}

	@Override
	protected String getRawBody() {
		return null;
	}

}
