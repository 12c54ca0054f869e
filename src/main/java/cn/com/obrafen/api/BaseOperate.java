package cn.com.obrafen.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.R;
import cn.com.drararel.http.DataFetchMode;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * The older name of the request template (DataFetchMode) with its older hook names: an operate
 * names its URL, its JSON body (getParmJson), form body (getFormContent), multipart fields
 * (getPostParams) and headers (getHeader); it reads the reply in handler (JSON) or handlerRawData
 * (any text), gets the raw reply in saveData and names its cache file in getDefaultFileName.
 * It runs through DataFetchMode (doRequest / asyncRequest) under the given FetchMode.
 */
public abstract class BaseOperate extends DataFetchMode {
    /** Off: a failed request shows no toast. */
    private boolean showToast = true;

    /** Reads a JSON reply. */
    protected abstract void handler(JSONObject json) throws Exception;

    /** Gets the raw text of every reply from the network. */
    protected abstract void saveData(String raw);

    /** Name of the cache file of this operate; null or "" means no cache. */
    protected abstract String getDefaultFileName();

    protected String getParmJson() {
        return null;
    }

    protected String getFormContent() {
        return null;
    }

    protected ArrayList<NameValuePair> getPostParams() {
        return null;
    }

    protected Map<String, String> getHeader() {
        return null;
    }

    /** Reads the reply text; by default it must be a JSON object, handed to handler. */
    protected void handlerRawData(String raw) throws Exception {
        handler(new JSONObject(raw));
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    // ---- the DataFetchMode hooks, answered by the operate hooks ----

    @Override
    protected String getCacheKey() {
        return getDefaultFileName();
    }

    @Override
    protected String getRequestBody() {
        return getParmJson();
    }

    @Override
    protected String getRawBody() {
        return getFormContent();
    }

    @Override
    protected ArrayList<NameValuePair> getParams() {
        return getPostParams();
    }

    @Override
    protected Map<String, String> getHeaders() {
        return getHeader();
    }

    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        handler(json);
    }

    @Override
    protected void parseRawData(String raw) throws Exception {
        handlerRawData(raw);
    }

    /** Keeps the reply in the cache file getDefaultFileName (when it names one), then saveData. */
    @Override
    protected void onResult(String raw) {
        super.onResult(raw);
        saveData(raw);
    }

    @Override
    public void onError(int code) {
        super.onError(code);
        final Context context = getContext();
        if (showToast && context != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.operate_network_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
