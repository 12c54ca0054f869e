// Stand-in for the JiGuang one-tap login SDK (JVerification, cn.jiguang.verifysdk), which no public registry serves.
package cn.jiguang.verifysdk.api;

/** Events of the authorisation page. */
public abstract class AuthPageEventListener {
    public abstract void onEvent(int cmd, String msg);
}
