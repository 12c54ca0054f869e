// Stand-in for the JiGuang one-tap login SDK (JVerification, cn.jiguang.verifysdk), which no public registry serves.
package cn.jiguang.verifysdk.api;

/** Result of an SDK request: its code and its result. */
public interface RequestCallback<T> {
    void onResult(int code, T result);
}
