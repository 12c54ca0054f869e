/*
 * Home-page head showing a swipeable gallery of articles, built from a parsed layout whose binder
 * supplies the pager, binds articles and runs the head animations. After each page selection it
 * waits 500 ms and checks that the page is still current. It then stops auto-scroll if the page
 * has a video that is prepared or playing, and restarts it otherwise. Video players are found
 * through the view map of ArticlePagerAdapter, under the key "video", inside a LoopPagerAdapter. A
 * listener on each player found turns auto-scroll on or off as the player reports, and activity
 * pause and resume stop and start it.
 */
package cn.com.obrafen.views.index.head;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.ViewsMainActivity.LifecycleEvent;
import cn.com.obrafen.views.article.IndexHeadBinder;
import cn.com.obrafen.views.article.LayoutXmlParser;
import cn.com.obrafen.views.config.PageConfig;
import cn.com.obrafen.widget.FullVideoView;
import cn.com.obrafen.widget.LoopPagerAdapter;
import cn.com.drararel.util.ListUtils;
import cn.jzvd.JZUserActionStandard;
import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayer;

import java.util.HashMap;
import java.util.List;

/**
 * 首页head
 */
public class IndexViewHead extends BaseIndexHeadView {
    /**
     * Binder taken from the parsed head layout; set in initGallery and used by every head callback
     * below.
     */
    private IndexHeadBinder galleryHelper;
    private LayoutXmlParser galleryView;
    /**
     * Handler used for the 500 ms delayed video checks.
     */
    private Handler handler = new Handler();

    public IndexViewHead(Context context, PageConfig template) {
        super(context, template);
    }

    @Override
    protected void initGallery() {
        galleryView = new LayoutXmlParser(mContext, null);
        addView(galleryView.parseLayout(
                PageConfig.getHeadLayout(), null, template.getHost()));
        galleryHelper = galleryView.getHeadBinder();
        // The pager comes from the parsed layout instead of being built here, so viewPager depends
        // on initGallery having run.
        viewPager = galleryHelper.getHeadViewPager();
    }


    @Override
    protected void setDataToGallery(List<ArticleItem> headlines) {
        super.setDataToGallery(headlines);
        galleryHelper.placeHeadAnim(headlines);
    }


    /**
     * One shared listener, attached to each video view found, so the player's state decides
     * whether the gallery keeps scrolling.
     */
    private FullVideoView.OnHeadRefreshListener videoRefreshListener = new FullVideoView.OnHeadRefreshListener() {
        @Override
        public void onStateChanged(boolean canRefresh) {
            if (canRefresh) {
                startAutoScroll();
            } else {
                stopAutoScroll();
            }
        }
    };

    /**
     * Returns 0 when no video player applies, 1 when the current page's player is playing, and 2
     * when it exists but is in any other state.
     */
    private int getVideoState(int currentItem) {
        int state = 0;
        if (currentItem >= 0 && headList != null && headList.size() > currentItem) {
            ArticleItem item = headList.get(currentItem);
            // An item whose first picture has no video link counts as non-video; an item with no
            // pictures still goes on to the view lookup.
            if (ListUtils.isNotEmpty(item.getPicList()) && TextUtils.isEmpty(item.getPicList().get(0).getVideolink())) {
                return state;
            }
            // With any other adapter the state stays 0.
            if (viewPager != null && viewPager.getAdapter() instanceof LoopPagerAdapter) {
                LoopPagerAdapter loopAdapter = (LoopPagerAdapter) viewPager.getAdapter();
                if (!(loopAdapter.getAdapter() instanceof ArticlePagerAdapter)) {
                    return state;
                }
                ArticlePagerAdapter adapter = (ArticlePagerAdapter) loopAdapter.getAdapter();
                HashMap<String, View> map = adapter.getViewsByKey();
                if (map == null) {
                    return state;
                }
                if (!ListUtils.containsKey(map, "video")) {
                    return state;
                }
                View v = map.get("video");
                if (!(v instanceof FullVideoView)) {
                    return state;
                }
                FullVideoView mVideoView = (FullVideoView) v;
                mVideoView.setOnHeadRefreshListener(videoRefreshListener);
                if (mVideoView.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING) {
                    state = 1;
                } else {
                    state = 2;
                }
            }

        }
        return state;
    }


