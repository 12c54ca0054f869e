/*
 * Builds the whole JSON request body once in the constructor and hands it to BaseRequest through
 * getRequestBody, with getUrl naming the endpoint. parseResponse maps the reply with Gson into
 * entry, which getEntry returns. The same object is also stored in
 * CommonApplication.otherAdvResult for other code to read. A missing context, location or IP is
 * sent as an empty string.
 */
package cn.com.obrafen.request;

import android.content.Context;
import android.os.Build;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.model.OtherAdvResultEntryOut;
import cn.com.drararel.util.SystemUtils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the third-party (AdHub) ad service, through the app's server, for the ad of one ad space:
 * posts the app, device and position data; the reply has the OtherAdvResultEntry shape
 * (status 0 = an ad is there).
 */
public class AdHubRequest extends BaseRequest {
    private final OtherAdvResultEntryOut entry = new OtherAdvResultEntryOut();
    private final String body;

    public AdHubRequest(String appId, String spaceId, Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("version", "1.8.7");
            json.put("srcType", 1);
            json.put("reqType", 1);
            // Seconds since the epoch, taken when the request is built rather than when it is
            // sent.
            json.put("timeStamp", (int) (System.currentTimeMillis() / 1000));
            json.put("appid", appId);
            json.put("appVersion", context == null ? "" : SystemUtils.getVersionName(context));
            JSONObject dev = new JSONObject();
            dev.put("os", Build.VERSION.RELEASE);
            dev.put("platform", 2);
            dev.put("devType", 1);
            dev.put("brand", Build.BRAND);
            dev.put("model", Build.MODEL);
            dev.put("androidID", context == null ? "" : SystemUtils.getSerialNumber(context));
            json.put("devInfo", dev);
            JSONObject env = new JSONObject();
            JSONObject geo = new JSONObject();
            geo.put("longitude", CommonApplication.longitude == null ? "" : CommonApplication.longitude);
            geo.put("latitude", CommonApplication.latitude == null ? "" : CommonApplication.latitude);
            env.put("geo", geo);
            env.put("ip", CommonApplication.ipAddress == null ? "" : CommonApplication.ipAddress);
            json.put("envInfo", env);
            JSONArray req = new JSONArray();
            JSONObject space = new JSONObject();
            space.put("screenStatus", 1);
            space.put("spaceID", spaceId);
            req.put(space);
            json.put("adReqInfo", req);
        } catch (Exception e) {
            // Any failure while building is rethrown unchecked, so no request object exists with a
            // partial body.
            throw new IllegalArgumentException(e);
        }
        body = json.toString();
    }

    public OtherAdvResultEntryOut getEntry() {
        return entry;
    }

    @Override
    protected String getUrl() {
        return UrlBuilder.adHubUrl();
    }

    @Override
    protected String getRequestBody() {
        return body;
    }

    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        OtherAdvResultEntryOut.OtherAdvResultEntry result =
                new Gson().fromJson(json.toString(), OtherAdvResultEntryOut.OtherAdvResultEntry.class);
        // The same entry instance is refilled on each parse, so holders of getEntry see the latest
        // reply.
        entry.setOtherAdvResultEntry(result);
        // Each parsed reply replaces the shared global value.
        CommonApplication.otherAdvResult = entry;
    }
}
