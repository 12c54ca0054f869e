/*
 * Shows three underlined text tabs that share the screen width and tracks which one is selected.
 * setTabs builds the tabs and keeps their views in fields. setSelectTab, run by a click or from
 * code, resets all three tabs, bolds the chosen one, blackens its line and then notifies the
 * listener. Tabs can be hidden, after which updateTabWidths divides the screen width among the
 * tabs still shown; hiding alone resizes nothing.
 */
package cn.com.ralrinix.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralrinix.R;
import cn.com.drararel.SlateApplication;

import java.util.ArrayList;
import java.util.List;

public class StockShareTabBtn extends LinearLayout {

    private LinearLayout radioGroup;
    private List<String> tabNames = new ArrayList<>();
    private OnTabItemSelectedListener tabItemSelectedListener;
    private LayoutInflater inflater;
    private ViewGroup firstTab;
    private ViewGroup secondTab;
    private ViewGroup thirdTab;
    private TextView firstTabText;
    private TextView secondTabText;
    private TextView thirdTabText;
    private View firstTabLine;
    private View secondTabLine;
    private View thirdTabLine;

    public StockShareTabBtn(Context context) {
        this(context, null);
    }

    public interface OnTabItemSelectedListener {
        public void onTabItemSelected(int index);
    }

    private int index;//tab 索引

    /**
     * Any index other than 1 or 2, negatives included, falls through to default and returns the
     * first tab's text.
     */
    public TextView getTabText(int index) {
        switch (index) {
            case 0:
            default:
                return firstTabText;
            case 1:
                return secondTabText;
            case 2:
                return thirdTabText;
        }
    }

    private void highlightTab(View tabLine, TextView tagNameTv) {
        tagNameTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tabLine.setBackgroundColor(Color.parseColor("#000000"));
    }

    /**
     * Needs all three tabs built by setTabs and a tap_line in every item layout, because the line
     * views are used here without a null check.
     */
    private void resetTabs() {
        firstTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        firstTabLine.setBackgroundColor(Color.parseColor("#cccccc"));

        secondTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        secondTabLine.setBackgroundColor(Color.parseColor("#cccccc"));

        thirdTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        thirdTabLine.setBackgroundColor(Color.parseColor("#cccccc"));

    }

    /**
     * Hidden or missing tabs keep their params. An existing params object is changed in place and
     * set again, so the new width triggers a fresh layout.
     */
    private void setTabWidth(View tab, int width) {
        if (tab == null || tab.getVisibility() == View.GONE) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = tab.getLayoutParams();
        if (layoutParams == null) {
            // Reached only for a tab with no params; inside this class, LayoutParams resolves to
            // LinearLayout.LayoutParams.
            layoutParams = new LayoutParams(width, LayoutParams.MATCH_PARENT);
        } else {
            layoutParams.width = width;
        }

        tab.setLayoutParams(layoutParams);
    }

    /**
     * Counts the tabs that are not GONE and gives each one screenWidth / count pixels. On a
     * 1080-pixel screen with the third tab hidden, count is 2 and each visible tab becomes 540
     * wide. With all three hidden, count is 0 and nothing changes, which avoids dividing by zero.
     */
    public void updateTabWidths() {
        int count = 0;
        if (firstTab != null && firstTab.getVisibility() != View.GONE) {
            count++;
        }

        if (secondTab != null && secondTab.getVisibility() != View.GONE) {
            count++;
        }

        if (thirdTab != null && thirdTab.getVisibility() != View.GONE) {
            count++;
        }

        if (count <= 0) {
            return;
        }

        // Integer division drops the remainder; for example, 1000 / 3 = 333 leaves a 1-pixel gap.
        int width = SlateApplication.screenWidth / count;
        setTabWidth(firstTab, width);
        setTabWidth(secondTab, width);
        setTabWidth(thirdTab, width);
    }

    /**
     * Call updateTabWidths after any hide so the visible tabs widen to fill the row.
     */
    public void hideFirstTab() {
        firstTab.setVisibility(View.GONE);
    }

    public void hideSecondTab() {
        secondTab.setVisibility(View.GONE);
    }

    public void hideThirdTab() {
        thirdTab.setVisibility(View.GONE);
    }

    public int getIndex() {
        return index;
    }

    public LinearLayout getRadioGroup() {
        return radioGroup;
    }

    /**
     * Inflates the container into this view and adds three default names. setTabs reads exactly
     * indices 0 to 2, so the list must hold at least three names.
     */
    protected void initView(Context context, AttributeSet attrs) {
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_stock_tab_btn, this, true);
        radioGroup = (LinearLayout) findViewById(R.id.radio_group);
        tabNames.clear();
        tabNames.add("概况");
        tabNames.add("新闻");
        tabNames.add("股票");
        setTabs();
    }

    public void setOnTabItemSelectedListener(OnTabItemSelectedListener onTabItemSelectedListener) {
        this.tabItemSelectedListener = onTabItemSelectedListener;
    }

    public void setSelectTab(int index) {
        // 越界
        if (index >= radioGroup.getChildCount()) {
            return;
        }
        resetTabs();
        if (index == 0) {
            highlightTab(firstTabLine, firstTabText);
        } else if (index == 1) {
            highlightTab(secondTabLine, secondTabText);
        } else if (index == 2) {
            highlightTab(thirdTabLine, thirdTabText);
        }
        this.index = index;
        if (this.tabItemSelectedListener != null) {
            this.tabItemSelectedListener.onTabItemSelected(index);
        }
    }

    public void setTabs() {
        radioGroup.removeAllViews();
        //设置个tab长度
        ViewGroup tabView = (ViewGroup) inflater.inflate(R.layout.view_stock_share_tab_item, radioGroup, false);
        firstTab = tabView;
        firstTabText = tabView.findViewById(R.id.tap_tv);
        firstTabText.setText(tabNames.get(0));
        firstTabLine = tabView.findViewById(R.id.tap_line);
        // Each tab starts at screenWidth divided by the number of names, at full height; with 3
        // names on a 1080-pixel screen, that is 360 pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SlateApplication.screenWidth / tabNames.size(), ViewGroup.LayoutParams.MATCH_PARENT);
        radioGroup.addView(tabView, params);
        firstTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectTab(0);
            }
        });
        tabView = (ViewGroup) inflater.inflate(R.layout.view_stock_share_tab_item, radioGroup, false);
        secondTab = tabView;
        secondTabText = tabView.findViewById(R.id.tap_tv);
        secondTabText.setText(tabNames.get(1));
        secondTabLine = tabView.findViewById(R.id.tap_line);
        params = new LinearLayout.LayoutParams(SlateApplication.screenWidth / tabNames.size(), ViewGroup.LayoutParams.MATCH_PARENT);

        radioGroup.addView(tabView, params);
        secondTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectTab(1);
            }
        });

        tabView = (ViewGroup) inflater.inflate(R.layout.view_stock_share_tab_item, radioGroup, false);
        thirdTab = tabView;
        thirdTabText = tabView.findViewById(R.id.tap_tv);
        thirdTabText.setText(tabNames.get(2));
        thirdTabLine = tabView.findViewById(R.id.tap_line);
        params = new LinearLayout.LayoutParams(SlateApplication.screenWidth / tabNames.size(), ViewGroup.LayoutParams.MATCH_PARENT);
        radioGroup.addView(tabView, params);

        thirdTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectTab(2);
            }
        });
    }

    public StockShareTabBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }


}
