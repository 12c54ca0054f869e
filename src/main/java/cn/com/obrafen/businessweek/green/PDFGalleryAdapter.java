/*
 * Backs a looping image gallery over a list of PDF items, where the caller supplies the list and
 * the item size. Each adapter position is wrapped onto the list by taking it modulo the list size.
 * getView builds a new frame holding an image view and loads the item's picture link into it with
 * ImageLoader. The width and height should be set before views are built.
 */
package cn.com.obrafen.businessweek.green;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.obrafen.model.GreenListEntry;
import cn.com.drararel.util.DeviceInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PDFGalleryAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Zero until set, so views built before setItemWidth and setItemHeight are called get a 0-by-0
     * image layout.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;
    private List<GreenListEntry.PDFItem> articleItems;

    public PDFGalleryAdapter(Context c) {
        mContext = c;
    }

    public void setItemWidth(int width) {
        itemWidth = width;
    }

    public void setItemHeight(int height) {
        itemHeight = height;
    }

    public void setArticleItems(List<GreenListEntry.PDFItem> articleItems) {
        this.articleItems = articleItems;
    }

    // Reports a near-endless count so the gallery scrolls in a loop
    public int getCount() {
        return articleItems != null && articleItems.size() > 0 ? Integer.MAX_VALUE
                : 0;
    }

    public Object getItem(int position) {
        // Wraps the position onto the list, so with 5 entries position 12 maps to entry 2. This
        // needs a non-empty list.
        int size = articleItems.size();
        return articleItems.get(position % size);
    }

    public long getItemId(int position) {
        return position;
    }

    int selectItem;

    private void setSelectItem(int position) {
        selectItem = position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new container and image view are made on every call and convertView is not reused, so
        // each view starts its own image load.
        FrameLayout container = new FrameLayout(mContext);
        ImageView imgView = new ImageView(mContext);
        int size = articleItems.size();
        GreenListEntry.PDFItem item = articleItems.get(position % size);
        ImageLoader.getInstance().displayImage(item.getPic_link(), imgView,DeviceInfo.createDisplayOptions());
        container.addView(imgView, new FrameLayout.LayoutParams(itemWidth,itemHeight));
        return container;
    }

    public int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.0, which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }

}
