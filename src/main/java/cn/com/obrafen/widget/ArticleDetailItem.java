package cn.com.obrafen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

import cn.com.obrafen.R;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.LinkRouter;
import cn.com.drararel.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One article page: the article's web page (its first page url, or its web url) in a
 * CommonWebView over a background image, with a spinner while it loads and a notice when it
 * fails. A tap on a picture of the page calls showGallery with all pictures of the page.
 */
public abstract class ArticleDetailItem extends FrameLayout {
    public static final int ERROR_NONE = 0;
    /** The page could not be loaded (network); a tap on the notice retries. */
    public static final int ERROR_LOAD = 1;
    /** The article has no page, or the server does not have it. */
    public static final int ERROR_NOT_FOUND = 2;

    /** Name of the page-side bridge used for the pictures. */
    private static final String GALLERY_BRIDGE = "slateArticle";
    private static final String GALLERY_JS = "javascript:(function(){"
            + "var imgs=document.getElementsByTagName('img');var srcs=[],alts=[];"
            + "for(var i=0;i<imgs.length;i++){srcs.push(imgs[i].src);alts.push(imgs[i].alt||'');}"
            + "for(var j=0;j<imgs.length;j++){imgs[j].onclick=function(){"
            + "window." + GALLERY_BRIDGE + ".showGallery(JSON.stringify(srcs),this.src,JSON.stringify(alts));};}"
            + "})()";

    protected Context context;
    private final boolean inPager;
    private final ImageView backgroundView;
    private final CommonWebView webView;
    private final RedProcess progress;
    private final TextView errorView;
    private ArticleItem detail;
    private String url;
    private int errorType = ERROR_NONE;

    /**
     * @param inPager  the page lives in the article pager: links of the page open outside it,
     *                 so the page keeps showing the article
     * @param slateWeb the page runs JavaScript with the app's "slate" bridge
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    public ArticleDetailItem(Context context, boolean inPager, boolean slateWeb) {
        super(context);
        this.context = context;
        this.inPager = inPager;
        backgroundView = new ImageView(context);
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(backgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackGroundRes(backgroundView);

        webView = new CommonWebView(context, slateWeb);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.addJavascriptInterface(new GalleryBridge(), GALLERY_BRIDGE);
        webView.setWebViewClient(new PageClient());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int size = context.getResources().getDimensionPixelSize(R.dimen.red_ring_size_small);
        progress = new RedProcess(context);
        LayoutParams lp = new LayoutParams(size, size);
        lp.gravity = Gravity.CENTER;
        addView(progress, lp);
        progress.setVisibility(GONE);

        errorView = new TextView(context);
        errorView.setGravity(Gravity.CENTER);
        errorView.setTextColor(Color.parseColor("#666666"));
        errorView.setVisibility(GONE);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorType == ERROR_LOAD) {
                    reload();
                }
            }
        });
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets the picture behind the page. */
    public abstract void setBackGroundRes(ImageView view);

    /**
     * A picture of the page was tapped.
     *
     * @param imgList  all pictures of the page
     * @param current  the tapped picture
     * @param descList the pictures' descriptions, in the order of imgList
     */
    public abstract void showGallery(List<String> imgList, String current, List<String> descList);

    public CommonWebView getWebView() {
        return webView;
    }

    public ArticleItem getDetail() {
        return detail;
    }

    /** ERROR_NONE, ERROR_LOAD or ERROR_NOT_FOUND (2: the article does not exist). */
    public int getErrorType() {
        return errorType;
    }

    /** Shows the article: its first page url, or else its web url. */
    public void setData(ArticleItem item) {
        this.detail = item;
        this.url = null;
        if (item != null) {
            if (ListUtils.isNotEmpty(item.getPageUrlList())
                    && !TextUtils.isEmpty(item.getPageUrlList().get(0).getUrl())) {
                url = item.getPageUrlList().get(0).getUrl();
            } else if (!TextUtils.isEmpty(item.getWeburl())) {
                url = item.getWeburl();
            }
        }
        if (TextUtils.isEmpty(url)) {
            showError(ERROR_NOT_FOUND);
            return;
        }
        reload();
    }

    /** Loads the page again. */
    public void reload() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        errorType = ERROR_NONE;
        errorView.setVisibility(GONE);
        webView.setVisibility(VISIBLE);
        webView.loadUrl(url);
    }

    private void showError(int type) {
        errorType = type;
        progress.stop();
        progress.setVisibility(GONE);
        webView.setVisibility(INVISIBLE);
        errorView.setText(type == ERROR_NOT_FOUND ? "文章不存在" : "加载失败，点击重试");
        errorView.setVisibility(VISIBLE);
    }

    private boolean isPageUrl(String requestUrl) {
        return requestUrl != null && requestUrl.equals(url);
    }

    private class PageClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
            progress.setVisibility(VISIBLE);
            progress.start();
        }

        @Override
        public void onPageFinished(WebView view, String pageUrl) {
            progress.stop();
            progress.setVisibility(GONE);
            if (errorType == ERROR_NONE) {
                view.loadUrl(GALLERY_JS);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame()) {
                showError(ERROR_LOAD);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            if (request.isForMainFrame()) {
                int code = errorResponse.getStatusCode();
                showError(code == 404 || code == 410 ? ERROR_NOT_FOUND : ERROR_LOAD);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String link = request.getUrl().toString();
            if (isPageUrl(link) || request.isRedirect()) {
                return false;
            }
            // App links always go to the router; in the pager, web links too.
            if (link.startsWith("slate://") || inPager) {
                LinkRouter.openLink(context, link, false, "");
                return true;
            }
            return false;
        }
    }

    /** Called by the page script when a picture is tapped. */
    private class GalleryBridge {
        @JavascriptInterface
        public void showGallery(String imagesJson, final String current, String descsJson) {
            final List<String> images = toList(imagesJson);
            final List<String> descs = toList(descsJson);
            post(new Runnable() {
                @Override
                public void run() {
                    ArticleDetailItem.this.showGallery(images, current, descs);
                }
            });
        }
    }

    private static List<String> toList(String json) {
        List<String> list = new ArrayList<String>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
