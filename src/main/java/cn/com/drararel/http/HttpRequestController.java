/*
 * Sends HTTP requests on background threads in two ways. requestUrlWithUserAgent fires a one-off
 * GET through HttpURLConnection that only opens and closes the response stream. HttpRequestThread
 * is set up through its setters and then started with startRequest. Its run method picks a form
 * POST, JSON POST, multipart POST or GET from the fields that were set, and reports the outcome to
 * a ResponseCallback and, on failure, to a DataFetchMode. All setters must be called before start,
 * because run reads the fields on the new thread.
 */
package cn.com.drararel.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.com.obrafen.NameValuePair;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.LogUtils;
import cn.com.drararel.util.StatisticsManager;
import cn.com.drararel.util.SystemUtils;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpRequestController {
    public static final int CONNECT_TIMEOUT = 10 * 1000; // 连接超时10s
    public static final int READ_TIMEOUT = 10 * 1000; // 读取超时10s
    /**
     * Chunk size in bytes for readStream's read loop.
     */
    public static final int BUFFER_SIZE = 1024;

    /**
     * Created lazily by getInstance; the class keeps no other state, so every caller shares one
     * stateless object.
     */
    private static HttpRequestController instance;

    private HttpRequestController() {

    }

    public static HttpRequestController getInstance() {
        if (instance == null) {
            instance = new HttpRequestController();
        }
        return instance;
    }

    /**
     * Calls Thread.start, so run executes on a new thread. A Thread object can be started only
     * once, so passing the same HttpRequestThread a second time throws
     * IllegalThreadStateException.
     */
    public void startRequest(HttpRequestThread httpRequest) {
        httpRequest.start();
    }

    public void requestUrl(final String urlStr) {
        // A null user agent means no User-Agent header is added.
        requestUrlWithUserAgent(urlStr, null);
    }

    /**
     * 请求地址，无需解析具体的内容，不需要回调
     */
    public void requestUrlWithUserAgent(final String urlStr, final String ua) {
        // A null or empty URL returns at once, without starting a thread.
        if (TextUtils.isEmpty(urlStr))
            return;
        new Thread() {
            @Override
            public void run() {
                try {
                    // A malformed URL throws here and lands in the outer catch, which only prints
                    // the stack trace.
                    URL url = new URL(urlStr);
                    Log.e("流量bug查询**", "HttpRequestController:requestHttp()-----" + urlStr);
                    HttpURLConnection connection = (HttpURLConnection) url
                            .openConnection();
                    if (!TextUtils.isEmpty(ua)) {
                        connection.addRequestProperty("User-Agent", ua);
                    }
                    // 没有必要解析具体内容，只需要请求一下连接即可
                    try {
                        // getInputStream sends the request, and closing the stream at once
                        // discards the body. An error status makes getInputStream throw
                        // IOException, which the outer catch prints. The finally still disconnects
                        // if close throws.
                        connection.getInputStream().close();
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * A single request configured through setters and run on its own thread. Results go to
     * listener as onResult(true, body, true) on success; failures go through notifyFailure, except
     * on the form path.
     */
    public static class HttpRequestThread extends Thread {

        /**
         * Left false, run takes the GET path.
         */
        private boolean isPost = false;

        /**
         * The URL string every request path actually sends to; uri only gates run.
         */
        private String url = "";
        private URL uri = null;
        private List<NameValuePair> params;
        /**
         * Read only by doPostMultipart, which uploads files only when the list holds exactly one
         * or three entries.
         */
        private List<String> imagePaths = new ArrayList<String>();

        // 自定义的UA
        private String userAgent = "";
        // 自定义的请求头
        private Map<String, String> headers = new HashMap<String, String>();
        private DataFetchMode operateCallback;
        private ResponseCallback listener;
        /**
         * Passed to operateCallback.onError; nothing in this class assigns it, so onError receives
         * -1.
         */
        private int errorCode = -1;
        private Context context;

        private String paramsJson;
        private String jsonParams;

        /**
         * The URL is passed through SystemUtils.appendAppVersion before anything else. A null
         * result becomes "", and uri is set only when it parses. With an empty or malformed URL,
         * uri stays null, so run returns without calling either callback.
         */
        public HttpRequestThread(Context context, String urlStr, DataFetchMode callback) {
            urlStr = SystemUtils.appendAppVersion(urlStr);
            this.context = context;
            url = urlStr == null ? "" : urlStr;
            operateCallback = callback;
            if (!TextUtils.isEmpty(urlStr)) {
                try {
                    this.uri = new URL(urlStr);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

        }

        protected boolean isPost() {
            return isPost;
        }

        public void setHeaders(Map<String, String> headers) {
            // A null or empty map is ignored and the previous headers stay; otherwise the caller's
            // map object itself is kept, not a copy.
            if (headers == null || headers.isEmpty())
                return;
            this.headers = headers;
        }

        protected void setImagePaths(List<String> imagePaths) {
            this.imagePaths = imagePaths;
        }

        public void setPost(boolean isPost) {
            this.isPost = isPost;
        }

        protected void setParamsJson(String paramsJson) {
            this.paramsJson = paramsJson;
        }

        protected void setJsonParams(String jsonParams) {
            this.jsonParams = jsonParams;
        }

        /**
         * Read only by the multipart path, where each pair becomes a form field.
         */
        protected void setParams(ArrayList<NameValuePair> params) {
            this.params = params;
        }

        public void setUserAgent(String userAgent) {
            this.userAgent = userAgent;
        }

        public void setListener(ResponseCallback l) {
            listener = l;
        }

        // json格式
        private static final String JSON_CONTENT_TYPE = "application/json";
        // text/json格式
        private static final String TEXT_JSON_CONTENT_TYPE = "text/json";
        // 默认使用utf-8编码
        private static final String CHARSET_NAME = "UTF-8";

        /**
         * Copies the custom headers into a new map, dropping null or empty keys. OkHttp's
         * Headers.of throws IllegalArgumentException on a null value; each caller's catch turns
         * that into notifyFailure.
         */
        private Headers buildHeaders() {
            HashMap<String, String> map = new HashMap<>();

            for (String key : headers.keySet()) {
                String value = headers.get(key);
                if (!TextUtils.isEmpty(key)) {
                    map.put(key, value);
                }
            }

            return Headers.of(map);
        }

        /**
         * The HTTPS variant installs the SSL socket factory, trust manager and hostname verifier
         * from HttpClientProvider. Both variants use 10 s connect and write timeouts and a 30 s
         * read timeout.
         */
        private OkHttpClient buildClient(boolean isHttps) {
            if (isHttps) {
                return new OkHttpClient()
                        .newBuilder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .sslSocketFactory(HttpClientProvider.getSslSocketFactory(), HttpClientProvider.getTrustManager())
                        .hostnameVerifier(HttpClientProvider.getHostnameVerifier())
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();

            } else {
                return new OkHttpClient()
                        .newBuilder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();
            }
        }


        //post

        private String postForm() {
            // Sends paramsJson as a raw body labelled form-urlencoded and decodes the reply as
            // UTF-8. On IOException it reports onResult(false, "", true) straight to listener, so
            // operateCallback.onError is not called on this path.
            String result = "";
            try {
                URL postUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();
                connection.setRequestMethod("POST");
                // This path uses 30 s connect and read timeouts on a plain HttpURLConnection, not
                // the OkHttp client used by the other paths.
                connection.setConnectTimeout(30 * 1000);
                connection.setReadTimeout(30 * 1000);
                connection.setDoOutput(true);
                connection.setRequestProperty("content-type", "application/x-www-form-urlencoded");


                OutputStream out = null;
                InputStream inStream = null;
                try {
                    out = connection.getOutputStream();
                    // getBytes() without arguments uses the platform default charset, which is
                    // UTF-8 on Android.
                    out.write(paramsJson.getBytes());
                    out.flush();
                    // The request body is closed before reading so the request is complete before
                    // the response is awaited.
                    out.close();
                    // An error status makes getInputStream throw IOException, which goes to the
                    // failure callback below.
                    inStream = connection.getInputStream();

                    byte[] buffer = new byte[1024];
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    int hasRead;
                    while ((hasRead = inStream.read(buffer)) != -1) {
                        bytes.write(buffer, 0, hasRead);
                    }
                    result = new String(bytes.toByteArray(), Charset.forName("utf-8"));
                } finally {
                    // The nested finally makes sure disconnect runs even if closing a stream
                    // throws.
                    try {
                        if (inStream != null) {
                            inStream.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } finally {
                        connection.disconnect();
                    }
                }
                listener.onResult(true, result, true);
            } catch (IOException e) {
                e.printStackTrace();
                listener.onResult(false, "", true);
            }
            return result;
        }


        /**
         * Both callbacks are null-checked. The listener gets a null body and false as its third
         * argument, where success calls pass true.
         */
        private void notifyFailure() {
            if (operateCallback != null) {
                operateCallback.onError(errorCode);
            }
            if (listener != null) {
                listener.onResult(false, null, false);
            }
        }

        /**
         * Uses the shared HttpClientProvider client, not buildClient. Only status 200 with a
         * non-empty body counts as success; any other code, including 204, an empty body or any
         * exception goes to notifyFailure.
         */
        private void doGet() {
            try {
                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .headers(buildHeaders())
                        .build();
                Response response = HttpClientProvider.getClient().newCall(request).execute();
                if (response.code() == 200) {
                    // string() reads the whole body into memory and closes the response.
                    String result = response.body().string();
                    if (TextUtils.isEmpty(result)) {
                        if (LogUtils.isDebug) {
                            LogUtils.log("NetTrace", "http GET 200 but body empty, url=" + url);
                        }
                        notifyFailure();
                        LogUtils.log("http get data empty", url);
                        return;
                    }
                    LogUtils.log("http get data ", url);

                    if (LogUtils.isDebug) {
                        // Logs at most the first 120 characters, with newlines turned into spaces;
                        // a 500-character body logs characters 0 to 119.
                        LogUtils.log("NetTrace", "http GET 200 len=" + result.length()
                                + ", head=" + result.substring(0, Math.min(120, result.length())).replace('\n', ' ')
                                + ", url=" + url);
                    }
                    if (listener != null) {
                        listener.onResult(true, result, true);
                    }
                } else {
                    // A non-200 response is closed to release its connection; code() stays
                    // readable afterwards.
                    response.close();
                    if (LogUtils.isDebug) {
                        LogUtils.log("NetTrace", "http GET code=" + response.code()
                                + " (will fallback to cache), url=" + url);
                    }
                    notifyFailure();
                    LogUtils.log("http get code != 200", url);
                }
            } catch (Exception e) {
                if (LogUtils.isDebug) {
                    LogUtils.log("NetTrace", "http GET exception=" + e.getClass().getSimpleName()
                            + ":" + e.getMessage() + " (will fallback to cache), url=" + url);
                }
                notifyFailure();
                LogUtils.log("http get exception", url + e.getMessage());
            }
        }

        private void logMessage(String msg) {

        }

        /**
         * Builds a multipart/form-data body from params and imagePaths and applies the same
         * 200-and-non-empty success rule as doGet.
         */
        private void doPostMultipart() {

            try {
                MultipartBody.Builder builder = new MultipartBody.Builder();

                if (ListUtils.isNotEmpty(params)) {
                    for (NameValuePair item : params) {
                        builder.addFormDataPart(item.getName(), item.getValue());
                    }
                }

                // 上传图片
                if (ListUtils.isNotEmpty(imagePaths)) {
                    // Exactly three paths become parts file1 to file3, and empty entries are
                    // skipped. For example, ["a.jpg", "", "c.jpg"] sends file1 and file3. Exactly
                    // one path becomes a part named "image". Any other count uploads no files.
                    if (imagePaths.size() == 3) {

                        for (int i = 0; i < imagePaths.size(); i++) {
                            if (!TextUtils.isEmpty(imagePaths.get(i))) {
                                builder.addFormDataPart("file" + (i + 1), new File(imagePaths.get(i))
                                        .getName(), RequestBody.create(MediaType.parse("application/octet-stream"),
                                        new File(imagePaths.get(i))));
                            }
                        }
                    } else if (imagePaths.size() == 1) {
                        builder.addFormDataPart("image", new File(imagePaths.get(0)).getName(),
                                RequestBody.create(MediaType.parse("application/octet-stream"), new File(imagePaths.get(0))));
                    }

                }

                // OkHttp's MultipartBody.Builder.build throws IllegalStateException when no part
                // was added, for example with no params and no usable images. The catch below
                // reports that as a failure.
                MultipartBody multipartBody = builder
                        .setType(MultipartBody.FORM)
                        .build();

                Request request = new Request.Builder()
                        .post(multipartBody)
                        .url(url)
                        .headers(buildHeaders())
                        .build();

                Response response = HttpClientProvider.getClient().newCall(request).execute();
                if (response.code() == 200) {
                    String result = response.body().string();
                    if (TextUtils.isEmpty(result)) {
                        notifyFailure();
                        LogUtils.log("http post data empty", url);
                        return;
                    }
                    if (listener != null) {
                        listener.onResult(true, result, true);
                    }
                    LogUtils.log("http post data", url);
                } else {
                    response.close();
                    LogUtils.log("http post code !=200", url);
                    notifyFailure();
                }
            } catch (Exception e) {
                notifyFailure();
                LogUtils.log("http post excetpion", url + e.getMessage());
            }
        }

        private void doPostJson() {

            try {
                // jsonParams is sent as-is as a UTF-8 JSON body; run calls this only when
                // jsonParams is non-empty.
                RequestBody jsonRequestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonParams);
                Request  request = new Request.Builder()
                        .headers(buildHeaders())
                        .post(jsonRequestBody)
                        .url(url)
                        .build();

                Response response = HttpClientProvider.getClient().newCall(request).execute();
                if (response.code() == 200) {
                    String result = response.body().string();
                    if (TextUtils.isEmpty(result)) {
                        notifyFailure();
                        LogUtils.log("http post json data empty", url);
                        return;
                    }
                    LogUtils.log("http post json data", url);
                    listener.onResult(true, result, true);
                } else {
                    response.close();
                    LogUtils.log("http post json code != 200", url);
                    notifyFailure();
                }
            } catch (Exception e) {
                notifyFailure();
                LogUtils.log("http post json exception", url + e.getMessage());
            }
        }


        /**
         * Reads the stream to the end in BUFFER_SIZE chunks and decodes the bytes with the
         * platform default charset. The finally closes the input even when a read throws.
         */
        private String readStream(InputStream inStream) throws IOException {
            ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int hasRead = 0;
                while ((hasRead = inStream.read(buffer)) != -1) {
                    outSteam.write(buffer, 0, hasRead);
                }
                byte[] result = outSteam.toByteArray();
                return result == null ? null : new String(result);
            } finally {
                if (inStream != null) {
                    inStream.close();
                }
                outSteam.close();
            }
        }

        private void clearState() {

        }

        /**
         * Returns silently, with no callback, when the URL did not parse. Otherwise it records the
         * request in StatisticsManager and dispatches. For a POST, a non-empty paramsJson wins and
         * sends a form post; else a non-empty jsonParams sends JSON; else the body is multipart.
         * When isPost is false, it sends a GET.
         */
        @Override
        public void run() {

            if (uri == null)
                return;

            StatisticsManager.getInstance().recordRequest(url, true, 0, false);
            Log.d("http", url);

            if (isPost) {
                if (!TextUtils.isEmpty(paramsJson)) {
                    postForm();
                } else {
                    if (TextUtils.isEmpty(jsonParams)) {
                        doPostMultipart();
                    } else {
                        doPostJson();
                    }
                }
            } else {
                doGet();
            }
        }

    }

}
