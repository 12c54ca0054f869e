/*
 * Fetches one active-campaign record for a user. The uid and token given to the constructor build
 * the URL through ApiConfig. parseResponse copies the first entry of the reply's "active" array
 * into a single Active object, which callers read through getActive once the reply has been
 * parsed.
 */
package cn.com.ralrinix.request;

import cn.com.drararel.http.DataFetchMode;
import cn.com.ralrinix.model.Active;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveRequest extends DataFetchMode {

	private String uid;
	private String token;

	private Active active = new Active();

	public ActiveRequest(String id, String tokenText) {
		this.uid = id;
		this.token = tokenText;
	}

	@Override
	protected void parseResponse(JSONObject object) {
		// getJSONObject and getJSONArray throw JSONException when their key is missing, so a reply
		// without "error" or "active" lands in the catch and leaves active at its defaults.
		try {
			JSONObject errorJson = object.getJSONObject("error");
			// Only a code of 200 counts as success here. optInt gives 0 when "code" is absent,
			// which falls through.
			if (null != errorJson && errorJson.optInt("code") == 200) {
				JSONArray array = object.getJSONArray("active");
				if (null != array && array.length() > 0) {
					// Only element 0 is read and any further entries are ignored. An empty array
					// leaves every field of active unset.
					active.setId(array.getJSONObject(0).optInt("id"));
					active.setStatus(array.getJSONObject(0).optInt("status"));
					active.setName(array.getJSONObject(0).optString("name"));
					active.setUrl(array.getJSONObject(0).optString("url"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Active getActive() {
		return active;
	}

	@Override
	protected String getUrl() {
		return ApiConfig.getActiveUrl(uid, token);
	}

	@Override
	protected void onResult(String data) {
		
	}

	@Override
	protected String getRawBody() {
		return null;
	}

}
