package cn.com.drararel.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Times app events such as "OpenColumn_<tag>": recordEvent(key, true) marks the start and
 * recordEvent(key, false) the end, which logs how long the event took.
 */
public class StatManager {
    private static StatManager instance;
    private final Map<String, Long> started = new HashMap<String, Long>();

    public static synchronized StatManager getInstance() {
        if (instance == null) {
            instance = new StatManager();
        }
        return instance;
    }

    /** start true: the event begins now; false: it ended, and its duration is logged once. */
    public synchronized void recordEvent(String key, boolean start) {
        if (start) {
            started.put(key, System.currentTimeMillis());
            return;
        }
        Long begin = started.remove(key);
        if (begin != null) {
            LogUtils.log("StatManager", key + " took " + (System.currentTimeMillis() - begin) + " ms");
        }
    }
}
