// Stand-in for the JiGuang one-tap login SDK (JVerification, cn.jiguang.verifysdk), which no public registry serves.
package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

/** Result of a number pre-fetch. */
public interface PreLoginListener {
    void onResult(int code, String content, JSONObject operatorReturn);
}
