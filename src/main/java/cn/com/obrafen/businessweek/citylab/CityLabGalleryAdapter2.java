/*
 * Feeds a looping image gallery from the loader's recommendation list. getCount reports
 * Integer.MAX_VALUE whenever there is at least one article, and getItem folds any position back
 * into the list by modulo, so scrolling wraps around. Each cell is a FrameLayout holding a
 * center-cropped ImageView that ImageLoader fills asynchronously, at the size given through
 * setItemWidth and setItemHeight.
 */
package cn.com.obrafen.businessweek.citylab;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import cn.com.obrafen.businessweek.green.OnGalleryHeaderItemSelectedListener;
import cn.com.obrafen.model.ArticleItem;
import cn.com.drararel.util.DeviceInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CityLabGalleryAdapter2 extends BaseAdapter {
    private Context context;
    private OnGalleryHeaderItemSelectedListener headerListener;
    private List<ArticleItem> articles;

    private int itemWidth = 0;
    private int itemHeight = 0;

    int selectedIndex;

    public CityLabGalleryAdapter2(Context context,
            CityLabLoader greenPresenter) {
        this.context = context;
        this.articles = greenPresenter.getRecommendations();
    }

    /**
     * Rounds dp to pixels by adding 0.5 before truncating: at density 2.0, 10.3 dp gives 20.6 +
     * 0.5 = 21.1, so 21 px.
     */
    public int dpToPx(float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    @Override
    public int getCount() {
        // Effectively endless so the gallery can loop
        return (articles != null && articles.size() > 0) ? Integer.MAX_VALUE
                : 0;
    }

    /**
     * Maps a virtual position onto the list: with 3 articles, position 7 gives 7 % 3 = 1. Needs a
     * non-empty list, which getCount ensures by returning 0 otherwise.
     */
    @Override
    public ArticleItem getItem(int position) {
        int realPosition = position % articles.size();
        return articles.get(realPosition);
    }

    /**
     * Real number of articles, for callers that must not see the virtual Integer.MAX_VALUE count.
     */
    public int getArticleCount() {
        return (articles != null && articles.size() > 0) ? articles.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout frameLayout = new FrameLayout(context);

        ImageView im = new ImageView(context);
        ArticleItem entity = getItem(position);
        ImageLoader.getInstance().displayImage(
                entity.getPreviewUrl(),
                im, DeviceInfo.createDisplayOptions());

        im.setScaleType(ScaleType.CENTER_CROP);
        // Uses itemWidth and itemHeight as set before the gallery lays out; left at their default
        // of 0, the image has zero size.
        frameLayout.addView(im, new FrameLayout.LayoutParams(
                itemWidth, itemHeight));
        return frameLayout;
    }

    public void setItemHeight(int bigGalleryItemHeight) {
        this.itemHeight = bigGalleryItemHeight;

    }

    public void setItemWidth(int bigGalleryItemWidth) {
        this.itemWidth = bigGalleryItemWidth;
    }

    public void setHeaderListener(OnGalleryHeaderItemSelectedListener headerItemSelectedListener) {
        this.headerListener = headerItemSelectedListener;
    }

    public void setSelectedIndex(int selectItem) {
        selectedIndex = selectItem;

    }

}
