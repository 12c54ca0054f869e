/*
 * Asks the Duiba service for an entry URL. The constructor builds a fixed JSON body with appid 1,
 * the uid and the user token under "PointApiRequest", and getRequestBody supplies that body.
 * parseResponse reads the reply's "endterUrl" into a DuibaOutEntry returned by getEntry.
 */
package cn.com.ralrinix.request;

import cn.com.obrafen.request.BaseRequest;
import cn.com.ralrinix.model.DuibaOutEntry;

import org.json.JSONObject;

public class DuibaRequest extends BaseRequest {

	private String body;
	private DuibaOutEntry entry = new DuibaOutEntry();

	public DuibaRequest(String uid, String token) {
		StringBuilder sb = new StringBuilder();
		sb.append("{\"PointApiRequest\"").append(":{");
		sb.append("\"appid\"").append(":").append("1").append(",");
		// The uid is written bare and only the token is quoted. Example: uid "42" and token "t"
		// give {"PointApiRequest":{"appid":1,"uid":42,"usertoken":"t"}}.
		sb.append("\"uid\"").append(":").append(uid).append(",");
		sb.append("\"usertoken\"").append(":").append("\"").append(token)
				.append("\"");
		sb.append("}").append("}");
		body = sb.toString();
	}

	@Override
	protected void parseResponse(JSONObject object) {
		if (object != null) {
			entry.setEndterUrl(object.optString("endterUrl"));
		}

	}

	public DuibaOutEntry getEntry() {
		return entry;
	}

	@Override
	protected String getRequestBody() {
		return body;
	}

	@Override
	protected String getUrl() {
		// 时间按3分钟取整
		long time = System.currentTimeMillis() / 180000L;
		// Integer division keeps the value fixed inside each window. Every moment from 360000 to
		// 539999 ms gives 2, so the URL changes at most once every three minutes.
		return ApiConfig.getDuibaUrl() + "&time=" + time;
	}

	@Override
	protected void onResult(String data) {

	}

	@Override
	protected String getRawBody() {
		return null;
	}

}
