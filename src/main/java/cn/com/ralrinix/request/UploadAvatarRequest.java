/*
 * Uploads one image file as the user's avatar: getImages hands the stored path over as a
 * single-element list, and the JSON reply is copied into the UploadAvatarResult that getResult
 * returns.
 */
package cn.com.ralrinix.request;

import cn.com.drararel.http.DataFetchMode;
import cn.com.ralrinix.model.UploadAvatarResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UploadAvatarRequest extends DataFetchMode {
	private UploadAvatarResult result;
	private String imagePath;

	protected UploadAvatarRequest(String imagePath) {
		super();
		this.imagePath = imagePath;
		result = new UploadAvatarResult();
	}

	@Override
	protected void onResult(String data) {

	}

	@Override
	protected void parseResponse(JSONObject json) {
		if (json == null)
			return;
		// Missing keys become empty strings; the reply's url fills imagePath and avatar fills
		// avatarUrl.
		result.setStatus(json.optString("status", ""));
		result.setMessage(json.optString("msg", ""));
		result.setImagePath(json.optString("url", ""));
		result.setAvatarUrl(json.optString("avatar", ""));
	}

	protected UploadAvatarResult getResult() {
		return result;
	}

	@Override
	protected String getRawBody() {
		return null;
	}

	@Override
	protected List<String> getImages() {
		// A new list is built on each call, so callers cannot change the stored path through it.
		List<String> images = new ArrayList<String>();
		images.add(imagePath);
		return images;
	}

	@Override
	protected String getUrl() {
		return ApiConfig.getUploadAvatarUrl();
	}
}
