/*
 * Queries the version address with the installed version name and copies the reply into one
 * Version object, which getEntry returns even before parsing has filled it.
 */
package cn.com.obrafen.request;

import cn.com.obrafen.model.Version;

import org.json.JSONObject;

/**
 * The newest app version for the installed version name:
 * {"version":code,"download_url":"...","changelog":"line;line"}.
 */
public class ValueRequest extends BaseRequest {
    private final Version entry = new Version();
    private final String value;

    public ValueRequest(String value) {
        this.value = value;
    }

    public Version getEntry() {
        return entry;
    }

    @Override
    protected String getUrl() {
        return UrlBuilder.versionUrl(value);
    }

    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        // Missing keys give 0 or an empty string rather than an error.
        entry.setVersion(json.optInt("version"));
        entry.setDownload_url(json.optString("download_url"));
        entry.setChangelog(json.optString("changelog"));
    }
}
