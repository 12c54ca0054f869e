/*
 * Drives the top navigation bar from views found by key in viewMap: the title and logo, the
 * horizontal column menu, the divider alpha and the top padding. Two flags hold the state:
 * navVisible says whether the bar has height, and maskShown whether the column mask was last
 * animated in. adjustPadding updates navVisible and the shared IndexView.currentNavBarHeight, then
 * calls animateColumnMask, which slides the mask in when the bar collapses and out when it
 * returns. Clicks carrying a String click tag are routed to the hosting ViewsMainActivity.
 */
package cn.com.obrafen.views.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obrafen.CommonArticleActivity;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.ViewsMainActivity;
import cn.com.obrafen.views.column.book.TopMenuHorizontalScrollView;
import cn.com.obrafen.views.index.IndexView;
import cn.com.drararel.SlateApplication;

import java.util.HashMap;
import java.util.List;

public class NavBarView extends BaseArticleView {
	public NavBarView(Context context, HashMap<String, View> viewMap,
			List<View> clickViewList, List<View> ninePatchViewList) {
		super(context, viewMap, clickViewList, ninePatchViewList);
	}

	/**
	 * When these are null, the getters fall back to the nav_bar and nav_bg keys and return null if
	 * the key is absent.
	 */
	private View navBar, navBackground;
	/**
	 * Both flags start true, so the first animateColumnMask call made while the bar is visible
	 * plays the exit animation once.
	 */
	private boolean navVisible = true, maskShown = true;

	private View getNavBackground() {
		if (navBackground != null) {
			return navBackground;
		} else if (viewMap.containsKey("nav_bg")) {
			return viewMap.get("nav_bg");
		}
		return null;
	}

	/**
	 * 遮盖专区边框
	 */
	private void animateColumnMask() {
		if (!viewMap.containsKey("column_mask")) {
			return;
		}
		final View columnMask = viewMap.get("column_mask");
		// The animation fires only on a state change. A hidden bar with the mask out plays up_in,
		// and a visible bar with the mask in plays up_out. Repeated calls in the same state do
		// nothing.
		if (!navVisible && !maskShown) {
			maskShown = true;
			if (columnMask.getVisibility() != View.VISIBLE) {
				columnMask.setVisibility(View.VISIBLE);
			}
			columnMask.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.up_in));
		} else if (navVisible && maskShown) {
			maskShown = false;
			columnMask.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.up_out));
		}
	}

	/**
	 * 获取导航栏
	 * 
	 * @return
	 */
	public View getNavBar() {
		if (navBar != null) {
			return navBar;
		} else if (viewMap.containsKey("nav_bar")) {
			return viewMap.get("nav_bar");
		}
		return null;
	}

	public boolean isNavVisible() {
		return navVisible;
	}

	/**
	 * 设置专区分割线透明度
	 * 
	 * @param alpha
	 */
	@SuppressLint("NewApi")
	public void setDividerAlpha(int alpha) {
		if (!viewMap.containsKey("divider")) {
			return;
		}
		viewMap.get("divider").setAlpha(alpha);
	}

	/**
	 * 刷新nav
	 */
	public void refresh() {
		// Re-runs the mask check with the current flags, then rebinds the click views with no
		// article and no list type; the handleClick override reads neither.
		animateColumnMask();
		bindClickViews(null, null);
	}

	/**
	 * 设置nav_bar标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		if (!viewMap.containsKey("title")) {
			return;
		}
		View titleView = viewMap.get("title");
		if (!(titleView instanceof TextView)) {
			return;
		}
		TextView tv = (TextView) titleView;
		tv.setText(title);

		// The title text is set even when the logo is missing; the swap below runs only if
		// nav_logo is an ImageView.
		if (!viewMap.containsKey("nav_logo")) {
			return;
		}
		View logoView = viewMap.get("nav_logo");
		if (!(logoView instanceof ImageView)) {
			return;
		}
		ImageView iv = (ImageView) logoView;

		// Either of the two fixed titles swaps the text for the logo; any other title shows the
		// text and hides the logo.
		if (title.equals("好消息") || title.equals("Good News")) {
			tv.setVisibility(View.GONE);
			iv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.VISIBLE);
			iv.setVisibility(View.GONE);
		}

	}

	/**
	 * 设置水平滚动的栏目列表
	 * 
	 * @param hsv
	 */
	public void setTopMenu(TopMenuHorizontalScrollView hsv) {
		if (!viewMap.containsKey("top_menu")) {
			return;
		}
		View v = viewMap.get("top_menu");
		if (!(v instanceof LinearLayout)) {
			return;
		}
		LinearLayout menuView = (LinearLayout) v;
		// Clearing first keeps exactly one menu after repeated calls; Android's addView throws if
		// hsv already has a parent.
		menuView.removeAllViews();
		menuView.addView(hsv);
	}

	@Override
	protected void handleClick(View v, ArticleItem articleItem, CommonArticleActivity.ListType type) {
		// A view without a String click tag, or a context that is not a ViewsMainActivity, is
		// ignored.
		if (!(v.getTag(R.id.click) instanceof String)) {
			return;
		}
		if (!(context instanceof ViewsMainActivity)) {
			return;
		}
		String click = v.getTag(R.id.click).toString();
		ViewsMainActivity activity = (ViewsMainActivity) context;
		// column and column_mask both call open(true), fav_or_user calls open(false), and any
		// other tag does nothing.
		if (click.equals("column") || click.equals("column_mask")) {
			activity.getMainView().open(true);
		} else if (click.equals("fav_or_user")) {
			activity.getMainView().open(false);
		} else if (click.equals("issue_list")) {
			activity.setIssueListData();
		}
	}

	/**
	 * 调整导航栏顶部间距
	 * 
	 * @param paddingTop
	 */
	public void adjustPadding(int paddingTop) {
		// Only non-positive padding in top padding mode 1 is handled. With navBarHeight 100,
		// paddingTop -30 gives a height of 70, while -120 clamps to 0, which marks the bar hidden
		// and brings the mask in.
		if (paddingTop <= 0
				&& SlateApplication.config.getTopPaddingMode() == 1) {
			View navBar = getNavBar();
			View navBackground = getNavBackground();
			if (navBar == null || navBackground == null) {
				return;
			}
			navBar.setPadding(0, paddingTop, 0, 0);
			// currentNavBarHeight is a static field on IndexView, so any other reader sees the new
			// height.
			IndexView.currentNavBarHeight = IndexView.navBarHeight + paddingTop;
			IndexView.currentNavBarHeight = IndexView.currentNavBarHeight < 0 ? 0 : IndexView.currentNavBarHeight;

			navBackground.getLayoutParams().height = IndexView.currentNavBarHeight;
			// The collapse branch checks navVisible so it fires only once; the positive branch
			// calls animateColumnMask each time, and maskShown keeps repeats from replaying the
			// animation.
			if (navVisible && IndexView.currentNavBarHeight == 0) {
				navVisible = false;
				animateColumnMask();
			} else if (IndexView.currentNavBarHeight > 0) {
				navVisible = true;
				animateColumnMask();
			}
		}
	}

	/**
	 * 获取专区切换view
	 */
	public View getColumnView() {
		// A missing key yields a new detached View instead of null, so callers can use the result
		// without a null check.
		return viewMap.containsKey("column") ? viewMap.get("column")
				: new View(context);
	}

	/**
	 * 获取收藏或者设置view
	 * 
	 * @return
	 */
	public View getFavOrUserView() {
		return viewMap.containsKey("fav_or_user") ? viewMap.get("fav_or_user")
				: new View(context);
	}
}
