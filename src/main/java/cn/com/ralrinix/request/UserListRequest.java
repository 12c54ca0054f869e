/*
 * Fetches profile data for a set of user ids. setUids must be called before getUrl, which joins
 * the ids into a comma list in the query string. parseResponse turns each object in the reply's
 * "user" array into a UserInfo, adds it to the list and to the uid-keyed map in users, and then
 * saves the list to the UserManager cache.
 */
package cn.com.ralrinix.request;

import android.content.Context;
import android.util.Log;

import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.model.UserInfo;
import cn.com.ralrinix.database.UserManager;
import cn.com.ralrinix.model.Users;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserListRequest extends DataFetchMode {

	private Users users = new Users();
	private String uidList;
	private UserManager userCache;
	private Set<String> uids;

	public UserListRequest(Context context) {
		userCache = UserManager.getInstance(context);
	}

	@Override
	protected void parseResponse(JSONObject object) {
		JSONArray data = object.optJSONArray("user");
		Log.v("user", object.toString());
		// When isEmptyArray rejects the array, the method returns before anything is saved to the
		// cache.
		if (isEmptyArray(data)) {
			return;
		}
		for (int i = 0, len = data.length(); i < len; i++) {
			JSONObject json = data.optJSONObject(i);
			// Entries that isEmptyObject rejects are skipped, so only parsed users reach the list
			// and the map.
			if (isEmptyObject(json))
				continue;
			UserInfo info = new UserInfo();
			info.setUid(json.optString("uid", ""));
			info.setUserName(json.optString("username", ""));
			info.setNickName(json.optString("nickname", ""));
			info.setAvatar(json.optString("avatar", ""));
			users.getUserList().add(info);
			// 用于取用户数据
			users.getUserInfoMap().put(info.getUid(), info);
		}
		// users is never cleared, so repeated parses on the same object save the whole accumulated
		// list.
		userCache.saveUsers(users.getUserList());
	}

	public Users getUsers() {
		return users;
	}

	/**
	 * 设置需要请求的uid的集合
	 * 
	 * @param uids
	 */
	public void setUids(Set<String> uids) {
		this.uids = uids;
	}

	@Override
	protected String getUrl() {
		StringBuilder uids = new StringBuilder();
		// The order of ids in the URL follows the iteration order of the Set the caller passed in.
		for (String s : this.uids) {
			uids.append(s).append(",");
		}
		String result = uids.toString();
		// The trailing comma is cut, e.g. {"a","b"} gives "a,b". For an empty set uidList is the
		// empty string.
		uidList = result;
		if (result.length() > 0) {
			uidList = result.substring(0, result.length() - 1);
		}
		return ApiConfig.getUserListUrl() + "&uids=" + uidList;
	}

	@Override
	protected void onResult(String data) {

	}

	@Override
	protected String getRawBody() {
		return null;
	}

}