    /**
     * Returns true when the item has an ad source with a video link and the current page holds a
     * FullVideoView under "video". With init set, it also starts playback: it shows the player's
     * network dialog when not on Wi-Fi, and otherwise plays the aligned page after 500 ms.
     */
    private boolean prepareVideo(int currentItem, boolean init) {
        if (headList != null && headList.size() > currentItem) {
            ArticleItem item = headList.get(currentItem);
            if (item.getAdvSource() == null) {
                return false;
            }
            if (TextUtils.isEmpty(item.getAdvSource().getVideolink())) {
                return false;
            }
            if (viewPager != null && viewPager.getAdapter() instanceof LoopPagerAdapter) {
                LoopPagerAdapter loopAdapter = (LoopPagerAdapter) viewPager.getAdapter();
                if (!(loopAdapter.getAdapter() instanceof ArticlePagerAdapter)) {
                    return false;
                }
                ArticlePagerAdapter adapter = (ArticlePagerAdapter) loopAdapter.getAdapter();
                HashMap<String, View> map = adapter.getViewsByKey();
                if (map == null) {
                    return false;
                }
                if (!ListUtils.containsKey(map, "video")) {
                    return false;
                }
                View v = map.get("video");
                if (!(v instanceof FullVideoView)) {
                    return false;
                }
                FullVideoView mVideoView = (FullVideoView) v;
                mVideoView.setOnHeadRefreshListener(videoRefreshListener);
                if (init) {
                    if (!JZUtils.isWifiConnected(getContext())) {
                        mVideoView.showWifiDialog(JZUserActionStandard.ON_CLICK_START_THUMB);
                    } else {
                        viewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int childCount = viewPager.getChildCount();
                                for (int i = 0; i < childCount; i++) {
                                    // 判断child是否在window中
                                    View child = viewPager.getChildAt(i);
                                    // Both values are overwritten by getLocationInWindow.
                                    int[] location = {0, 1};
                                    child.getLocationInWindow(location);
                                    // A child at window x 0 is the page lined up with the left
                                    // edge, which is the page on screen.
                                    if (location[0] == 0) {
                                        viewPager.autoPlayChild(child);
                                    }
                                }
                            }
                        }, 500);
                    }
                }
                return true;
            }

        }
        return false;
    }

    /**
     * True only when the item exists and has an ad source with a non-empty URL.
     */
    private boolean hasAdvUrl(int currentItem) {
        if (headList != null && headList.size() > currentItem) {
            ArticleItem item = headList.get(currentItem);
            if (item.getAdvSource() == null) {
                return false;
            }
            if (TextUtils.isEmpty(item.getAdvSource().getUrl())) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    private void scheduleVideoCheck(final int currentItem, final int tempCurrent) {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // If the user moved to another page during the delay, this check is dropped so it
                // can't stop or restart scrolling for a page no longer shown.
                if (viewPager.getRealCurrentItem() != tempCurrent) {
                    return;
                }
                // prepareVideo runs first and may start playback; the playing-state check is used
                // only when it returns false.
                if (prepareVideo(currentItem, true) || getVideoState(currentItem) == 1) {
                    stopAutoScroll();
                    scrollHandler.sendStopMessage();
                } else {
                    startAutoScroll();
                    scrollHandler.sendStartMessage();
                }
            }
        }, 500);
    }

    /**
     * After 500 ms, reattaches the listener through prepareVideo without starting playback; if the
     * player is playing, pauses it and resumes auto-scroll.
     */
    private void playVideoAt(final int position) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (headList != null && headList.size() > position) {
                    prepareVideo(position, false);
                    if (getVideoState(position) == 1) {
                        JZVideoPlayer.goOnPlayOnPause();
                        startAutoScroll();
                    }
                }
            }
        }, 500);
    }

    /**
     * activity 生命周期
     *
     * @param lifecycleEvent
     */
    public void onCycle(LifecycleEvent lifecycleEvent) {
        // Leaving the activity stops the gallery timer, and coming back restarts it.
        if (lifecycleEvent == LifecycleEvent.PAUSE) {
            stopAutoScroll();
        } else if (lifecycleEvent == LifecycleEvent.RESUME) {
            startAutoScroll();
        }
    }

    /**
     * This head shows no dots, so the override does nothing.
     */
    @Override
    protected void initDots(List<ArticleItem> headlines, List<ImageView> dots) {

    }

    @Override
    protected void onBindArticle(ArticleItem article) {
        galleryHelper.bindArticle(article);
    }

    @Override
    protected void onShowHead() {
        galleryHelper.showHeadViews();
    }

    @Override
    protected void onHideHead() {
        galleryHelper.hideHeadViews();
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        galleryHelper.moveHeadAnim(headList, position);
        // Captured now so the delayed check can tell whether the user has since moved to another
        // page.
        int tempCurrent = viewPager.getRealCurrentItem();
        scheduleVideoCheck(position, tempCurrent);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
        // When the user starts dragging, the playing video is paused shortly after so it doesn't
        // keep running while the page moves.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            playVideoAt(viewPager.getCurrentItem());
        }
    }
}
