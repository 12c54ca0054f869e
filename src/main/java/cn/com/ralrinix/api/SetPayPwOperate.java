/*
 * Builds a JSON request body for setting a pay password and supplies it, with the URL from
 * UrlBuilder, through the BaseOperate overrides; a non-null response is mapped by Gson into the
 * entry that getEntry returns.
 */
package cn.com.ralrinix.api;

import cn.com.obrafen.api.BaseOperate;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.ralrinix.model.SetPayPwEntry;

import com.google.gson.Gson;

import org.json.JSONObject;

public class SetPayPwOperate extends BaseOperate {
    /**
     * Created up front, so getEntry never returns null, even before any response or when the
     * response is null.
     */
    private SetPayPwEntry entry = new SetPayPwEntry();
    private String paramJson;

    public SetPayPwOperate(String uid, String usertoken, int appid,
            String newPassWord, String orderCode) {
        // appid is the only value written between literal quotes rather than through quote, so
        // appid 7 becomes "appid":"7".
        paramJson = "{\"appid\":\"" + appid + "\",\"uid\":" + quote(uid)
                + ",\"password\":" + quote(newPassWord) + ",\"code\":"
                + quote(orderCode) + ",\"usertoken\":" + quote(usertoken) + "}";
    }

    /**
     * Quotes and escapes a value for use as a JSON string; null becomes the
     * string "null".
     */
    private static String quote(String value) {
        return JSONObject.quote(String.valueOf(value));
    }

    @Override
    protected String getUrl() {
        return UrlBuilder.getSetPayPasswordUrl();
    }

    @Override
    protected void saveData(String str) {
    }

    @Override
    protected void handler(JSONObject json) {
        if (null != json) {
            entry.setData(new Gson().fromJson(json.toString(),
                    SetPayPwEntry.SetPayPwEntryReal.class));
        }
    }

    @Override
    protected String getParmJson() {
        return paramJson;
    }

    public SetPayPwEntry getEntry() {
        return entry;
    }

    @Override
    protected String getDefaultFileName() {
        return null;
    }

}
