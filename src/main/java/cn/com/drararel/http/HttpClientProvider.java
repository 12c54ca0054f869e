/*
 * Builds, on first use, the OkHttp client that HttpHelper uses, together with the TLS objects it
 * needs. Each getter caches its object in a static field, and the synchronized getters lock on the
 * class. getClient calls getSslSocketFactory, which calls getTrustManager, so one trust manager
 * backs both the socket factory and the client. A failure throws IllegalStateException and leaves
 * the field null, so the next call tries again.
 */
package cn.com.drararel.http;

import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * The shared OkHttp client (timeouts 10 s connect, 10 s write, 30 s read) and the system's TLS
 * settings (default trust store and host name check).
 */
public class HttpClientProvider {
    private static OkHttpClient client;
    private static X509TrustManager trustManager;
    private static SSLSocketFactory sslSocketFactory;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .sslSocketFactory(getSslSocketFactory(), getTrustManager())
                    .hostnameVerifier(getHostnameVerifier())
                    .build();
        }
        return client;
    }

    /** The system's default trust manager. */
    public static synchronized X509TrustManager getTrustManager() {
        if (trustManager == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default set of trusted
                // certificates.
                factory.init((KeyStore) null);
                // The first X509 manager is taken because OkHttp needs an X509TrustManager next to
                // the socket factory it builds from.
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) manager;
                        break;
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("no default trust manager", e);
            }
            if (trustManager == null) {
                throw new IllegalStateException("no default X509 trust manager");
            }
        }
        return trustManager;
    }

    public static synchronized SSLSocketFactory getSslSocketFactory() {
        if (sslSocketFactory == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                // Null key managers mean no client certificate is offered, and a null random
                // source means the default one is used.
                context.init(null, new TrustManager[]{getTrustManager()}, null);
                sslSocketFactory = context.getSocketFactory();
            } catch (Exception e) {
                throw new IllegalStateException("no TLS context", e);
            }
        }
        return sslSocketFactory;
    }

    public static HostnameVerifier getHostnameVerifier() {
        // This is neither cached nor locked, so it returns whatever the JVM-wide default is at the
        // time of the call.
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
