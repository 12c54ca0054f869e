/*
 * Deletes one card. The constructor packs the uid, the card id and a "submit" action of "delete"
 * into a JSON string, sent as a single "data" form field. parseResponse copies the reply's error
 * code and message into an ErrorInfo. When the code is 0 it tells UserEvents.listener that one
 * card changed.
 */
package cn.com.ralrinix.request;

import java.util.ArrayList;

import org.json.JSONObject;

import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.BasicNameValuePair;
import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.model.ErrorInfo;
import cn.com.ralrinix.UserEvents;

public class DeleteCardRequest extends DataFetchMode {

	private ArrayList<NameValuePair> params = null;
	private ErrorInfo result = new ErrorInfo();

	protected DeleteCardRequest(String uid, String cardid) {
		// This local list shadows the field, and setParams below is what stores it in the field.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject data = new JSONObject();
		try {
			putParam(data, "uid", uid);
			putParam(data, "id", cardid);
			putParam(data, "submit", "delete");
			params.add(new BasicNameValuePair("data", data.toString()));
			setParams(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void parseResponse(JSONObject object) {
		// optJSONObject returns null instead of throwing. A reply without "error" therefore leaves
		// result untouched and sends no event.
		JSONObject errorObject = object.optJSONObject("error");
		if (null != errorObject) {
			// A missing code reads as 0, which the check below treats as success.
			result.setNo(errorObject.optInt("code", 0));
			result.setDesc(errorObject.optString("msg", ""));
			if (null != UserEvents.listener && result.getNo() == 0) {
				UserEvents.listener.onCardsChanged(1);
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
		return ApiConfig.getDeleteCardUrl();
	}

	@Override
	protected void onResult(String data) {
		
	}

	@Override
	protected String getRawBody() {
		return null;
	}

}
