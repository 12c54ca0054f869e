/*
 * Lays out a row of equal-width tabs, each with icon, label and arrow, above an underline whose
 * colour follows the selected tab. setTabs rebuilds the tabs from a list of labels. A tap,
 * setSelectTab or setSelectTabByName first resets each tab to the unselected look, then gives one
 * tab its label's selected icon, colour and arrow. tabDatas and radioGroup's children share
 * positions, so selection expects both to come from the same setTabs call, and the listener
 * receives the index after every selection, including ones made in code.
 */
package cn.com.ralrinix.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.com.ralrinix.R;
import cn.com.drararel.util.DeviceInfo;

public class VipTabGroupBtn extends LinearLayout {

    private final int tabHeight = 108;
    private int index;
    private List<String> tabDatas = new ArrayList<>();
    private LinearLayout radioGroup;
    private View radioGroupLine;
    private LayoutInflater inflater;


    private OnTabItemSelectedListener tabListener;

    /**
     * The look of a tab is chosen by its label text; only three labels are known, and any other
     * label falls back to the first one's resources and red colour.
     */
    private int arrowResFor(String type) {
        int arrow = R.drawable.vip_tab_news_arrow;
        if (type.equals("资 讯")) {
            arrow = R.drawable.vip_tab_news_arrow;
        } else if (type.equals("彭博市场")) {
            arrow = R.drawable.vip_tab_market_arrow;
        } else if (type.equals("绿 金")) {
            arrow = R.drawable.vip_tab_green_arrow;
        }

        return arrow;
    }

    private int selectedResFor(String type) {
        int selected = R.drawable.vip_tab_news_selected;
        if (type.equals("资 讯")) {
            selected = R.drawable.vip_tab_news_selected;
        } else if (type.equals("彭博市场")) {
            selected = R.drawable.vip_tab_market_selected;
        } else if (type.equals("绿 金")) {
            selected = R.drawable.vip_tab_green_selected;
        }

        return selected;
    }

    /**
     * Returns hex strings that setSelectTab passes to Color.parseColor for the label and the
     * underline.
     */
    private String colorFor(String type) {
        String color = "#DE5549";
        if (type.equals("资 讯")) {
            color = "#DE5549";
        } else if (type.equals("彭博市场")) {
            color = "#CEA053";
        } else if (type.equals("绿 金")) {
            color = "#0CDD22";
        }

        return color;
    }

    private int unselectedResFor(String type) {
        int unselected = R.drawable.vip_tab_news_unselected;
        if (type.equals("资 讯")) {
            unselected = R.drawable.vip_tab_news_unselected;
        } else if (type.equals("彭博市场")) {
            unselected = R.drawable.vip_tab_market_unselected;
        } else if (type.equals("绿 金")) {
            unselected = R.drawable.vip_tab_green_unselected;
        }

        return unselected;
    }

    public VipTabGroupBtn(Context context) {
        this(context, null);
    }

    public VipTabGroupBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    protected void initView(Context context, AttributeSet attrs) {
        inflater = LayoutInflater.from(context);
        // The layout is inflated straight into this view, so radio_group and radio_group_line can
        // be found on it.
        inflater.inflate(R.layout.view_tab_group_btn, this, true);
        radioGroup = (LinearLayout) findViewById(R.id.radio_group);
        radioGroupLine = findViewById(R.id.radio_group_line);
    }

    public int getIndex() {
        return index;
    }

    public LinearLayout getRadioGroup() {
        return radioGroup;
    }

    /**
     * Returns the field itself, not a copy, so a caller changing it changes the labels
     * setSelectTab reads.
     */
    public List<String> getTabDatas() {
        return tabDatas;
    }

    public void setOnTabItemSelectedListener(OnTabItemSelectedListener listener) {
        tabListener = listener;
    }

