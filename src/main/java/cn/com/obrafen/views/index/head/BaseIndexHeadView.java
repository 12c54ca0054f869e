package cn.com.obrafen.views.index.head;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import cn.com.obrafen.listener.PageChangeListener;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.TagInfoList;
import cn.com.obrafen.views.ViewsApplication;
import cn.com.obrafen.views.config.PageConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Head of a column list: a looping gallery of the column's head articles that scrolls by itself
 * every few seconds while more than one article is shown. The subclass builds the gallery
 * (initGallery, which sets viewPager) and binds the shown article to its texts.
 */
public abstract class BaseIndexHeadView extends FrameLayout {
    protected Context mContext;
    protected PageConfig template;
    protected IndexHeadCircularViewPager viewPager;
    protected List<ArticleItem> headList = new ArrayList<ArticleItem>();
    protected AutoScrollHandler scrollHandler;
    protected List<ImageView> dots = new ArrayList<ImageView>();
    protected TagInfoList.TagInfo tagInfo;

    public BaseIndexHeadView(Context context, PageConfig template) {
        super(context);
        this.mContext = context;
        this.template = template;
        initGallery();
        scrollHandler = new AutoScrollHandler(context) {
            @Override
            public void onScrollTick() {
                if (viewPager != null) {
                    viewPager.showNextPage();
                }
            }

            @Override
            public void onStartScroll() {
                startAutoScroll();
            }

            @Override
            public void onStopScroll() {
                stopAutoScroll();
            }
        };
        if (viewPager != null) {
            viewPager.setTemplate(template);
            viewPager.setListener(new PageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    BaseIndexHeadView.this.onPageSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    BaseIndexHeadView.this.onPageScrollStateChanged(state);
                }
            });
        }
    }

    /** Builds the gallery views and sets viewPager. */
    protected abstract void initGallery();

    /** Builds the page dots of the head articles. */
    protected abstract void initDots(List<ArticleItem> headlines, List<ImageView> dots);

    /** Shows the texts of the head article now in front. */
    protected abstract void onBindArticle(ArticleItem article);

    protected abstract void onShowHead();

    protected abstract void onHideHead();

    /** Shows the column's head articles; with none the head hides. */
    public void setData(List<ArticleItem> list, TagInfoList.TagInfo tagInfo) {
        this.tagInfo = tagInfo;
        stopAutoScroll();
        headList = list == null ? new ArrayList<ArticleItem>() : new ArrayList<ArticleItem>(list);
        if (headList.isEmpty()) {
            reset();
            return;
        }
        setVisibility(View.VISIBLE);
        onShowHead();
        setDataToGallery(headList);
        initDots(headList, dots);
        onBindArticle(headList.get(0));
        startAutoScroll();
    }

    protected void setDataToGallery(List<ArticleItem> headlines) {
        if (viewPager != null) {
            viewPager.setTemplate(template);
            viewPager.setDataForPager(headlines);
        }
    }

    public void onPageSelected(int position) {
        if (position >= 0 && position < headList.size()) {
            onBindArticle(headList.get(position));
        }
    }

    /** A finger on the gallery stops the auto-scroll; it goes on when the gallery settles. */
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            stopAutoScroll();
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            startAutoScroll();
        }
    }

    public void startAutoScroll() {
        if (isScrollable()) {
            scrollHandler.scheduleNext();
        }
    }

    public void stopAutoScroll() {
        scrollHandler.pauseScroll();
    }

    /** True while more than one head article can be scrolled through. */
    public boolean isScrollable() {
        return headList != null && headList.size() > 1;
    }

    /** Empties and hides the head (the column has no head articles now). */
    public void reset() {
        stopAutoScroll();
        headList = new ArrayList<ArticleItem>();
        onHideHead();
        requestLayout();
    }

    /** Without head articles the head takes no room in the list. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headList.isEmpty()) {
            setMeasuredDimension(getMeasuredWidth(), 0);
        }
    }

    /** Stops the auto-scroll for good (the column page is gone). */
    public void release() {
        stopAutoScroll();
        ViewsApplication.headHelper.unregister(scrollHandler);
    }
}
