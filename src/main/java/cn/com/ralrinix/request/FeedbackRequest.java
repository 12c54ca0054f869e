/*
 * Submits user feedback as form fields plus exactly three image slots. The constructor URL-encodes
 * the name and the question text. It chooses a Phone or Email field for the contact string, then
 * adds the app id, the version name, an empty device id and the stored user id. parseResponse
 * reads "status" and "msg" into the inner FeedbackResult returned by getResult.
 */
package cn.com.ralrinix.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.BasicNameValuePair;
import cn.com.obrafen.util.AppConfig;
import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.SystemUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.util.AvatarLoader;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 请求意见反馈
 */

public class FeedbackRequest extends DataFetchMode {

	private FeedbackResult result = new FeedbackResult();
	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	private List<String> images = new ArrayList<String>();
	private Context context;

	public FeedbackRequest(Context context, String subject, String name,
			String emailOrPhone, List<String> images) {
		this.context = context;
		// The list always ends up with three entries. Images past the third are dropped and empty
		// slots become "", so two paths a and b give [a, b, ""].
		for (int i = 0; i < 3; i++) {
			if (images.size() > i) {
				this.images.add(images.get(i));
			} else {
				this.images.add("");
			}
		}
		try {
			params.add(buildParam("Name", name));
			// AvatarLoader.isPhoneNumber decides which field carries the contact. Any string it
			// rejects is sent unencoded as Email.
			if (AvatarLoader.isPhoneNumber(context, emailOrPhone)) {
				params.add(new BasicNameValuePair("Phone", emailOrPhone));
			} else {
				params.add(new BasicNameValuePair("Email", emailOrPhone));
			}
			params.add(buildParam("Question", subject));
			params.add(new BasicNameValuePair("AppId", AppConfig.getAppId() + ""));
			params.add(new BasicNameValuePair("Version", SystemUtils
					.getVersionName(context)));
			params.add(new BasicNameValuePair("DeviceId", ""));
			params.add(new BasicNameValuePair("UserId", UserUtils.getUid(context)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getAppVersion() {
		String version = "";
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Encodes the value as UTF-8 form text, then turns encoded newlines back into real ones. For
	 * example, "a b\nc" becomes "a+b\nc". A null or empty value yields a pair whose name and value
	 * are both empty, not one under the prefix.
	 */
	private NameValuePair buildParam(String prefix, String value)
			throws Exception {
		if (!TextUtils.isEmpty(value)) {
			value = URLEncoder.encode(value, "UTF-8");
			String enter = URLEncoder.encode("\n", "UTF-8");
			if (value.contains(enter)) {
				value = value.replace(enter, "\n");
			}
			return new BasicNameValuePair(prefix, value);
		}
		return new BasicNameValuePair("", "");
	}

	@Override
	protected void parseResponse(JSONObject object) {
		if (object != null) {
			// A missing status reads as -1, the same value FeedbackResult starts with. So -1 means
			// either that no reply was parsed or that the reply lacked a status.
			result.setStatus(object.optInt("status", -1));
			result.setDesc(object.optString("msg"));
		}
	}

	public FeedbackResult getResult() {
		return result;
	}

	@Override
	protected List<String> getImages() {
		return images;
	}

	@Override
	protected ArrayList<NameValuePair> getParams() {
		return params;
	}

	@Override
	protected String getUrl() {
		return ApiConfig.getFeedbackUrl();
	}

	/**
	 * Holds the reply status, starting at -1, and its message, starting at "". As a non-static
	 * inner class, each instance belongs to the FeedbackRequest that created it.
	 */
	public class FeedbackResult extends Entry {
		private static final long serialVersionUID = 1L;
		private int status = -1;
		private String description = "";

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getDesc() {
			return description;
		}

		public void setDesc(String description) {
			this.description = description;
		}
	}

	@Override
	protected void onResult(String data) {
		
	}

	@Override
	protected String getRawBody() {
		return null;
	}

}
