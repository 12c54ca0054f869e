package cn.com.drararel.net.result;

/**
 * Outcome of reading a request's data from the local cache.
 */
public class FetchResult {
    /** True when the cached copy was found and parsed. */
    public boolean fromCache = false;
}
