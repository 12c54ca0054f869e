package cn.com.drararel.listener;

/**
 * Raw reply of an HTTP request: ok, the body text (null or "" on failure) and whether it came
 * from the network.
 */
public interface ResponseCallback {
    void onResult(boolean ok, String body, boolean fromHttp);
}
