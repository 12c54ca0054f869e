package cn.com.drararel.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Flags that go along with the app's usage events (e.g. "HTMLAdv" while an HTML ad is on screen).
 * No analytics service is linked, so a changed flag is written to the log.
 */
public class AnalyticsHelper {
    private static AnalyticsHelper instance;

    private final Map<String, Boolean> flags = new HashMap<String, Boolean>();

    public static synchronized AnalyticsHelper getInstance() {
        if (instance == null) {
            instance = new AnalyticsHelper();
        }
        return instance;
    }

    public synchronized void setFlag(String name, boolean value) {
        flags.put(name, value);
        LogUtils.log("AnalyticsHelper", name + " = " + value);
    }
}
