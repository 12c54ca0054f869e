/*
 * Shows two equal-width text tabs built from two fixed names and tracks which one is selected.
 * setTabs creates both tab views and keeps them in fields. setSelectTab, run by a click or from
 * code, resets both tabs, bolds the chosen one, darkens its line when the item layout has one, and
 * then notifies the listener. The fields used for restyling exist only after setTabs has run,
 * which the constructor does.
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

import java.util.ArrayList;
import java.util.List;

public class ShareTabBtn extends LinearLayout {

    private LinearLayout radioGroup;
    private List<String> tabNames = new ArrayList<>();
    private OnTabItemSelectedListener tabItemSelectedListener;
    private LayoutInflater inflater;
    private ViewGroup firstTab;
    private ViewGroup secondTab;
    private TextView firstTabText;
    private TextView secondTabText;

    public ShareTabBtn(Context context) {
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
     * Indices 2 and above stop here. The child count still includes tabs hidden with GONE, so a
     * hidden tab can still be selected from code.
     */
    public void setSelectTab(int index) {
        // 越界
        if (index >= radioGroup.getChildCount()) {
            return;
        }
        resetTabs();
        if (index == 0) {
            highlightTab(firstTab, firstTabText, R.drawable.shape_left_tap_select_bg);
        } else if (index == 1) {
            highlightTab(secondTab, secondTabText, R.drawable.shape_right_tap_select_bg);
        }
        this.index = index;
        if (this.tabItemSelectedListener != null) {
            this.tabItemSelectedListener.onTabItemSelected(index);
        }
    }

    public ShareTabBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void highlightTab(ViewGroup tabView, TextView tagNameTv, int rId) {
        tagNameTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        View tabLine = tabView.findViewById(R.id.tap_line);
        // The line view is optional in the tab item layout, so it is looked up on each call and
        // skipped when absent.
        if (null != tabLine) {
            tabLine.setBackgroundColor(Color.parseColor("#000000"));
        }
    }

    /**
     * Both tabs go back to normal text and a white line; together with the black from
     * highlightTab, these are the two line colours this widget uses.
     */
    private void resetTabs() {
        firstTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        secondTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        View firstTabLine = firstTab.findViewById(R.id.tap_line);
        if (null != firstTabLine) {
            firstTabLine.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        View secondTabLine = secondTab.findViewById(R.id.tap_line);
        if (null != secondTabLine) {
            secondTabLine.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * GONE tabs take no space, so the remaining tab, with weight 1, stretches across the whole
     * row.
     */
    public void hideFirstTab() {
        firstTab.setVisibility(View.GONE);
    }

    public void hideSecondTab() {
        secondTab.setVisibility(View.GONE);
    }

    /**
     * Inflates the container into this view and must find radio_group before setTabs, which
     * depends on it.
     */
    protected void initView(Context context, AttributeSet attrs) {
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_share_tab_btn, this, true);
        radioGroup = (LinearLayout) findViewById(R.id.radio_group);
        tabNames.clear();
        tabNames.add("系列课程");
        tabNames.add("精彩演讲");
        setTabs();
    }


    /**
     * Reads tabNames entries 0 and 1, so the list must hold at least two names. Calling it again
     * replaces the stored tab views and drops the highlight.
     */
    public void setTabs() {
        radioGroup.removeAllViews();
        //设置个tab长度
        ViewGroup tabView = (ViewGroup) inflater.inflate(R.layout.view_share_tab_item, radioGroup, false);
        firstTab = tabView;
        firstTabText = tabView.findViewById(R.id.tap_tv);
        firstTabText.setText(tabNames.get(0));

        // Width 0 with weight 1 on both tabs lets LinearLayout split the row's width evenly
        // between them.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;

        radioGroup.addView(tabView, params);
        firstTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectTab(0);
            }
        });
        tabView = (ViewGroup) inflater.inflate(R.layout.view_share_tab_item, radioGroup, false);
        secondTab = tabView;
        secondTabText = tabView.findViewById(R.id.tap_tv);
        secondTabText.setText(tabNames.get(1));
        params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;

        radioGroup.addView(tabView, params);
        secondTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectTab(1);
            }
        });
    }
}
