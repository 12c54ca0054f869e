/*
 * Base for activities that refreshes screen setup on creation when the stored screen size is unset
 * or wider than tall, then applies a shared style if enabled. It also drives a full-screen overlay
 * that shows either a progress spinner or an error image. initProcessViews must run after the
 * content view is set and before any show or hide call; otherwise those calls only log an error.
 * Subclasses implement onErrorClick, which is reached only by tapping the overlay while its error
 * image is showing.
 */
package cn.com.obrafen;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.obrafen.util.ActivityHelper;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.util.LogUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public abstract class BaseActivity extends SlateBaseActivity {
	private RelativeLayout processLayout;// 提示布局
	private ProgressBar progressBar;
	private ImageView errorView;
	public boolean translucentFlag = false;
	/**
	 * Only a completed share reacts, with a toast; error, cancel and warning callbacks do nothing.
	 */
	public IUiListener shareListener = new IUiListener() {
		public void onComplete(Object response) {
			showToast(R.string.share_by_email);
		}

		/**
		 * 其他错误
		 */
		public void onError(UiError e) {
		}

		public void onCancel() {
		}

		public void onWarning(int type) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonApplication applicationContext = (CommonApplication) this.getApplication();
		// A width of 0 means the values were never filled. A width above the height, e.g. 1920 by
		// 1080, also triggers a refresh of both screen info and config.
		if (SlateApplication.screenWidth == 0
				|| SlateApplication.screenWidth > SlateApplication.screenHeight) {
			applicationContext.initScreenInfo();
			applicationContext.initScreenConfig();
		}
		if (SlateApplication.activityStyleEnabled) {
			ActivityHelper.applyActivityStyle(this);
		}
	}

	protected boolean shouldExitOnFlag(Class<?> clazz) {
		return exitIfFlagged(clazz);
	}

	/**
	 * Returns false when the application's forceExit flag is off; otherwise ends the process with
	 * status 0.
	 */
	private boolean exitIfFlagged(Class<?> c) {
		if (!CommonApplication.forceExit) {
			return false;
		}
		System.exit(0);
		return true;
	}

	protected void initProcessViews() {
		processLayout = (RelativeLayout) this
				.findViewById(R.id.process_layout_activity);
		progressBar = (ProgressBar) this
				.findViewById(R.id.loading_activity);
		errorView = (ImageView) this
				.findViewById(R.id.error_activity);
		// Giving the layout a listener makes it clickable, so while loading it swallows taps
		// without calling onErrorClick.
		processLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (errorView.getVisibility() == View.VISIBLE) {
					onErrorClick();
				}
			}
		});
	}

	public void showLoadingOverlay(boolean isTranslucent) {
		if (processLayout == null) {
			LogUtils.logError("未初始化process!!");
			return;
		}
		processLayout.setVisibility(View.VISIBLE);
		// The translucent background stays set after this call, since no method here restores it.
		if (isTranslucent) {
			// 设置透明度
			processLayout.setBackgroundColor(Color.parseColor("#CCEDEDED"));
		}
		progressBar.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
	}

	public void showErrorOverlay() {
		if (processLayout == null) {
			LogUtils.logError("未初始化process!!");
			return;
		}
		processLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}

	public void hideProcessOverlay() {
		if (processLayout == null) {
			LogUtils.logError("未初始化process!!");
			return;
		}
		processLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
	}

	public void onContentEmpty() {

	};

	public void onContentReady() {

	};

	public abstract void onErrorClick();
}
