/*
 * Looks up the city at a longitude and latitude and stores its name and id in entry; a reply
 * without data throws IllegalStateException.
 */
package cn.com.obrafen.request;

import cn.com.obrafen.model.IPEntry;

import org.json.JSONObject;

/**
 * The city at a position: {"data":{"city","cid"}}.
 */
public class LocationRequest extends BaseRequest {
    private final IPEntry entry = new IPEntry();
    private final double longitude;
    private final double latitude;

    public LocationRequest(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public IPEntry getEntry() {
        return entry;
    }

    @Override
    protected String getUrl() {
        // Longitude comes first, in the constructor's order.
        return UrlBuilder.locationUrl(longitude, latitude);
    }

    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            throw new IllegalStateException("no data");
        }
        // optString gives empty strings when city or cid is missing.
        entry.setCname(data.optString("city"));
        entry.setCid(data.optString("cid"));
    }
}