    /**
     * 根据显示的tap下标,选中相应的tap
     */
    public void setSelectTab(int currentIndex) {
        // Nothing happens with no tabs, and an index past the end falls back to the first tab:
        // with 3 tabs, index 5 selects 0.
        final int count = radioGroup.getChildCount();
        if (count <= 0) {
            return;
        }
        if (currentIndex >= count) {
            currentIndex = 0;
        }
        LinearLayout tapLinear;
        for (int i = 0; i < count; i++) {
            tapLinear = (LinearLayout) radioGroup
                    .getChildAt(i);
            //设置imageview资源
            ImageView tapImage = (ImageView) tapLinear.findViewById(R.id.tap_im);
            tapImage.setImageResource(unselectedResFor(tabDatas.get(i)));
            //设置textview颜色，内容
            TextView tapText = (TextView) tapLinear.findViewById(R.id.tap_tv);
            tapText.setText(tabDatas.get(i));
            tapText.setTextColor(Color.parseColor(getUnSelectTextColorId()));
            //设置下箭头
            ImageView tapArrow = (ImageView) tapLinear.findViewById(R.id.tap_arrow);
            tapArrow.setVisibility(INVISIBLE);
        }

        tapLinear = (LinearLayout) radioGroup
                .getChildAt(currentIndex);
        TextView tapText = (TextView) tapLinear.findViewById(R.id.tap_tv);
        tapText.setText(tabDatas.get(currentIndex));
        ImageView tapImage = (ImageView) tapLinear.findViewById(R.id.tap_im);
        tapImage.setImageResource(selectedResFor(tabDatas.get(currentIndex)));
        tapText.setTextColor(Color.parseColor(colorFor(tabDatas.get(currentIndex))));
        //设置下划线
        radioGroupLine.setBackgroundColor(Color.parseColor(colorFor(tabDatas.get(currentIndex))));
        //设置下箭头
        ImageView tapArrow = (ImageView) tapLinear.findViewById(R.id.tap_arrow);
        tapArrow.setVisibility(VISIBLE);
        tapArrow.setImageResource(arrowResFor(tabDatas.get(currentIndex)));
        // The index is stored before the listener runs, so getIndex already returns the new tab
        // inside the callback.
        this.index = currentIndex;
        if (tabListener != null) {
            tabListener.onTabItemSelected(currentIndex);
        }
    }

    public void setSelectTabByName(String name) {
        final int count = radioGroup.getChildCount();
        boolean isSelected = false;
        int index = 0;
        for (int i = 0; i < count; i++) {
            LinearLayout child = ((LinearLayout) radioGroup.getChildAt(i));
            // Matches the label saved as a tag by setTabs; with tabs ["资 讯", "绿 金"], "绿 金" selects
            // 1, and an unknown name selects 0.
            if (name.equals((String) child.getTag(R.id.vip_tab_name_id))) {
                isSelected = true;
                index = i;
                break;
            }
        }
        if (isSelected) {
            setSelectTab(index);
        } else {
            setSelectTab(0);
        }
    }

    public void setTabs(List<String> itemArray) {

        // A null or empty list is ignored, leaving the current tabs in place.
        if (itemArray != null && itemArray.size() > 0) {

            tabDatas.clear();
            tabDatas.addAll(itemArray);

            //删除所有view
            radioGroup.removeAllViews();

            for (int i = 0; i < tabDatas.size(); i++) {

                ViewGroup tabLayout = (ViewGroup) inflater.inflate(R.layout.view_tab_item_btn, radioGroup, false);
                // The index tag is read by the click handler and the name tag by
                // setSelectTabByName.
                tabLayout.setTag(R.id.vip_tab_id, i);
                tabLayout.setTag(R.id.vip_tab_name_id, tabDatas.get(i));
                //设置imageview资源
                ImageView tapImage = (ImageView) tabLayout.findViewById(R.id.tap_im);
                tapImage.setImageResource(unselectedResFor(tabDatas.get(i)));
                //设置下箭头
                ImageView tapArrow = (ImageView) tabLayout.findViewById(R.id.tap_arrow);
                tapArrow.setVisibility(INVISIBLE);
                //设置textview颜色，内容
                TextView tapText = (TextView) tabLayout.findViewById(R.id.tap_tv);
                tapText.setText(tabDatas.get(i));
                tapText.setTextColor(Color.parseColor(getUnSelectTextColorId()));
                // Zero width with weight 1 splits the row equally, so three tabs each get a third.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.weight = 1;
                lp.gravity = Gravity.BOTTOM;
                lp.bottomMargin = DeviceInfo.dpToPx(getContext(),
                        0);
                radioGroup.addView(tabLayout, lp);

                tabLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object obj = v.getTag(R.id.vip_tab_id);
                        if (obj != null && obj instanceof Integer) {
                            int currentIndex = (Integer) obj;
                            setSelectTab(currentIndex);
                        }

                    }
                });

            }

        }

    }

    /**
     * Every unselected label uses this fixed grey.
     */
    private String getUnSelectTextColorId() {
        String id = "#999999";
        return id;
    }

    public interface OnTabItemSelectedListener {
        void onTabItemSelected(int position);
    }

}
