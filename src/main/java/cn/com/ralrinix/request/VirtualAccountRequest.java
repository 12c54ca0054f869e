/*
 * Queries a user's virtual account. The constructor wraps the quoted appid, uid and token under a
 * "PointApiRequest" key, and getRequestBody supplies that body for UrlBuilder's virtual account
 * URL. parseResponse maps the reply with Gson into VirtualAccountEntryReal, stored in the entry
 * returned by getEntry.
 */
package cn.com.ralrinix.request;

import cn.com.obrafen.request.BaseRequest;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.ralrinix.model.VirtualAccountEntry;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 查询虚拟账户
 */
class VirtualAccountRequest extends BaseRequest {

	private String body;
	private VirtualAccountEntry entry = new VirtualAccountEntry();

	public VirtualAccountRequest(String uid, String token, int appid) {
		StringBuilder sb = new StringBuilder();
		sb.append("{\"PointApiRequest\"").append(":{");
		// Unlike DuibaRequest, both appid and uid are quoted here. For example, appid 1 and uid
		// "42" give {"PointApiRequest":{"appid":"1","uid":"42","usertoken":"..."}}.
		sb.append("\"appid\"").append(":").append("\"").append(appid)
				.append("\"").append(",");
		sb.append("\"uid\"").append(":").append("\"").append(uid).append("\"")
				.append(",");
		sb.append("\"usertoken\"").append(":").append("\"").append(token)
				.append("\"");
		sb.append("}").append("}");
		body = sb.toString();
	}

	@Override
	protected void parseResponse(JSONObject object) {
		// A null reply leaves the entry's data unset. Otherwise the whole reply is mapped, so its
		// top-level keys must match VirtualAccountEntryReal.
		if (object != null) {
			Gson gson = new Gson();
			entry.setData(gson.fromJson(object.toString(),
					VirtualAccountEntry.VirtualAccountEntryReal.class));
		}

	}

	public VirtualAccountEntry getEntry() {
		return entry;
	}

	@Override
	protected String getRequestBody() {
		return body;
	}

	@Override
	protected String getUrl() {
		return UrlBuilder.getVirtualAccountUrl();
	}

	@Override
	protected void onResult(String data) {

	}

	@Override
	protected String getRawBody() {
		return null;
	}

}
