/*
 * Drives a pull-up-to-load-more footer attached to a PullToRefreshListView. The constructor
 * inflates the footer, measures its height, hides it with negative bottom padding and adds it to
 * the list. The owner must pass each touch event to onTouch. Once the list is at its last
 * position, pulling up moves from idle to pull-to-load, then to release-to-load when half the pull
 * reaches the footer height, growing the footer as it goes. Releasing in release-to-load switches
 * to loading and calls onLoadMore; releasing earlier falls back to idle. Loading ends only through
 * resetState or resetIfNotLoading.
 */
package cn.com.obrafen.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.obrafen.R;

public class PullToLoadFooter {
	private static final int STATE_RELEASE_TO_LOAD = 0;
	private static final int STATE_PULL_TO_LOAD = 1;
	private static final int STATE_LOADING = 2;
	private static final int STATE_IDLE = 3;
	private View footerView;
	private ProgressBar progressBar;
	private TextView footerText;
	private ImageView arrowImage;
	private int footerHeight;
	private RotateAnimation rotateUpAnimation;
	private RotateAnimation rotateDownAnimation;
	private int downY;

	private int state;
	private boolean shouldFlipArrow;
	private boolean isTracking;
	private Context context;
	private PullToRefreshListView listView;

	public PullToLoadFooter(Context context, PullToRefreshListView listView) {
		this.context = context;
		this.listView = listView;
		initView();
	}

	/**
	 * Returns to idle and hides the footer unless a load is under way.
	 */
	public void resetIfNotLoading() {
		if (state != STATE_LOADING) {
			resetState();
		}
	}

	public void resetState() {
		state = STATE_IDLE;
		updateFooterView();
	}

	public void onDetach() {
	}

	public void onTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Tracking only starts at the bottom. A drag that reaches the bottom later starts
			// tracking on its first move there, using that point as downY.
			if (!isAtBottom()) {
				return;
			}
			if (!isTracking) {
				isTracking = true;
				downY = (int) event.getY();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			int currentY = (int) event.getY();

			if (!isTracking && isAtBottom()) {
				isTracking = true;
				downY = currentY;
			}

			if (state == STATE_IDLE) {
				if (Math.abs(downY - currentY) < 10) // 按下控件超过10个像素才允许状态迁移
					return;
			}

			// While loading, moves change nothing until the owner resets the state.
			if (state == STATE_LOADING) {
				return;
			}

			if (isTracking) {
				if (isNotAtBottom()) {
					return;
				}

				// The state checks below run in sequence within one event, each comparing half the
				// upward pull (downY - currentY) with footerHeight. With footerHeight 60 and downY
				// 500, currentY 440 gives 30 (pull-to-load) and currentY 380 gives 60
				// (release-to-load).
				if (state == STATE_RELEASE_TO_LOAD) {
					// Re-selecting the last visible row keeps the list pinned to the bottom while
					// the footer grows.
					listView.setSelection(listView.getLastVisiblePosition());
					if ((downY - currentY) / 2 < footerHeight && downY - currentY > 0) {
						state = STATE_PULL_TO_LOAD;
						updateFooterView();
					} else if (downY - currentY <= 0) {
						// 往下滑回
						state = STATE_IDLE;
						updateFooterView();
					}
				}

				if (state == STATE_PULL_TO_LOAD) {
					listView.setSelection(listView.getLastVisiblePosition());
					if ((downY - currentY) / 2 >= footerHeight) {
						state = STATE_RELEASE_TO_LOAD;
						// Marks that the arrow has been turned up, so dropping back to
						// pull-to-load plays the rotate-down animation once.
						shouldFlipArrow = true;
						updateFooterView();
					} else if (downY - currentY <= 0) {
						// 往下滑回
						state = STATE_IDLE;
						updateFooterView();
					}
				}

				if (state == STATE_IDLE) {
					if (downY - currentY > 0) {
						state = STATE_PULL_TO_LOAD;
						updateFooterView();
					}
				}

				if (state == STATE_PULL_TO_LOAD || state == STATE_RELEASE_TO_LOAD) {
					// Bottom padding grows from -footerHeight with half the pull. In the example
					// above, currentY 440 gives -60 + 30 = -30 and currentY 300 gives -60 + 100 =
					// 40, so the footer can stretch past its own height.
					footerView.setPadding(0, 0, 0, -1 * footerHeight + (downY - currentY) / 2);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (state != STATE_LOADING) {
				if (state == STATE_PULL_TO_LOAD) {
					state = STATE_IDLE;
					updateFooterView();
				}
				// 松手了在更新状态
				if (state == STATE_RELEASE_TO_LOAD) {
					state = STATE_LOADING;
					updateFooterView();
					notifyLoadMore();
				}
			}
			// Reset on every release or cancel so the next gesture records a fresh downY.
			isTracking = false;
			shouldFlipArrow = false;
			break;
		}
	}

	/**
	 * 根据状态更新FooterView
	 */
	private void updateFooterView() {
		switch (state) {
		case STATE_IDLE :
			footerView.setPadding(0, 0, 0, -footerHeight);
			progressBar.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			footerText.setText(R.string.pull_to_loadmore);
			break;

		case STATE_PULL_TO_LOAD :
			progressBar.setVisibility(View.GONE);
			arrowImage.setVisibility(View.VISIBLE);

			if (shouldFlipArrow) {
				shouldFlipArrow = false;
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateDownAnimation);
			}
			footerText.setText(R.string.pull_to_loadmore);
			break;

		case STATE_RELEASE_TO_LOAD :
			progressBar.setVisibility(View.GONE);
			arrowImage.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.startAnimation(rotateUpAnimation);
			footerText.setText(R.string.pull_to_release);
			break;

		case STATE_LOADING :
			// Zero padding shows the footer at full height while the load runs.
			footerView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			footerText.setText(R.string.pull_to_loading);
			break;
		}
	}

