/*
 * Supplies the cells of an endlessly scrolling gallery built from the presenter's recommend list.
 * getCount reports Integer.MAX_VALUE for any non-empty list, and getItem wraps positions back onto
 * the real items. getView builds a new cropped preview image on each call, sized by the width and
 * height set beforehand.
 */
package cn.com.obrafen.businessweek.citylab;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.obrafen.businessweek.green.OnGalleryHeaderItemSelectedListener;
import cn.com.obrafen.model.ArticleItem;
import cn.com.drararel.util.DeviceInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CityLabHeaderGalleryAdapter extends BaseAdapter {
    private OnGalleryHeaderItemSelectedListener headerItemSelectedListener;

    private Context mContext;

    private List<ArticleItem> articleItems;

    int selectItem;

    private int bigGalleryItemWidth = 0;
    private int bigGalleryItemHeight = 0;

    public CityLabHeaderGalleryAdapter(Context context, CityLabPresenter greenTapPresenter) {
        this.mContext = context;
        // The presenter's list reference is kept, so the adapter reads whatever that list holds at
        // the time it is asked.
        this.articleItems = greenTapPresenter.getRecommendList();
    }

    public void setBigGalleryItemWidth(int bigGalleryItemWidth) {
        this.bigGalleryItemWidth = bigGalleryItemWidth;
    }

    public void setBigGalleryItemHeight(int bigGalleryItemHeight) {
        this.bigGalleryItemHeight = bigGalleryItemHeight;
    }

    public void setHeaderItemSelectedListener(OnGalleryHeaderItemSelectedListener headerItemSelectedListener) {
        this.headerItemSelectedListener = headerItemSelectedListener;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (articleItems != null && articleItems.size() > 0) {
            // The huge count lets positions run far past the real number of items. getReallyCount
            // gives the true number for callers that need it.
            count = Integer.MAX_VALUE;
        }
        return count;
    }

    @Override
    public ArticleItem getItem(int position) {
        int realCount = articleItems.size();
        // Wraps the position back onto the list; for example, position 10 with 4 items gives item
        // 2.
        int realPosition = position % realCount;
        ArticleItem item = articleItems.get(realPosition);
        return item;
    }

    public int getReallyCount() {
        int count = 0;
        if (articleItems != null && articleItems.size() > 0) {
            count = articleItems.size();
        }
        return count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call creates a new frame and image; convertView is not reused.
        FrameLayout frameLayout = new FrameLayout(mContext);
        ImageView previewImage = new ImageView(mContext);
        ArticleItem item = getItem(position);
        ImageLoader.getInstance().displayImage(item.getPreviewUrl(), previewImage, DeviceInfo.createDisplayOptions());
        previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frameLayout.addView(previewImage, new FrameLayout.LayoutParams(bigGalleryItemWidth, bigGalleryItemHeight));
        return frameLayout;
    }


    public int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Converts dp to pixels using the screen density and adds 0.5 before truncating, which
        // rounds the result. For example, 3 dp at density 2.75 is 8.25 + 0.5 = 8.75, which gives
        // 8.
        return (int) (dpValue * scale + 0.5f);
    }
}
