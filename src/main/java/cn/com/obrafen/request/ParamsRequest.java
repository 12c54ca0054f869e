package cn.com.obrafen.request;

import cn.com.obrafen.NameValuePair;
import cn.com.drararel.model.ErrorInfo;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A request that posts named fields (multipart) and gets back an error block
 * {"error":{"no":0,"desc":"..."}}; the result entry is that ErrorInfo (no 0 = done).
 */
public abstract class ParamsRequest extends EntryRequest {
    protected ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

    protected ParamsRequest() {
        entry = new ErrorInfo();
    }

    @Override
    protected ArrayList<NameValuePair> getParams() {
        return params;
    }

    @Override
    protected void parseResponse(JSONObject response) {
        ErrorInfo info = (ErrorInfo) entry;
        JSONObject error = response == null ? null : response.optJSONObject("error");
        if (error != null) {
            info.setNo(error.optInt("no", error.optInt("code", 0)));
            info.setDesc(error.optString("desc", error.optString("msg", "")));
        }
    }
}
