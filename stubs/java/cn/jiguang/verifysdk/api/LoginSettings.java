// Stand-in for the JiGuang one-tap login SDK (JVerification, cn.jiguang.verifysdk), which no public registry serves.
package cn.jiguang.verifysdk.api;

/** Options of a one-tap login. */
public class LoginSettings {
    private boolean autoFinish;
    private int timeout;
    private AuthPageEventListener authPageEventListener;

    public void setAutoFinish(boolean autoFinish) {
        this.autoFinish = autoFinish;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setAuthPageEventListener(AuthPageEventListener listener) {
        this.authPageEventListener = listener;
    }
}
