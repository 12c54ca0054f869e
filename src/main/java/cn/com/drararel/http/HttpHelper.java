/*
 * Sends one synchronous request through the shared client from HttpClientProvider, so the calling
 * thread blocks until the reply arrives or a timeout ends the call. Query values are added to the
 * URL, and form fields go into the body.
 */
package cn.com.drararel.http;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One blocking request to host + path with headers, query parameters and form fields; gives the
 * reply text. A reply other than 2xx throws IOException.
 */
public class HttpHelper {

    public static String request(String host, String path, String method, Map<String, String> headers,
                                 Map<String, String> querys, Map<String, String> bodys) throws IOException {
        // host and path are joined exactly as given, so the slash between them has to come from
        // one of the two; a result OkHttp cannot parse fails here, before any network work.
        HttpUrl base = HttpUrl.parse(host + path);
        if (base == null) {
            throw new IOException("bad address: " + host + path);
        }
        HttpUrl.Builder url = base.newBuilder();
        if (querys != null) {
            for (Map.Entry<String, String> e : querys.entrySet()) {
                url.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        RequestBody body = null;
        // Any method other than GET gets a form body, which is empty when bodys is null, and a
        // null field value is sent as an empty string.
        if (!"GET".equalsIgnoreCase(method)) {
            FormBody.Builder form = new FormBody.Builder();
            if (bodys != null) {
                for (Map.Entry<String, String> e : bodys.entrySet()) {
                    form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
            body = form.build();
        }
        // The method name is upper-cased, so "post" is sent as "POST".
        Request.Builder builder = new Request.Builder().url(url.build()).method(method.toUpperCase(), body);
        if (headers != null) {
            // The form body sets its own content type.
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (!"Content-Type".equalsIgnoreCase(e.getKey())) {
                    builder.header(e.getKey(), e.getValue());
                }
            }
        }
        Response response = HttpClientProvider.getClient().newCall(builder.build()).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + host + path);
            }
            // The body text is read before the finally block closes the response, and the close
            // also runs when the status check throws, which frees the connection.
            return response.body().string();
        } finally {
            response.close();
        }
    }
}
