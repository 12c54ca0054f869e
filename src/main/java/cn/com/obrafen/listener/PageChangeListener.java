package cn.com.obrafen.listener;

/**
 * Page changes of the app's pagers (AtlasViewPager, CircularViewPager); positions are item
 * indexes, not loop positions.
 */
public interface PageChangeListener {

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
