/*
 * Looping pager for the header gallery that hands its pages to PursuitGalleryAdapter and reports
 * the current page whenever it is touched. The page size set through the two setters is copied
 * into the adapter when createAdapter runs, so setting it afterwards does not reach an adapter
 * that already exists. clickVisibleButtons lets a caller press the retry, start or thumbnail
 * control inside a page, with each click run later from the message queue.
 */
package cn.com.obrafen.businessweek.pursuits.view;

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

public class PursuitGalleryCircularViewPager extends CircularViewPager<ArticleItem> {
   private Context mContext;


    private int bigGalleryItemWidth = 0;
    private int bigGalleryItemHeight = 0;

    /**
     * Delegates with null attributes, and that constructor already sets mContext.
     */
    public PursuitGalleryCircularViewPager(Context context) {
        this(context, null);
        this.mContext = context;
    }

    public PursuitGalleryCircularViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * Creates the adapter with the Green list type and the current item size; both sizes are 0
     * unless they were set first.
     */
    @Override
    public BasePagerAdapter<ArticleItem> createAdapter(Context context,
            List<ArticleItem> views) {
        PursuitGalleryAdapter adapter = new PursuitGalleryAdapter(context, views, CommonArticleActivity.ListType.Green);
        adapter.setItemHeight(bigGalleryItemHeight);
        adapter.setItemWidth(bigGalleryItemWidth);
        return adapter;
    }

    /**
     * Each control is clicked only if the page contains it and it is VISIBLE, so any subset may be
     * pressed, in the order retry, start, thumbnail.
     */
    public void clickVisibleButtons(View view) {
        View retryText = view.findViewById(R.id.retry_text);
        View start = view.findViewById(R.id.start);
        View mThumb = view.findViewById(R.id.thumb);

        if (retryText != null) {
            if (retryText.getVisibility() == View.VISIBLE) {
                performClickDelayed(retryText);
            }
        }
        if (start != null) {
            if (start.getVisibility() == View.VISIBLE) {
                performClickDelayed(start);
            }
        }
        if (mThumb != null) {
            if (mThumb.getVisibility() == View.VISIBLE) {
                performClickDelayed(mThumb);
            }
        }

    }

    /**
     * Posting defers the click until the view's message queue runs it, instead of clicking inside
     * the caller's stack.
     */
    private void performClickDelayed(final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                view.performClick();
            }
        });
    }

    /**
     * Reports the current item on every touch event, moves included, before the pager handles the
     * event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent arg0) {
        ActivityHelper.notifyPosition(mContext, getCurrentItem());
        return super.onTouchEvent(arg0);
    }


    public void setBigGalleryItemHeight(int bigGalleryItemHeight) {
        this.bigGalleryItemHeight = bigGalleryItemHeight;
    }

    public void setBigGalleryItemWidth(int bigGalleryItemWidth) {
        this.bigGalleryItemWidth = bigGalleryItemWidth;
    }
}
