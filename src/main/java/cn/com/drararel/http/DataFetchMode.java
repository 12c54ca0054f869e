package cn.com.drararel.http;

import android.content.Context;
import android.text.TextUtils;

import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.util.CacheFileUtils;
import cn.com.drararel.listener.RequestResultCallback;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.drararel.net.result.FetchResult;
import cn.com.drararel.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of every server request. A subclass names its URL and, if it posts, its body; it parses the
 * reply in parseResponse (JSON) or parseRawData (any text) and may keep the raw text in onResult.
 * The request runs on HttpRequestController's thread; the cache is a text file per cache key
 * (CacheFileUtils), read according to the FetchMode.
 */
public abstract class DataFetchMode {

    /** Where a request takes its data from. */
    public enum FetchMode {
        /** The network only. */
        USE_HTTP_ONLY,
        /** The network, and the cached copy when the network fails. */
        USE_HTTP_FIRST,
        /** The cached copy, and the network when there is none. */
        USE_CACHE_FIRST,
        /** The cached copy only. */
        USE_CACHE_ONLY
    }

    protected Context context;
    protected Context mContext;
    /** Off: the request neither reads nor writes its cache file. */
    protected boolean cacheEnabled = true;
    /** Off: the request does not read its cache file. */
    protected boolean useCache = true;
    protected boolean useProxy = true;
    private int errorCode;

    // ---- hooks ----

    protected abstract String getUrl();

    /** Name of the cache file of this request; null or "" means no cache. */
    protected String getCacheKey() {
        return null;
    }

    /** JSON text sent as an application/json POST. */
    protected String getRequestBody() {
        return null;
    }

    /** Text sent as is as an application/x-www-form-urlencoded POST. */
    protected String getRawBody() {
        return null;
    }

    /** Fields of a multipart POST. */
    protected ArrayList<NameValuePair> getParams() {
        return null;
    }

    /** Files of a multipart POST (one: part "image"; three: parts "file1".."file3"). */
    protected List<String> getImages() {
        return null;
    }

    protected Map<String, String> getHeaders() {
        return null;
    }

    /** Reads a JSON reply. A thrown exception makes the request fail. */
    protected void parseResponse(JSONObject json) throws Exception {
    }

    /** Reads the reply text; by default it must be a JSON object, handed to parseResponse. */
    protected void parseRawData(String raw) throws Exception {
        parseResponse(new JSONObject(raw));
    }

    /** Gets the raw text of every reply from the network; by default it is kept in the cache. */
    protected void onResult(String raw) {
        if (cacheEnabled && !TextUtils.isEmpty(getCacheKey())) {
            CacheFileUtils.writeCachedText(getCacheKey(), raw);
        }
    }

    /** Reads the cached copy into the request's entry. */
    protected FetchResult loadFromCache() {
        FetchResult result = new FetchResult();
        String key = getCacheKey();
        if (TextUtils.isEmpty(key)) {
            return result;
        }
        String text = CacheFileUtils.readCachedText(key);
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        try {
            parseRawData(text);
            result.fromCache = true;
        } catch (Exception e) {
            LogUtils.log("DataFetchMode", "cache parse failed, key=" + key + ": " + e);
        }
        return result;
    }

    /** Told by the transport when the network request failed. */
    public void onError(int code) {
        errorCode = code;
        LogUtils.log("DataFetchMode", "request failed (" + code + "): " + getUrl());
    }

    public int getErrorCode() {
        return errorCode;
    }

    // ---- settings ----

