/*
 * Drives a looping header gallery of recommended articles mixed with header ads. updateData builds
 * the list from the presenter's recommendations and the header ads from AdvUtils. getCount then
 * reports Integer.MAX_VALUE so the view can scroll without end, and every position is mapped back
 * to an item with a modulo. getView draws the position equal to selectItem at the big size and
 * reports its article to the listener, and draws all other positions at the small size. The four
 * size setters should be called before views are built, since the sizes default to 0.
 */
package cn.com.obrafen.businessweek.green;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.obrafen.model.AdvUtils;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.AdvTools;
import cn.com.drararel.util.DeviceInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HeaderGalleryAdapter extends BaseAdapter {

    private Context mContext;
    private GreenPresenter greenTapPresenter;
    private List<ArticleItem> articleItems;

    private int bigGalleryItemWidth = 0;
    private int bigGalleryItemHeight = 0;
    private int smallGalleryItemWidth = 0;
    private int smallGalleryItemHeight = 0;

    private OnGalleryHeaderItemSelectedListener headerItemSelectedListener;

    public void setBigGalleryItemWidth(int bigGalleryItemWidth) {
        this.bigGalleryItemWidth = bigGalleryItemWidth;
    }

    public void setBigGalleryItemHeight(int bigGalleryItemHeight) {
        this.bigGalleryItemHeight = bigGalleryItemHeight;
    }

    public void setSmallGalleryItemWidth(int smallGalleryItemWidth) {
        this.smallGalleryItemWidth = smallGalleryItemWidth;
    }

    public void setSmallGalleryItemHeight(int smallGalleryItemHeight) {
        this.smallGalleryItemHeight = smallGalleryItemHeight;
    }

    public void setHeaderItemSelectedListener(OnGalleryHeaderItemSelectedListener headerItemSelectedListener) {
        this.headerItemSelectedListener = headerItemSelectedListener;
    }

    public HeaderGalleryAdapter(Context c, GreenPresenter greenTapPresenter) {
        mContext = c;
        this.greenTapPresenter = greenTapPresenter;
    }

    public void updateData() {
        articleItems = AdvUtils.insertAndSortAditems(greenTapPresenter.getRecommendations(), AdvUtils.getGreenHeaderAdv());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Any non-empty list yields Integer.MAX_VALUE rows, while a null or empty list yields 0,
        // so no positions are handed out to be divided by the list size.
        return (articleItems != null && articleItems.size() > 0) ? Integer.MAX_VALUE : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw position, not an ArticleItem; getReallyPosition gives the article.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    int selectItem;

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    // create a new ImageView for each item referenced by the Adapter
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout holderView = new FrameLayout(mContext);
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // With 5 items, position 12 maps to 12 % 5 = 2, the third item.
        int realPosition = position % articleItems.size();
        final ArticleItem articleItem = articleItems.get(realPosition);
        String imageUrl = articleItem.getPreviewUrl();
        // Ad entries tagged "bannerAvd" take their image URL from AdvUtils and request an
        // impression each time their view is built.
        if ("bannerAvd".equals(articleItem.getSourceFromTag())) {
            imageUrl = AdvUtils.getImageUrl(articleItem);
            AdvTools.requestImpression(articleItem);
        }
        ImageLoader.getInstance().displayImage(imageUrl, imageView, DeviceInfo.createDisplayOptions());

        // selectItem is compared with the unwrapped position, so it must hold the gallery's raw
        // index, and the listener runs each time that view is rebuilt.
        if (selectItem == position) {
            holderView.addView(imageView, new FrameLayout.LayoutParams(bigGalleryItemWidth, bigGalleryItemHeight));
            if (headerItemSelectedListener != null) {
                headerItemSelectedListener.onItemSelected(articleItem);
            }
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(smallGalleryItemWidth, smallGalleryItemHeight);
            params.topMargin = dip2px(8);
            holderView.addView(imageView, params);
        }
        return holderView;
    }

    public ArticleItem getReallyPosition(int selectIndex) {
        int realPosition = selectIndex % articleItems.size();
        return articleItems.get(realPosition);
    }

    /**
     * Rounds to the nearest pixel: 8 dp at density 1.5 gives 8 * 1.5 + 0.5 = 12.5, cast to 12.
     */
    public int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
