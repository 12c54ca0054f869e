/*
 * Shows a searchable, indexed list of countries or regions with their dialing codes and returns
 * the number of an entry tapped in its header list. The header row holds a nested list of common
 * entries: China plus the recently saved ones. The main list is built from the provinces string
 * array, with each entry written as "name;number". The index bar and the title decoration share
 * indexItems, which holds the header bean followed by the zones. Tapping a header entry finishes
 * the activity with result code 22222 and the number in the "num" extra.
 */
package cn.com.ralrinix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.adapter2.BaseRecyclerAdapter;
import cn.com.ralrinix.adapter2.CommonViewHolder;
import cn.com.ralrinix.adapter2.ZoneAdapter;
import cn.com.ralrinix.adapter2.ZoneHeaderAdapter;
import cn.com.ralrinix.model.BaseIndexPinyinBean;
import cn.com.ralrinix.model.ZoneBean;
import cn.com.ralrinix.model.ZoneHeaderBean;
import cn.com.ralrinix.widget.IndexBar;
import cn.com.ralrinix.widget.ZoneItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SelectZoneActivity extends SlateBaseActivity {
    private Context context;
    private RecyclerView recyclerView;
    private IndexBar indexBar;
    private TextView sideBarHint;
    private LinearLayoutManager layoutManager;
    /**
     * Assigned only inside the first task that loadZones posts.
     */
    private List<ZoneBean> zoneItems;
    /**
     * Holds the header beans first and then the zones, so the index bar and the title decoration
     * see entries in the same order as the adapter rows.
     */
    private List<BaseIndexPinyinBean> indexItems;
    private ZoneItemDecoration itemDecoration;
    private ZoneAdapter cityAdapter;
    private ZoneHeaderAdapter headerAdapter;
    private List<ZoneHeaderBean> headerItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone);
        context = this;
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        indexItems = new ArrayList<>();
        headerItems = new ArrayList<>();
        // Single header bean whose city list is filled later by loadZones; its index label is "常".
        headerItems.add(new ZoneHeaderBean(new ArrayList<String>(), "    常用国家或地区", "常"));
        indexItems.addAll(headerItems);
        // One divider instance is used by both the outer list and the nested header list.
        final DividerItemDecoration mDivider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        cityAdapter = new ZoneAdapter(this, R.layout.zone_item_select_city, zoneItems);
        // Binds the header row, whose nested RecyclerView lists the header bean's entries.
        headerAdapter = new ZoneHeaderAdapter(cityAdapter) {
            @Override
            protected void onBindHeaderHolder(CommonViewHolder holder, int pos, int itemLayoutId, Object o) {
                if (itemLayoutId == R.layout.zone_item_header) {
                    final ZoneHeaderBean bean = (ZoneHeaderBean) o;
                    RecyclerView rvCity = (RecyclerView) holder.getView(R.id.rvCity);
                    // Removing the divider before adding it keeps each rebind from stacking
                    // another copy of it.
                    rvCity.removeItemDecoration(mDivider);
                    rvCity.addItemDecoration(mDivider);
                    rvCity.setAdapter(new BaseRecyclerAdapter<String>(context, R.layout.zone_item_select_city, bean.getCityList()) {
                        @Override
                        public void convert(CommonViewHolder holder, final String item, int pos) {
                            // Splits each entry on ";" into a name and a number; for example,
                            // "中国;+86" shows "中国" and "+86".
                            final String[] temp = item.split(";");
                            holder.setText2(R.id.tvCity, temp[0].trim());
                            holder.setText2(R.id.tvNum, temp[1].trim());
                            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The number, such as "+86", goes back to the caller under
                                    // "num" with result code 22222, which RegisterActivity checks.
                                    Intent i = new Intent();
                                    i.putExtra("num", temp[1].trim());
                                    setResult(22222, i);
                                    finish();
                                }
                            });
                        }
                    });
                    rvCity.setLayoutManager(new LinearLayoutManager(context));
                }
            }

        };
        headerAdapter.setHeaderView(0, R.layout.zone_item_header, headerItems.get(0));
        recyclerView.setAdapter(headerAdapter);
        // A title height of 35dp and a font size of 16sp are converted to pixels. The header count
        // given here and to the index bar leaves out the header beans, because they are already
        // entries of indexItems.
        itemDecoration = new ZoneItemDecoration(this, indexItems)
                .setTitleHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics()))
                .setTitleBgColor(Color.parseColor("#f5f5f5"))
                .setTitleFontSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()))
                .setTitleFontColor(context.getResources().getColor(R.color.user_center_head))
                .initPaint()
                .setHeaderViewCount(headerAdapter.getHeaderViewCount() - headerItems.size());
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.addItemDecoration(mDivider);

        sideBarHint = (TextView) findViewById(R.id.tvSideBarHint);
        indexBar = (IndexBar) findViewById(R.id.indexBar);
        findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        indexBar.setHintTextView(sideBarHint)
                .setRealIndexEnabled(false)
                .setLayoutManager(layoutManager)
                .setHeaderViewCount(headerAdapter.getHeaderViewCount() - headerItems.size());
        loadZones(getResources().getStringArray(R.array.provinces));

        final EditText searchView = (EditText) this.findViewById(R.id.search_zone);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty search text leaves the list where it is.
                if (indexItems == null || indexItems.isEmpty()) {
                    return;
                }
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                // Scrolls to the first zone whose name contains the typed text. Adapter positions
                // are shifted by the header count, so with one header a match at index 5 goes to
                // position 6 and a match at index 0 goes to position 1.
                for (int i = 0; i < zoneItems.size(); i++) {
                    if (zoneItems.get(i).getCity().contains(s.toString())) {
                        if (i == 0) {
                            layoutManager.scrollToPositionWithOffset(1, 0);
                        } else {
                            layoutManager.scrollToPositionWithOffset(i + headerAdapter.getHeaderViewCount(), 0);
                        }
                        return;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The class name also serves as the preference key for recent entries.
     */
    @Override
    public String getPageName() {
        return SelectZoneActivity.class.getName();
    }

    /**
     * Fills the lists in two tasks posted on the decor view, 1 ms and 200 ms later, so both run
     * after onCreate has returned.
     */
    private void loadZones(final String[] provinces) {
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each array entry "name;number" becomes a bean whose number is prefixed with "+";
                // for example, "X;81" gives "+81".
                zoneItems = new ArrayList<>();
                for (int i = 0; i < provinces.length; i++) {
                    ZoneBean bean = new ZoneBean();
                    String[] temp = provinces[i].split(";");
                    bean.setCity(temp[0].trim());
                    bean.setZoneNum("+" + temp[1].trim());
                    zoneItems.add(bean);
                }
                // prepareData runs on the zones before they reach the adapter, and indexItems then
                // receives them after the header bean.
                indexBar.getDataHelper().prepareData(zoneItems);
                //更新数据源
                cityAdapter.setDatas(zoneItems);
                headerAdapter.notifyDataSetChanged();
                indexItems.addAll(zoneItems);
                indexBar.setIndexDatas(indexItems).invalidate();
                itemDecoration.setDatas(indexItems);
            }
        }, 1);
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Rebuilds the header list from the saved recent entries, which are separated by
                // "~". "中国;+86" is put first unless the saved text already contains "中国".
                String recent = UserUtils.getStringPref(context, getPageName());
                ZoneHeaderBean bean = headerItems.get(0);//常用城市头部
                bean.getCityList().clear();
                if (!recent.contains("中国")) {
                    bean.getCityList().add("中国;+86");
                }
                if (!TextUtils.isEmpty(recent)) {
                    String[] cityArr = recent.split("~");
                    for (String city : cityArr) {
                        bean.getCityList().add(city);
                    }
                }
                // Refreshes the first two adapter positions so the header row rebinds with the new
                // list.
                headerAdapter.notifyItemRangeChanged(0, 2);
            }
        }, 200);
    }

    /**
     * Appends five pairs of two fixed city beans, runs prepareData again and rebuilds indexItems
     * in header-then-zone order before redrawing.
     */
    public void updateDatas(View view) {
        for (int i = 0; i < 5; i++) {
            zoneItems.add(new ZoneBean("东京"));
            zoneItems.add(new ZoneBean("大阪"));
        }

        indexBar.getDataHelper().prepareData(zoneItems);
        indexItems.clear();
        indexItems.addAll(headerItems);
        indexItems.addAll(zoneItems);
        headerAdapter.notifyDataSetChanged();
        indexBar.invalidate();
    }

    // appends the city to the "~"-separated list of recently used cities
    public void saveRecentCity(String city) {
        // A substring check skips cities that are already saved, and the first city is stored
        // without a separator. For example, saving "A;+1" and then "B;+2" gives "A;+1~B;+2", which
        // the header task splits on "~" and then on ";".
        String recent = UserUtils.getStringPref(context, getPageName());
        if (!recent.contains(city)) {
            if (TextUtils.isEmpty(recent)) {
                UserUtils.saveStringPref(context, getPageName(), city);
            } else {
                UserUtils.saveStringPref(context, getPageName(), recent + "~" + city);
            }
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
