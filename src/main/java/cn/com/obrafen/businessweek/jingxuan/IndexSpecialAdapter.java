/*
 * Pager adapter over a fixed list of views that are already built. Each page is added to the
 * pager's container when shown and removed when destroyed, and the view itself serves as the page
 * key.
 */
package cn.com.obrafen.businessweek.jingxuan;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class IndexSpecialAdapter extends PagerAdapter {
    private Context context;
    private List<View> pages = null;

    public IndexSpecialAdapter(Context context, List<View> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));
    }

    @Override
    public int getCount() {
        // A null list gives a count of zero, so the pager asks for no pages.
        return pages != null ? pages.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
