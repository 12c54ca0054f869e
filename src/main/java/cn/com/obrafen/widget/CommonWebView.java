package cn.com.obrafen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.com.obrafen.EventMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * WebView for the app's own pages. As a "slate web" view it runs JavaScript and offers the pages
 * the bridge object "slate": postMessage(type, data) posts an EventMessage on the EventBus (for
 * example "videoPaidFinish" after a purchase), and setShareCallBack(name) names the page function
 * that the app calls when the user shares (getShareCallBackJs).
 */
public class CommonWebView extends WebView {

    public static final String BRIDGE_NAME = "slate";

    private boolean slateWeb;
    private volatile String shareCallBackJs = "";

    public CommonWebView(Context context) {
        this(context, false);
    }

    public CommonWebView(Context context, boolean slateWeb) {
        super(context);
        setSlateWeb(slateWeb);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns the app's page support (JavaScript and the "slate" bridge) on or off.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    public void setSlateWeb(boolean slateWeb) {
        this.slateWeb = slateWeb;
        WebSettings settings = getSettings();
        if (slateWeb) {
            settings.setJavaScriptEnabled(true);
            addJavascriptInterface(new SlateBridge(), BRIDGE_NAME);
        } else {
            removeJavascriptInterface(BRIDGE_NAME);
        }
    }

    public boolean isSlateWeb() {
        return slateWeb;
    }

    /**
     * Name of the page's share callback function, "" when the page has not named one.
     */
    public String getShareCallBackJs() {
        return shareCallBackJs;
    }

    /**
     * Leaves the page: stops loading, blanks the view (so its sound or video stops) and drops the
     * history. Called when the window showing it closes.
     */
    public void pop() {
        stopLoading();
        loadUrl("about:blank");
        clearHistory();
    }

    /** Methods the pages call on window.slate. */
    private class SlateBridge {

        @JavascriptInterface
        public void postMessage(String type, String data) {
            EventBus.getDefault().post(new EventMessage(type, data));
        }

        @JavascriptInterface
        public void setShareCallBack(String functionName) {
            shareCallBackJs = functionName == null ? "" : functionName;
        }
    }
}
