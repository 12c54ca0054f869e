/*
 * Shows the URL from the launching intent in a transparent CommonWebView and closes when the page
 * navigates to a link containing "web/close". onCreate configures the web view, reads the url
 * extra and sends an empty message; the handler then loads the page and installs the chrome and
 * view clients. The activity registers with EventBus so a "share" event runs the page's share
 * callback script, and onDestroy undoes that registration. Back presses walk the web history
 * before leaving the activity.
 */
package cn.com.obrafen.businessweek.tab.share;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import cn.com.obrafen.BaseActivity;
import cn.com.obrafen.EventMessage;
import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.widget.CommonWebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPurchasePopActivity extends BaseActivity {

    private CommonWebView webView;
    /**
     * Set from the intent in onCreate just before the message that loads it is sent.
     */
    private String url = "";
    /**
     * Created during construction on the main thread, so handleMessage runs on the main looper;
     * the message content is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e("ActiveActivity url",url);
            showLoadingOverlay(false);
            webView.loadUrl(url);
            webView.requestFocus();
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view, progress);
                    // The process overlay is hidden only when progress reaches exactly 100.
                    if (progress == 100) {
                        hideProcessOverlay();
                    }
                }
            });

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                            // Every link is consumed by returning true, so the WebView never
                            // follows one itself; a URL containing web/close finishes the activity
                            // and any other is dropped. This url parameter shadows the field.
                            if (url.contains("web/close")){
                                finish();
                            }
                    return true;
                }
            });
        }
    };

    @Override
    public String getPageName() {
        return VideoPurchasePopActivity.class.getName();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onErrorClick() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(EventMessage event) {
        // Only "share" does anything; "setWebTitle" and unknown types are ignored.
        switch (event.getType()) {
            case "setWebTitle":
                break;
            case "share":
                callShareJs();
                break;
            default:
                break;
        }
    }

    private void callShareJs() {
        // Below KitKat the script runs through a javascript: URL; from KitKat on,
        // evaluateJavascript is used and its result discarded. Either way the named callback is
        // called with no arguments.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("javascript:"+ webView.getShareCallBackJs()+"()");
        } else {
            webView.evaluateJavascript("javascript:"+ webView.getShareCallBackJs()+"()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }
    }
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_purchase_pop);
        // Registered here and unregistered in onDestroy, so share events are handled only while
        // the activity exists.
        EventBus.getDefault().register(this);
        initProcessViews();
        webView = (CommonWebView) findViewById(R.id.active_webview);
        webView.setSlateWeb(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Caps the app cache at 8 MB (8 × 1024 × 1024 = 8,388,608 bytes), stored under the app's
        // cache directory.
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String cacheDirPath = getApplicationContext().getCacheDir()
                .getAbsolutePath();
        webView.getSettings().setAppCachePath(cacheDirPath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        // Alpha 00 makes the web view background fully transparent.
        webView.setBackgroundColor(Color.parseColor("#00000000"));
        url = getIntent().getStringExtra("url");
        // Defers loading to the handler, so it happens on a later main-loop pass, after onCreate
        // returns.
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cache is cleared before destroy, since the web view cannot be used afterwards;
        // unregister is guarded by isRegistered.
        webView.clearCache(true);
        webView.destroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while history remains; only then does it reach the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing 0, 0 replaces the pending transition with no animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
