/*
 * Wraps another PagerAdapter so a pager sees its pages repeated 1000 times, letting the user swipe
 * far in either direction. Positions are reduced modulo the inner page count before delegating,
 * while observers, saved state and update calls pass straight through. A BasePagerAdapter inner
 * adapter gets its own instantiate, destroy and primary-item calls for positions above 0. At
 * position 0 it is either skipped or given the plain PagerAdapter call.
 */
package cn.com.obrafen.widget;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import cn.com.obrafen.adapter.BasePagerAdapter;

/**
 * 循环展示内部adapter的页面
 */
public class LoopPagerAdapter extends PagerAdapter {
	private final static int LOOP_COUNT = 1000;
	private PagerAdapter adapter;

	public LoopPagerAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
	}

	public PagerAdapter getAdapter() {
		return adapter;
	}

	public int getRealCount() {
		return adapter.getCount();
	}

	@Override
	public int getCount() {

		// For example, 3 real pages report 3000, and an empty inner adapter reports 0.
		return getRealCount() * LOOP_COUNT;
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		if (getRealCount() == 0)
			return;
		// Position 1000 with 3 real pages maps to 1000 % 3 = 1.
		int newPosition = position % getRealCount();
		if (adapter instanceof BasePagerAdapter) {
			if (position > 0)
				((BasePagerAdapter) adapter).destroyItem(container, newPosition, object);
		} else {
			adapter.destroyItem(container, newPosition, object);
		}
	}

	public void finishUpdate(ViewGroup container) {
		adapter.finishUpdate(container);
	}

	public int getItemPosition(Object object) {

		return adapter.getItemPosition(object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		int realPosition = position % getRealCount();
		return adapter.getPageTitle(realPosition);
	}

	@Override
	public float getPageWidth(int position) {

		return adapter.getPageWidth(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int realPosition = position % getRealCount();
		// Position 0 skips the BasePagerAdapter overload and uses the plain PagerAdapter call with
		// real position 0.
		if (adapter instanceof BasePagerAdapter && position > 0)
			return ((BasePagerAdapter) adapter).instantiateItem(container, realPosition);
		return adapter.instantiateItem(container, realPosition);
	}

	public boolean isViewFromObject(View view, Object object) {

		return adapter.isViewFromObject(view, object);
	}

	public void notifyDataSetChanged() {

		adapter.notifyDataSetChanged();
		// The inner adapter is told first, then this wrapper's own notification follows.
		super.notifyDataSetChanged();
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		adapter.registerDataSetObserver(observer);
	}

	public void restoreState(Parcelable bundle, ClassLoader classLoader) {
		adapter.restoreState(bundle, classLoader);
	}

	public Parcelable saveState() {

		return adapter.saveState();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {

		if (adapter instanceof BasePagerAdapter && getRealCount() > 0) {
			int realPosition = position % getRealCount();
			// The BasePagerAdapter overload receives both the looped position and the real one.
			if (position > 0)
				((BasePagerAdapter) adapter).setPrimaryItem(container, position,
						realPosition, object);
		} else {
			adapter.setPrimaryItem(container, position, object);
		}
	}

	public void startUpdate(ViewGroup container) {
		adapter.startUpdate(container);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}
}
