/*
 * A circular pager of article items that decides whether a horizontal swipe belongs to itself or
 * to content inside the current page. It runs in one of two modes, set by setPager or
 * setArticleDetailItem, and each setter clears the other. With an image-set pager holding pages,
 * moves go to that pager except a rightward move on its first page or a leftward move on its last.
 * With an article detail whose error type is 2, any scroll the gesture detector reports is claimed
 * for paging. Otherwise the circular pager's own interception applies.
 */
package cn.com.obrafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.com.obrafen.model.ArticleItem;

/**
 * 杂志文章的ViewPager
 *
 */
public class CommonViewPager extends CircularViewPager<ArticleItem> {

    public CommonViewPager(Context context) {
        super(context);
    }

    private ArticleDetailItem articleDetail;

    private AtlasViewPager atlasPager;

    public CommonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Example with 5 image pages: on page 0 a move with x ≥ downX reaches super; on page 4 a
        // move with x ≤ downX does the same; on page 2 every move returns false and the image set
        // keeps the swipe.
        if (atlasPager != null && atlasPager.getTotalNum() > 0) {
            // 当图集页面的当前页为第一张或者是最后一张时, 响应左右滑动
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Stored for the direction test on later moves; it is only updated while an
                // image-set pager is active.
                downX = event.getX();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // 第一张右滑或最后一张左滑时响应左右滑动，否则交给图集处理
                if (!(atlasPager.getCurrentItem() == 0 && downX <= event.getX())
                        && !(atlasPager.getCurrentItem() == atlasPager
                        .getTotalNum() - 1
                        && downX >= event.getX()))
                    return false;

            }
        } else if (articleDetail != null
                && articleDetail.getErrorType() == 2) {
            // 文章不存在时要响应左右滑动
            scrolled = false;
            // scrolled is cleared just before this, so it reflects only whether this event made
            // the detector report a scroll.
            gestureDetector.onTouchEvent(event);
            if (scrolled) { // 滑动时拦截事件，不交给子view，仅自己处理左右滑动
                // Returning true takes the rest of the gesture from the child views.
                return true;
            }
        }

        return super.onInterceptTouchEvent(event);
    }

    public void setArticleDetailItem(ArticleDetailItem item) {
        this.articleDetail = item;
        // Clearing the other field means only one interception rule applies at a time.
        this.atlasPager = null;
    }

    public void setPager(AtlasViewPager p) {
        this.atlasPager = p;
        this.articleDetail = null;
    }

    // 文章不存在时用于捕捉真正的滑动事件
    private boolean scrolled;
    // 判定图集左右滑动用
    private float downX;
    /**
     * The gesture detector only records that a scroll happened; every callback returns false, and
     * only onScroll changes state.
     */
    private GestureDetector gestureDetector = new GestureDetector(
            new GestureDetector.OnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                        float distanceX, float distanceY) {
                    scrolled = true;
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2,
                                       float velocityX, float velocityY) {
                    return false;
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }
            });
}
