/*
 * Builds a sideways-scrolling strip once in the constructor and colours it from the template;
 * setData then rebuilds one TextView tab per sub-column on every call. select recolours the tabs
 * and writes the static selectedIndex, which outlives the instance, so a rebuilt strip reopens on
 * the same tab. A tap passes the tab index and the strip's current scroll offset to pagerItem.
 * setData later scrolls back to the offset that pagerItem reports.
 */
package cn.com.obrafen.views.solo;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.drararel.util.DeviceInfo;
import cn.com.obrafen.model.TagInfoList;
import cn.com.obrafen.views.config.PageConfig;
import cn.com.obrafen.views.index.IndexPagerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Strip of a column's sub-columns (tabs that scroll sideways). A tap shows the sub-column in the
 * column page (IndexPagerItem.selectPosition) and the strip remembers its scroll offset there.
 * The template's category head gives the strip's colour and text size. selectedIndex is shared:
 * a new column page resets it to -1, and the first tab then counts as chosen.
 */
public class SoloView {
    /**
     * Static, so every strip shares it; any value outside 0..tabs.size()-1 makes setData fall back
     * to the first tab.
     */
    public static int selectedIndex = -1;

    private final Context context;
    private final IndexPagerItem pagerItem;
    private final PageConfig template;
    private final HorizontalScrollView scrollView;
    private final LinearLayout tabLayout;
    private final List<TextView> tabs = new ArrayList<TextView>();

    public SoloView(Context context, IndexPagerItem pagerItem, PageConfig template) {
        this.context = context;
        this.pagerItem = pagerItem;
        this.template = template;
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(tabLayout);
        // A missing template, an empty colour or a colour that Color.parseColor rejects all leave
        // the strip white.
        String color = template == null ? null : template.getCatHead().getColor();
        if (!TextUtils.isEmpty(color)) {
            try {
                scrollView.setBackgroundColor(Color.parseColor(color));
            } catch (IllegalArgumentException ignored) {
                scrollView.setBackgroundColor(Color.WHITE);
            }
        } else {
            scrollView.setBackgroundColor(Color.WHITE);
        }
    }

    /** Shows the sub-columns of the column tagName as tabs. */
    public void setData(TagInfoList tagInfoList, String tagName) {
        // Old tabs are dropped first so repeated calls do not stack tabs; a null list leaves the
        // strip empty.
        tabLayout.removeAllViews();
        tabs.clear();
        if (tagInfoList == null) {
            return;
        }
        int padding = DeviceInfo.dpToPx(context, 12);
        int height = DeviceInfo.dpToPx(context, 40);
        // The category head size counts only above 1; 0 (no template) or 1 falls back to 15sp.
        int size = template == null ? 0 : template.getCatHead().getSize();
        final List<TagInfoList.TagInfo> list = tagInfoList.getList();
        for (int i = 0; i < list.size(); i++) {
            // Copied into a final local so each click listener keeps its own tab index.
            final int index = i;
            TextView tab = new TextView(context);
            tab.setText(titleOf(list.get(i)));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, size > 1 ? size : 15);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                    if (pagerItem != null) {
                        // The strip's scroll offset at the moment of the tap goes along with the
                        // index, so the column page can hold it for the next setData.
                        pagerItem.selectPosition(index, scrollView.getScrollX());
                    }
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, height));
            tabs.add(tab);
        }
        // Restores the shared choice when it fits the new tabs; with 3 tabs, a stored 5 or -1
        // selects tab 0.
        select(selectedIndex >= 0 && selectedIndex < tabs.size() ? selectedIndex : 0);
        if (pagerItem != null) {
            final int offset = pagerItem.getHeadOffset();
            // Posted so the scroll runs after the new tabs are laid out; scrolling a strip that
            // has no measured width yet would be cut back to 0.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(offset, 0);
                }
            });
        }
    }

    private void select(int index) {
        // Written before recolouring, so the shared index matches the highlighted tab.
        selectedIndex = index;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(i == index ? Color.parseColor("#d0021b") : Color.parseColor("#333333"));
        }
    }

    /**
     * Prefers the column's cname, then its name, then the raw tag name; for example, an empty
     * cname and the name "News" give "News".
     */
    private static String titleOf(TagInfoList.TagInfo info) {
        String title = info.getColumnProperty().getCname();
        if (TextUtils.isEmpty(title)) {
            title = info.getColumnProperty().getName();
        }
        return TextUtils.isEmpty(title) ? info.getTagName() : title;
    }

    /**
     * The scroll view is the root to add to a layout; the tab row lives inside it.
     */
    public View getView() {
        return scrollView;
    }
}
