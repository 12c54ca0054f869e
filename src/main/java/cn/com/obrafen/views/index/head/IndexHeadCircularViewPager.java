package cn.com.obrafen.views.index.head;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.com.obrafen.CommonArticleActivity;
import cn.com.obrafen.adapter.BasePagerAdapter;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.config.PageConfig;
import cn.com.obrafen.widget.CircularViewPager;
import cn.com.obrafen.widget.FullVideoView;

import java.util.List;

/**
 * The looping pager of a column's head gallery (built from the head template by
 * CircularPagerBuilder): each page is a head article drawn from the template's head item.
 */
public class IndexHeadCircularViewPager extends CircularViewPager<ArticleItem> {
    private PageConfig template;

    public IndexHeadCircularViewPager(Context context) {
        super(context);
    }

    public IndexHeadCircularViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The column's template, whose head item draws the pages; set before setDataForPager. */
    public void setTemplate(PageConfig template) {
        this.template = template;
    }

    @Override
    public BasePagerAdapter<ArticleItem> createAdapter(Context context, List<ArticleItem> list) {
        return new ArticlePagerAdapter(context, list, template, CommonArticleActivity.ListType.Default);
    }

    /** Index of the shown head article. */
    public int getRealCurrentItem() {
        return toRealPosition(getCurrentItem());
    }

    /** Starts the video of the page view child, if it holds one that is not playing yet. */
    public void autoPlayChild(View child) {
        FullVideoView video = findVideo(child);
        if (video != null && video.currentState != FullVideoView.CURRENT_STATE_PLAYING) {
            video.startVideo();
        }
    }

    private static FullVideoView findVideo(View view) {
        if (view instanceof FullVideoView) {
            return (FullVideoView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                FullVideoView video = findVideo(group.getChildAt(i));
                if (video != null) {
                    return video;
                }
            }
        }
        return null;
    }
}
