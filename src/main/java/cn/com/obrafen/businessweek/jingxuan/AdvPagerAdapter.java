/*
 * Pages the shop's head ads. instantiateItem builds one ImageView per ad and loads the picture of
 * the ad's first source through ImageLoader. A tap on the page opens that source's link through
 * LinkRouter, and destroyItem removes the same view again. The ImageView itself serves as the page
 * key.
 */
package cn.com.obrafen.businessweek.jingxuan;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import cn.com.obrafen.model.AdvList;
import cn.com.obrafen.util.LinkRouter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The shop's head ad carousel: one page per ad, showing the ad's first picture; a tap opens the
 * ad's link.
 */
public class AdvPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<AdvList.AdvItem> advList;

    public AdvPagerAdapter(Context context, List<AdvList.AdvItem> advList) {
        this.context = context;
        this.advList = advList;
    }

    @Override
    public int getCount() {
        // A null list shows no pages.
        return advList == null ? 0 : advList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView as the page key, so a page matches its view by
        // identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        AdvList.AdvItem item = advList.get(position);
        // An ad with no source still gets a blank, untappable page, so pager positions stay
        // aligned with list positions.
        if (item != null && item.getSourceList() != null && !item.getSourceList().isEmpty()) {
            final AdvList.AdvSource source = item.getSourceList().get(0);
            // An empty picture URL skips loading; the page stays blank but still opens the link.
            if (!TextUtils.isEmpty(source.getUrl())) {
                ImageLoader.getInstance().displayImage(source.getUrl(), imageView);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinkRouter.openLink(context, source.getLink(), null, null);
                }
            });
        }
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Pages are rebuilt on notifyDataSetChanged, since the ad list may have changed. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
