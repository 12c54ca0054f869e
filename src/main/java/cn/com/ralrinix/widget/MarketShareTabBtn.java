/*
 * Builds a horizontally scrolling row of text tabs, one per entry in tabNames, and tracks which
 * tab is selected. setTabs rebuilds the row from tabNames. A click on a tab, or a direct call to
 * setSelectTab, first restyles every tab, then bolds the chosen one, scrolls it toward the screen
 * centre and notifies the listener. Tabs are found again by their child position in radioGroup, so
 * the order of names fixes the tab indices.
 */
package cn.com.ralrinix.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralrinix.R;
import cn.com.drararel.SlateApplication;

import java.util.ArrayList;
import java.util.List;

public class MarketShareTabBtn extends LinearLayout {

    private LinearLayout radioGroup;
    private List<String> tabNames = new ArrayList<>();
    private OnTabItemSelectedListener tabItemSelectedListener;
    private LayoutInflater inflater;
    private HorizontalScrollView scrollView;

    public MarketShareTabBtn(Context context) {
        this(context, null);
    }

    public interface OnTabItemSelectedListener {
        public void onTabItemSelected(int index);
    }

    private int index;//tab 索引

    public int getIndex() {
        return index;
    }

    public LinearLayout getRadioGroup() {
        return radioGroup;
    }

    public void setOnTabItemSelectedListener(OnTabItemSelectedListener onTabItemSelectedListener) {
        this.tabItemSelectedListener = onTabItemSelectedListener;
    }

    /**
     * Every tab is unhighlighted before the new one is highlighted, so only the chosen tab keeps
     * the bold text and black line. The listener fires on every call, including a repeat of the
     * current index or a call made from code.
     */
    public void setSelectTab(int index) {
        // 越界
        if (index >= radioGroup.getChildCount()) {
            return;
        }
        resetTabs();
        ViewGroup tabView = (ViewGroup) radioGroup.getChildAt(index);
        TextView tagNameTv = tabView.findViewById(R.id.tap_tv);
        View tabLine = tabView.findViewById(R.id.tap_line);
        highlightTab(tabLine, tagNameTv);
        this.index = index;

        //设置标题居中
        setSelectedItemForChild(index);

        if (this.tabItemSelectedListener != null) {
            this.tabItemSelectedListener.onTabItemSelected(index);
        }
    }



    /**
     * 设置股市分享中控件标题居中
     */
    public void setSelectedItemForChild(int selectPosition) {
        if (radioGroup == null || radioGroup.getChildCount() == 0) {
            return;
        }
        // Centring is measured against half of SlateApplication.screenWidth, not against the
        // scroll view's own width.
        int screenWidth = SlateApplication.screenWidth;
        int halfScreenWidth = screenWidth / 2;

        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            View childAt = radioGroup.getChildAt(i);
            if (selectPosition == i) {
                int scrollX = scrollView.getScrollX();
                int left = childAt.getLeft();
                int width = childAt.getRight() - left;
                // Subtracting scrollX turns the tab's content position into a visible position.
                // With screenWidth 1080, left 600, width 200 and scrollX 0, itemCenter is 700 and
                // the row scrolls 160 to the right; with scrollX 300 the result is -140 and it
                // scrolls left.
                int itemCenter = left - scrollX + width / 2;
                int toScrollDistance = itemCenter - halfScreenWidth;
                scrollView.smoothScrollBy(toScrollDistance, 0);
            }
        }
    }


    public MarketShareTabBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }


    /**
     * The names are copied into the owned list, so later changes to the caller's list leave the
     * tabs unchanged. The rebuild drops any highlight, so setSelectTab must be called again to
     * mark a tab.
     */
    public void setTabDatas(List<String> tapNames) {
        tabNames.clear();
        tabNames.addAll(tapNames);
        setTabs();
    }


    private void highlightTab(View tabLine, TextView tagNameTv) {
        tagNameTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tabLine.setBackgroundColor(Color.parseColor("#000000"));
    }

    /**
     * Each child of radioGroup must be a ViewGroup that holds tap_tv and tap_line. Views added
     * through getRadioGroup must therefore follow the tab item layout.
     */
    private void resetTabs() {
        int childCount = radioGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ViewGroup tabView = (ViewGroup) radioGroup.getChildAt(i);
            TextView tagNameTv = tabView.findViewById(R.id.tap_tv);
            View tabLine = tabView.findViewById(R.id.tap_line);
            tagNameTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tabLine.setBackgroundColor(Color.parseColor("#cccccc"));
        }
    }

    protected void initView(Context context, AttributeSet attrs) {
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_stock_tab_btn, this, true);
        scrollView = findViewById(R.id.radio_group_scroll);
        radioGroup = (LinearLayout) findViewById(R.id.radio_group);
        tabNames.clear();
        tabNames.add("动态");
        tabNames.add("机构");
        tabNames.add("宏观");
        tabNames.add("投资分析");
        tabNames.add("读数观市");
        tabNames.add("金融研究所");
        tabNames.add("金融研究所xxxx");

        setTabs();
    }


    public void setTabs() {
        radioGroup.removeAllViews();
        //设置个tab长度
        int size = tabNames.size();
        // Each tab is 1.3 screen widths divided by the tab count, so the row is wider than the
        // screen and scrolls. With screenWidth 1080 and the seven default names, 1404 / 7 = 200.57
        // truncates to 200, giving a 1400-pixel row.
        double v = SlateApplication.screenWidth * 1.3 / size;
        int tabWidth = (int) v;
        for (int i = 0; i < size; i++) {
            ViewGroup tabView = (ViewGroup) inflater.inflate(R.layout.view_stock_share_tab_item, radioGroup, false);
            TextView tapNameTv = tabView.findViewById(R.id.tap_tv);
            tapNameTv.setText(tabNames.get(i));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // add params
            radioGroup.addView(tabView, params);
            // Copied to a final local so each click listener keeps its own position instead of the
            // loop variable.
            final int tabPosition = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectTab(tabPosition);
                }
            });
        }
    }

}
