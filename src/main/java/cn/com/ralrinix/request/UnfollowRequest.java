/*
 * Unfollows a batch of users in one call. The constructor writes the caller's uid and an "auid"
 * array, one {"uid": ...} object per user, into a single "data" form field, and it records how
 * many users were given. parseResponse stores the reply's error code and message. On code 0 it
 * reports that count to UserEvents.listener, and also to UserEvents.refreshListener when
 * refreshList was set.
 */
package cn.com.ralrinix.request;

import cn.com.ralrinix.model.UserCardInfoList;
import cn.com.ralrinix.UserEvents;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.BasicNameValuePair;
import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.util.ListUtils;

public class UnfollowRequest extends DataFetchMode {

	private ArrayList<NameValuePair> params = null;
	private ErrorInfo result = null;
	private boolean refreshList;
	private int unfollowCount;

	protected UnfollowRequest(String uid,
			List<UserCardInfoList.UserCardInfo> users, boolean refreshList) {
		this.refreshList = refreshList;
		this.result = new ErrorInfo();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			JSONArray array = new JSONArray();
			// users must be non-null, because this loop runs before the ListUtils check below. An
			// empty list yields an empty "auid" array.
			for (UserCardInfoList.UserCardInfo info : users) {
				JSONObject child = new JSONObject();
				child.put("uid", info.getUid());
				array.put(child);
			}
			json.put("auid", array);
			params.add(new BasicNameValuePair("data", json.toString()));
			setParams(params);
			// For an empty list unfollowCount stays 0, and listeners then receive 0.
			if (ListUtils.isNotEmpty(users)) {
				unfollowCount = users.size();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void parseResponse(JSONObject object) {
		// Without an "error" object nothing is recorded or reported. A missing code reads as 0 and
		// so counts as success.
		JSONObject errorObject = object.optJSONObject("error");
		if (null != errorObject) {
			result.setNo(errorObject.optInt("code", 0));
			result.setDesc(errorObject.optString("msg", ""));
			if (null != UserEvents.listener && result.getNo() == 0) {
				UserEvents.listener.onFollowChanged(unfollowCount);
			}
			// The refresh listener fires only when refreshList is set and the call succeeded. The
			// two notifications are separate checks, so either, both or neither may fire.
			if (refreshList && null != UserEvents.refreshListener && result.getNo() == 0) {
				UserEvents.refreshListener.onFollowChanged(unfollowCount);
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
	protected ArrayList<NameValuePair> getParams() {
		return params;
	}

	@Override
	protected String getUrl() {
		return ApiConfig.getUnfollowUrl();
	}

	@Override
	protected void onResult(String data) {
		
	}

	@Override
	protected String getRawBody() {
		return null;
	}

}