    public void setUseProxy(boolean useProxy) {
        this.useProxy = useProxy;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public Context getContext() {
        return context != null ? context : mContext;
    }

    // ---- running ----

    /** Runs the request from the network only, whatever the cache holds. */
    public void asyncRequest(Context ctx, FetchMode mode, RequestResultCallback callback) {
        run(ctx, mode, false, callback);
    }

    /** Runs the request under the given mode, with the cache. */
    public void doRequest(Context ctx, FetchMode mode, RequestResultCallback callback) {
        run(ctx, mode, true, callback);
    }

    private void run(Context ctx, final FetchMode mode, final boolean withCache, final RequestResultCallback callback) {
        if (ctx != null) {
            if (context == null) context = ctx.getApplicationContext();
            if (mContext == null) mContext = ctx.getApplicationContext();
        }
        final boolean readCache = withCache && cacheEnabled && useCache;
        if (readCache && (mode == FetchMode.USE_CACHE_FIRST || mode == FetchMode.USE_CACHE_ONLY)) {
            new Thread() {
                @Override
                public void run() {
                    if (loadFromCache().fromCache) {
                        finish(callback, true, false);
                    } else if (mode == FetchMode.USE_CACHE_ONLY) {
                        finish(callback, false, false);
                    } else {
                        startHttp(false, callback);
                    }
                }
            }.start();
        } else if (mode == FetchMode.USE_CACHE_ONLY && withCache) {
            finish(callback, false, false);
        } else {
            startHttp(readCache && mode == FetchMode.USE_HTTP_FIRST, callback);
        }
    }

    private void startHttp(final boolean cacheOnFailure, final RequestResultCallback callback) {
        final String url = getUrl();
        if (TextUtils.isEmpty(url)) {
            // No address: the transport would send nothing and call nobody.
            finish(callback, cacheOnFailure && loadFromCache().fromCache, false);
            return;
        }
        HttpRequestController.HttpRequestThread thread =
                new HttpRequestController.HttpRequestThread(getContext(), url, this);
        thread.setHeaders(getHeaders());
        String json = getRequestBody();
        String form = getRawBody();
        ArrayList<NameValuePair> params = getParams();
        List<String> images = getImages();
        boolean post = !TextUtils.isEmpty(json) || !TextUtils.isEmpty(form)
                || (params != null && !params.isEmpty()) || (images != null && !images.isEmpty());
        thread.setPost(post);
        thread.setJsonParams(json);
        thread.setParamsJson(form);
        thread.setParams(params);
        if (images != null) {
            thread.setImagePaths(images);
        }
        thread.setListener(new ResponseCallback() {
            private boolean done;

            @Override
            public void onResult(boolean ok, String body, boolean fromHttp) {
                if (done) return;
                done = true;
                if (ok && !TextUtils.isEmpty(body)) {
                    try {
                        parseRawData(body);
                        DataFetchMode.this.onResult(body);
                        finish(callback, true, true);
                        return;
                    } catch (Exception e) {
                        LogUtils.log("DataFetchMode", "parse failed: " + url + " " + e);
                    }
                }
                if (cacheOnFailure && loadFromCache().fromCache) {
                    finish(callback, true, false);
                } else {
                    finish(callback, false, true);
                }
            }
        });
        HttpRequestController.getInstance().startRequest(thread);
    }

    private void finish(RequestResultCallback callback, boolean ok, boolean fromHttp) {
        if (callback != null) {
            callback.onResult(ok, fromHttp);
        }
    }

    // ---- JSON helpers for subclasses ----

    protected boolean isEmptyArray(JSONArray array) {
        return array == null || array.length() == 0;
    }

    protected boolean isEmpty(JSONArray array) {
        return isEmptyArray(array);
    }

    protected boolean isEmptyObject(JSONObject json) {
        return json == null || json.length() == 0;
    }

    protected boolean isNullJson(JSONObject json) {
        return isEmptyObject(json);
    }

    /** True for null, JSONObject.NULL and an empty JSON object or array. */
    protected boolean isNull(Object value) {
        if (value == null || value == JSONObject.NULL) return true;
        if (value instanceof JSONObject) return ((JSONObject) value).length() == 0;
        if (value instanceof JSONArray) return ((JSONArray) value).length() == 0;
        return false;
    }

    /** Puts a string into a JSON body; a null value is sent as "". */
    protected void putParam(JSONObject json, String key, String value) {
        try {
            json.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            LogUtils.log("DataFetchMode", "putParam " + key + ": " + e);
        }
    }
}
