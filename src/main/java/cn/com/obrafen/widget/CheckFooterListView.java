/*
 * A list that adds a tap-or-scroll "load more" footer on top of PullToRefreshListView. The footer
 * is inflated and attached at construction, and negative top padding pushes its content up out of
 * sight. When scrolling comes to rest with the last row showing, or when the footer is tapped in
 * click-to-load state, startLoad shows the spinner and calls the registered OnLoadListener. The
 * caller ends each load with finishLoad. Passing false removes the footer, and from then on scroll
 * stops no longer trigger loads because onScrollStateChanged returns early when there is no
 * footer.
 */
package cn.com.obrafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.com.obrafen.R;

/**
 * 在滑动到底部callback 一旦不存在footer 则不会执行callback了
 * 
 */
public class CheckFooterListView extends PullToRefreshListView {

	private View progressBar;
	private TextView footerText;
	private View footerView;
	private boolean atBottom;
	private int footerHeight;
	/**
	 * Starts at STATE_IDLE. Only STATE_LOADING blocks scroll-triggered loads, and only
	 * STATE_CLICK_TO_LOAD lets a footer tap start one.
	 */
	private int state = 3;
	private static final int STATE_LOADING = 1;
	private static final int STATE_CLICK_TO_LOAD = 2;
	private static final int STATE_IDLE = 3;
	private OnLoadListener callBack;
	private Context context;

	public CheckFooterListView(Context context) {
		this(context, null);
	}

	public CheckFooterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initFooter();
	}

	public interface OnLoadListener {
		public void onLoad();
	}

	/**
	 * 初始化
	 */
	private void initFooter() {
		footerView = LayoutInflater.from(context).inflate(R.layout.user_list_footer,
				null);
		// Kept so hideFooterPadding can shift the footer up by exactly its own height.
		footerHeight = context.getResources().getDimensionPixelSize(
				R.dimen.footer_height);
		footerText = (TextView) footerView.findViewById(R.id.user_footer_text);
		progressBar = footerView.findViewById(R.id.user_footer_progressBar);
		footerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps in any other state are ignored, so a tap during a load does not call onLoad
				// again.
				if (state == STATE_CLICK_TO_LOAD) {
					startLoad();
				}
			}
		});
		progressBar.setVisibility(View.INVISIBLE);
		footerText.setText(R.string.click_to_load);
		addFooter();
		hideFooterPadding();
	}

	public void addFooter() {
		if (getFooterViewsCount() == 0) {
			addFooterView(footerView);
		}
	}

	public void addHeader() {
		if (getHeaderViewsCount() == 0) {
			addHeaderView(footerView);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// True when the last adapter row is on screen and the list is not empty. For example,
		// first 10 + visible 5 == total 15 gives true, while an empty list (0 + 0 == 0) is
		// excluded by the second test.
		atBottom = firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		if (getFooterViewsCount() == 0)
			return;
		// This fires every time scrolling stops on the last row, except while a load is in
		// progress.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && state != STATE_LOADING
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			startLoad();
		}
	}

	public void hideFooterPadding() {
		// A negative top padding equal to the footer height draws its content above its own
		// bounds; resetFooterPadding undoes it.
		footerView.setPadding(0, -footerHeight, 0, 0);
	}

	public boolean isAtBottom() {
		return atBottom;
	}

	/**
	 * 加载完成 没有下一页时移除footer
	 * 
	 * @param hasNext
	 *            true 有下一页 false 没有下一页 移除footer
	 */
	public void finishLoad(boolean hasNext) {
		state = STATE_IDLE;
		if (!hasNext) {
			removeFooter();
		}
	}

	public void setCallBack(OnLoadListener callBack) {
		this.callBack = callBack;
	}

	/**
	 * 手动开始加载
	 */
	public void startLoad() {
		// Without a listener nothing changes: the footer keeps its text and the state is not set
		// to loading.
		if (callBack != null) {
			progressBar.setVisibility(View.VISIBLE);
			footerText.setText(R.string.pull_to_loading);
			callBack.onLoad();
			state = STATE_LOADING;
		}
	}

	/**
	 * 显示点击加载
	 */
	public void showClickToLoad() {
		state = STATE_CLICK_TO_LOAD;
		progressBar.setVisibility(View.INVISIBLE);
		footerText.setText(R.string.click_to_load);
	}

	/**
	 * 移除footer
	 */
	public void removeFooter() {
		if (getFooterViewsCount() > 0) {
			removeFooterView(footerView);
		}
	}

	public void resetFooterPadding() {
		footerView.setPadding(0, 0, 0, 0);
	}

}
