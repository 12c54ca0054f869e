/*
 * A WebView with JavaScript and DOM storage enabled, whose client keeps a loaded flag and a failed
 * flag and passes state codes to a ProcessListener. Each page start clears both flags and reports
 * 1; a finish reports 0 unless a main-frame error came first; a main-frame error reports 2.
 * setData uses the loaded flag and the last address so that a page already fully loaded is not
 * fetched again.
 */
package cn.com.obrafen.views.index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.obrafen.listener.ProcessListener;

/**
 * Web page of a column page (an embedded web column or a rich-text ad) that reports its loading
 * state to the page: 1 loading, 0 loaded, 2 failed.
 */
public class IndexWebView extends WebView {
    private ProcessListener processListener;
    private boolean loaded;
    private boolean failed;
    private String url;

    public IndexWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public IndexWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Clearing failed here keeps an earlier error from hiding this page's finish.
                loaded = false;
                failed = false;
                notifyState(1);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished also fires after a failed load, so this check keeps state 2 from
                // being followed by 0.
                if (!failed) {
                    loaded = true;
                    notifyState(0);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors on subresources such as images or scripts are ignored; only a main-frame
                // error, or one with no request, marks the page as failed.
                if (request == null || request.isForMainFrame()) {
                    failed = true;
                    loaded = false;
                    notifyState(2);
                }
            }
        });
    }

    public void setProcessListener(ProcessListener processListener) {
        this.processListener = processListener;
    }

    /** Loads the page, unless it is the page already shown. */
    public void setData(String url) {
        if (TextUtils.isEmpty(url)) {
            // An empty address reports failure right away and leaves the current page and the
            // stored address as they are.
            notifyState(2);
            return;
        }
        // Skipped only when the same address already finished without error; the same address
        // after a failure, or while it is still loading, is loaded again.
        if (loaded && TextUtils.equals(url, this.url)) {
            return;
        }
        this.url = url;
        loadUrl(url);
    }

    /** True once the page finished loading without error. */
    public boolean isLoaded() {
        return loaded;
    }

    private void notifyState(int state) {
        // With no listener set, the state is dropped, so only states after setProcessListener
        // reach it.
        if (processListener != null) {
            processListener.onProcessChanged(state);
        }
    }
}
