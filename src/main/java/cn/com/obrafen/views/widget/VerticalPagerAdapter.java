package cn.com.obrafen.views.widget;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Adapter of a VerticalViewPager: a PagerAdapter whose pages are stacked from top to bottom.
 */
public abstract class VerticalPagerAdapter extends PagerAdapter {
}
