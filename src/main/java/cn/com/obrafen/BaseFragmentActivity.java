/*
 * Fragment-activity counterpart of the same base. On creation it removes the window title,
 * refreshes screen setup when the stored width is unset or exceeds the height, registers the
 * activity under its tag, and applies a shared style if enabled. initProcessViews wires a
 * loading/error overlay and must run after the content view is set; until then each overlay method
 * silently does nothing. Taps on the overlay reach onErrorClick only while the error image is
 * visible.
 */
package cn.com.obrafen;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.obrafen.util.ActivityHelper;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.SlateBaseFragmentActivity;

public abstract class BaseFragmentActivity extends SlateBaseFragmentActivity {

	private RelativeLayout processLayout;// 提示布局
	private ProgressBar progressBar;
	private ImageView errorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must happen before setContentView, because requesting a window feature after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		CommonApplication applicationContext = (CommonApplication) this.getApplication();
		if (SlateApplication.screenWidth == 0
				|| SlateApplication.screenWidth > SlateApplication.screenHeight) {
			applicationContext.initScreenInfo();
			applicationContext.initScreenConfig();
		}
		registerActivity(getActivityTag());
		if (SlateApplication.activityStyleEnabled) {
			ActivityHelper.applyActivityStyle(this);
		}
	}

	protected boolean shouldExitOnFlag(Class<?> clazz) {
		return exitIfFlagged(clazz);
	}

	/**
	 * Returns false when forceExit is off; otherwise terminates the process with status 0.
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
		processLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (errorView.getVisibility() == View.VISIBLE) {
					onErrorClick();
				}
			}
		});
	}

	public void showLoadingOverlay() {
		if (processLayout == null) {
			return;
		}
		processLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
	}

	public void showTranslucentLoading() {
		if (processLayout == null) {
			return;
		}
		processLayout.setVisibility(View.VISIBLE);
		// Unlike showLoadingOverlay, this tints the layout with a semi-opaque dark color;
		// hideProcessOverlay puts white back.
		processLayout.setBackgroundColor(Color.parseColor("#99333333"));
		progressBar.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
	}

	public void showErrorOverlay() {
		if (processLayout == null) {
			return;
		}
		processLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}

	public void hideProcessOverlay() {
		if (processLayout == null) {
			return;
		}
		processLayout.setVisibility(View.GONE);
		// Restoring white here keeps a later showLoadingOverlay from inheriting the dark tint left
		// by showTranslucentLoading.
		processLayout.setBackgroundColor(getResources().getColor(
				android.R.color.white));
		progressBar.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
	}

	public abstract void onErrorClick();
}
