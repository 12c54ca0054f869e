/*
 * Provides a circular pager of ArticleItem banners whose pages come from CityLabGalleryAdapter.
 * The two size setters must run before createAdapter, because the width and height are copied into
 * the adapter when it is created; later calls have no effect on it. Each touch reports the current
 * page through ActivityHelper. clickVisibleControls lets callers trigger the visible retry, start
 * or thumb control inside a page.
 */
package cn.com.obrafen.businessweek.citylab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.obrafen.CommonArticleActivity;
import cn.com.obrafen.adapter.BasePagerAdapter;
import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.widget.CircularViewPager;

import java.util.List;

public class CityLabCircularViewPager extends CircularViewPager<ArticleItem> {
	private Context context;

	private int itemWidth = 0;
	private int itemHeight = 0;

	public CityLabCircularViewPager(Context context) {
		this(context, null);
		this.context = context;
	}

	public CityLabCircularViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// This runs for every touch event (down, move and up), before the normal paging handling.
		ActivityHelper.notifyPosition(context, getCurrentItem());
		return super.onTouchEvent(ev);
	}

	private void clickView(final View view) {
		// The click is posted to the view's queue, so it runs after the current event or layout
		// pass instead of inline.
		view.post(new Runnable() {
			@Override
			public void run() {
				view.performClick();
			}
		});
	}

	/**
	 * Each of the three controls is clicked if it exists and is visible, so more than one may
	 * fire, in the order retry, start, thumb.
	 */
	public void clickVisibleControls(View view) {
		View retryView = view.findViewById(R.id.retry_text);
		View startView = view.findViewById(R.id.start);
		View thumbView = view.findViewById(R.id.thumb);
		if (retryView != null && retryView.getVisibility() == View.VISIBLE) {
			clickView(retryView);
		}
		if (startView != null && startView.getVisibility() == View.VISIBLE) {
			clickView(startView);
		}
		if (thumbView != null && thumbView.getVisibility() == View.VISIBLE) {
			clickView(thumbView);
		}
	}

	@Override
	public BasePagerAdapter<ArticleItem> createAdapter(Context context, List<ArticleItem> bannerList) {
		// The list type is always Green, whatever the banner source.
		CityLabGalleryAdapter adapter = new CityLabGalleryAdapter(context, bannerList, CommonArticleActivity.ListType.Green);
		adapter.setItemHeight(itemHeight);
		adapter.setItemWidth(itemWidth);
		return adapter;
	}

	public void setBigGalleryItemHeight(int bigGalleryItemHeight) {
		this.itemHeight = bigGalleryItemHeight;
	}

	public void setBigGalleryItemWidth(int bigGalleryItemWidth) {
		this.itemWidth = bigGalleryItemWidth;
	}
}
