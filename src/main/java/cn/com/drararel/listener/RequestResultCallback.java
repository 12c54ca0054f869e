package cn.com.drararel.listener;

/**
 * Told when a request has finished: whether it succeeded and whether the data came from the network
 * (false: from the cache, or nothing).
 */
public interface RequestResultCallback {
    void onResult(boolean ok, boolean fromHttp);
}
