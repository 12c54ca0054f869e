/*
 * Keeps an in-memory log of network requests, shared through one lazily created instance, with
 * every method synchronized on it. recordRequest and track each append one text line (time in
 * milliseconds, then outcome or "start", then the address), drop the oldest line past 100, and
 * echo it to LogUtils.
 */
package cn.com.drararel.util;

import java.util.LinkedList;

/**
 * Keeps the most recent requests (address, success, code, from cache) for debugging.
 */
public class StatisticsManager {
    private static final int MAX = 100;
    private static StatisticsManager instance;
    private final LinkedList<String> records = new LinkedList<String>();

    public static synchronized StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    public synchronized void recordRequest(String url, boolean ok, int code, boolean fromCache) {
        // For example "<millis> fail 404 http <url>", or "cache" instead of "http" when the answer
        // came from the cache.
        String record = System.currentTimeMillis() + " " + (ok ? "ok" : "fail") + " " + code
                + (fromCache ? " cache " : " http ") + url;
        records.addLast(record);
        // Each call adds one line, so removing one keeps the list at no more than MAX.
        if (records.size() > MAX) {
            records.removeFirst();
        }
        LogUtils.log("StatisticsManager", record);
    }

    /** Notes a request that is about to start. */
    public synchronized void track(String url) {
        String record = System.currentTimeMillis() + " start " + url;
        records.addLast(record);
        if (records.size() > MAX) {
            records.removeFirst();
        }
        LogUtils.log("StatisticsManager", record);
    }

    public synchronized LinkedList<String> getRecords() {
        // Returns a copy, so callers can walk it while requests keep being recorded.
        return new LinkedList<String>(records);
    }
}