	/**
	 * 获取当前Item总共数量
	 */
	private int getTotalItemCount() {
		// Positions from getLastVisiblePosition count headers and footers too, so the last index
		// is this total minus one.
		return listView.getHeaderViewsCount() + listView.getItemCount() + listView.getFooterViewsCount();
	}

	/**
	 * 初始化底部加载布局
	 */
	private void initView() {
		footerView = LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer, null);
		footerText = (TextView) footerView.findViewById(R.id.footer_text);
		progressBar = (ProgressBar) footerView.findViewById(R.id.footer_progressBar);
		arrowImage = (ImageView) footerView.findViewById(R.id.footer_arrowImageView);
		arrowImage.setMinimumWidth(70);
		arrowImage.setMinimumHeight(50);
		measureView(footerView);
		// measureView fills in the measured height before any layout pass, so the footer can be
		// hidden from the start.
		footerHeight = footerView.getMeasuredHeight();
		footerView.setPadding(0, 0, 0, -1 * footerHeight);
		footerView.invalidate();

		listView.addFooterView(footerView);

		// Rotates about the image centre from 0 to -180 degrees in 150 ms, and setFillAfter keeps
		// the end angle. The down animation reverses the turn.
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setInterpolator(new LinearInterpolator());
		rotateUpAnimation.setDuration(150);
		rotateUpAnimation.setFillAfter(true);

		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setInterpolator(new LinearInterpolator());
		rotateDownAnimation.setDuration(150);
		rotateDownAnimation.setFillAfter(true);

		state = STATE_IDLE;
	}

	private boolean isNotAtBottom() {
		return listView.getLastVisiblePosition() != getTotalItemCount() - 1;
	}

	public boolean isAtBottom() {
		return listView.getLastVisiblePosition() == getTotalItemCount() - 1;
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed layout height is measured exactly. Wrap or fill heights are measured
		// unconstrained, so the content gives its natural height.
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	private void notifyLoadMore() {
		// Without a refresh listener, the footer still stays in the loading state until it is
		// reset.
		if (listView.getRefreshListener() != null) {
			listView.getRefreshListener().onLoadMore();
		}
	}
}
