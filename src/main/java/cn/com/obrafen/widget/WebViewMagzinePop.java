/*
 * Shows a web page in a full-screen PopupWindow, built in one of two ways. The (context, url, int)
 * constructor inflates a layout with a CommonWebView and a close button. It registers with the
 * default EventBus so a "refresh_magzine" event reloads the page, and it unregisters on the back
 * key or on dismiss. The (context, url, boolean) constructor wraps the url in an ArticleItem shown
 * by an ArticleDetailItem and can turn off caching. On dismiss it sends a CommonSplashActivity
 * host on to the main activity. The two-argument constructor uses this second path with caching
 * on.
 */
package cn.com.obrafen.widget;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.com.obrafen.CommonSplashActivity;
import cn.com.obrafen.R;
import cn.com.obrafen.EventMessage;
import cn.com.obrafen.model.ArticleItem;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 加载网页
 * 
 */
public class WebViewMagzinePop {

	/**
	 * Created in both constructors; listeners set up before the assignment read it only after the
	 * popup is shown.
	 */
	private PopupWindow window;
	private CommonWebView webview;
	private Context mContext;
	/**
	 * Set only by the boolean constructor; null on the CommonWebView path.
	 */
	private ArticleDetailItem view;


	public WebViewMagzinePop(Context context, final String geturl,int showType) {
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view1 = inflater.inflate(R.layout.webview_nav_for_magzine_book,null);
		EventBus.getDefault().register(this);
		view1.findViewById(R.id.webview_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// window is assigned further down, but a click can only happen once the
						// popup is shown, so it is set by then.
						window.dismiss();
					}
				});

		webview = (CommonWebView) view1.findViewById(R.id.webview_webview);
		webview.loadUrl(geturl);
		webview.setSlateWeb(true);
		Log.e("WebViewPop geturl", geturl);

		webview.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// The back key unregisters and then dismisses, which runs the dismiss
					// listener's unregister too; the isRegistered check keeps the second call from
					// acting twice.
					if(EventBus.getDefault().isRegistered(WebViewMagzinePop.this)){
						EventBus.getDefault().unregister(WebViewMagzinePop.this);
					}
					window.dismiss();
					return true;
				}
				return false;
			}
		});
		window = new PopupWindow(view1, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.update();
		window.showAtLocation(view1, Gravity.CENTER, 0, 0);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if(EventBus.getDefault().isRegistered(WebViewMagzinePop.this)){
					EventBus.getDefault().unregister(WebViewMagzinePop.this);
				}
				if (webview!=null){
					// On dismiss the webview loads the original url again.
					webview.loadUrl(geturl);
				}
			}
		});
	}

	public WebViewMagzinePop(Context context, final String geturl) {
		// Delegates to the boolean constructor with caching enabled, so this form never registers
		// with EventBus.
		this(context, geturl, true);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void event(EventMessage event) {
		// Only the "refresh_magzine" type is handled; every other event type is ignored.
		switch (event.getType()) {
			case "refresh_magzine":
				webview.reload();
				break;
		}
	}

	public WebViewMagzinePop(final Context context, final String url,
			boolean loadCache) {
		mContext = context;
		// The anonymous subclass empties the background and gallery hooks, so the page shows
		// without them.
		view = new ArticleDetailItem(mContext, false, true) {

			@Override
			public void setBackGroundRes(ImageView view) {

			}

			@Override
			public void showGallery(List<String> imgList, String current,
					List<String> descList) {

			}

		};
		// With loadCache false, the web view fetches from the network instead of using its cache.
		if (!loadCache) {
			view.getWebView().getSettings()
					.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		// A one-page ArticleItem whose only page url is the given url, so ArticleDetailItem can
		// display it.
		ArticleItem ai = new ArticleItem();
		ArticleItem.PhonePageList p = new ArticleItem.PhonePageList();
		p.setUrl(url);
		ai.getPageUrlList().add(p);
		view.setData(ai);
		view.getWebView().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					window.dismiss();
					return true;
				}
				return false;
			}
		});
		window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.update();
		window.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// A splash-screen host continues to its main activity once the popup closes.
				if (mContext instanceof CommonSplashActivity) {
					((CommonSplashActivity) mContext).gotoMainActivity();
				}
				if (view != null && view.getWebView() != null) {
					view.getWebView().pop();
				}
			}
		});
	}
}
