/*
 * Shows the logged-in user's purchase or top-up history in one vertical list, chosen by the
 * integer "mode" extra: 0 for purchases, 1 for top-ups. onCreate reads the mode and login user
 * first. initViews then binds the views and builds only the adapter for that mode, and loadHistory
 * sets the title and asks UserApiManager for the matching records. The callback copies the
 * returned records into the list the adapter was built over and refreshes it, or shows the
 * empty-state layout with a message when there are none. Any other mode leaves the title unset,
 * makes no request and attaches no adapter.
 */
package cn.com.ralrinix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obrafen.BaseActivity;
import cn.com.obrafen.util.AppConfig;
import cn.com.ralrinix.adapter2.BaseRecyclerAdapter;
import cn.com.ralrinix.adapter2.CommonViewHolder;
import cn.com.drararel.util.DateUtil;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.UserInfo;
import cn.com.ralrinix.request.UserApiManager;
import cn.com.obrafen.listener.DataCallback;
import cn.com.ralrinix.model.UserBuyHistoryEntry;
import cn.com.ralrinix.model.UserChargeHistoryEntry;
import cn.com.ralrinix.vip.VipProductPayActivity;

import java.util.ArrayList;
import java.util.List;

public class BuyAndChargeHistoryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Obtained in onCreate and used by loadHistory to fetch either kind of history.
     */
    private UserApiManager presenter;

    private   TextView titleView;
    private RecyclerView recyclerView;

    private UserInfo userInfo;
    /**
     * Holds 0 for purchases or 1 for top-ups; -1 when the intent carries no "mode" extra, which
     * matches neither branch.
     */
    private int mode;
    private LinearLayout noMoreLayout;
    private TextView noDataView;

    private BaseRecyclerAdapter<UserBuyHistoryEntry.UserBuyHistoryEntryReal.BuyBookRecordBean> buyAdapter;
    /**
     * Backing list handed to buyAdapter at construction, so records are refreshed by mutating this
     * same list rather than replacing it.
     */
    List<UserBuyHistoryEntry.UserBuyHistoryEntryReal.BuyBookRecordBean> buyRecords = new ArrayList<>();

    private BaseRecyclerAdapter<UserChargeHistoryEntry.UserChargeHistoryEntryReal.BuyCoinRecordBean> chargeAdapter;
    /**
     * Backing list for chargeAdapter, filled in place by the top-up callback just as buyRecords
     * is.
     */
    List<UserChargeHistoryEntry.UserChargeHistoryEntryReal.BuyCoinRecordBean> chargeRecords = new ArrayList<>();

    @Override
    public void onErrorClick() {

    }

    @Override
    public String getPageName() {
        return BuyAndChargeHistoryActivity.class.getName();
    }

    @Override
    public void onClick(View view) {
        // 后退
        if (view.getId() == R.id.back_iv) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_charge_history_layout);
        presenter = UserApiManager.getInstance(this);
        userInfo = UserUtils.getLoginUser(this);
        // Must be read before initViews, because setupAdapter branches on mode to decide which
        // adapter to create.
        mode = getIntent().getIntExtra("mode", -1);
        initViews();
        // Runs after initViews so the title view exists and the adapter the callback refreshes has
        // already been created.
        loadHistory();
    }

    @Override
    public Activity getActivity() {
        return this;
    }


    private void initViews() {
        findViewById(R.id.back_iv).setOnClickListener(this);
         noMoreLayout = findViewById(R.id.my_book_nomore);
        noDataView = findViewById(R.id.no_data);
        titleView=findViewById(R.id.title_tv);
        recyclerView = findViewById(R.id.rv);

        // Builds the adapter only after recyclerView has been looked up, since setupAdapter sets
        // its layout manager and adapter.
        setupAdapter();
    }

    /**
     * 加载“ 历史记录”
     * mode=0 购买记录  mode=1 充值记录
     */
    private void loadHistory() {
        if (mode == 0) {
            titleView.setText("购买记录");
            presenter.getBuyHistory(userInfo.getUid(), userInfo.getToken(), AppConfig.getAppId(), new DataCallback() {
                @Override
                public void setData(Entry entry) {
                    // Ignores a null result or an entry of another type, leaving the list and the
                    // empty-state layout as they were.
                    if (entry != null) {
                        if (entry instanceof UserBuyHistoryEntry) {
                            UserBuyHistoryEntry realEntry = (UserBuyHistoryEntry) entry;
                            // With no purchase records, buyRecords is left untouched and only the
                            // empty-state layout and its message change.
                            if (ListUtils.isNotEmpty(realEntry.getData().getBuyBookRecord())) {
                                buyRecords.clear();
                                buyRecords.addAll(realEntry.getData().getBuyBookRecord());
                                // The adapter reads buyRecords directly, so refreshing after clear
                                // and addAll redraws the list with the new records.
                                buyAdapter.refresh();
                                noMoreLayout.setVisibility(View.GONE);
                            } else {
                                // 显示无数据
                                noMoreLayout.setVisibility(View.VISIBLE);
                                noDataView.setText("暂无购买记录");
                            }
                        }
                    }
                }
            });

        } else if (mode == 1) {
            titleView.setText("充值记录");
            presenter.getChargeHistory(userInfo.getUid(), userInfo.getToken(), AppConfig.getAppId(), new DataCallback() {
                @Override
                public void setData(Entry entry) {
                    if (entry != null) {
                        if (entry instanceof UserChargeHistoryEntry) {
                            UserChargeHistoryEntry realEntry = (UserChargeHistoryEntry) entry;
                            if (ListUtils.isNotEmpty(realEntry.getData().getBuyCoinRecord())) {
                                chargeRecords.clear();
                                chargeRecords.addAll(realEntry.getData().getBuyCoinRecord());
                                chargeAdapter.refresh();
                                noMoreLayout.setVisibility(View.GONE);
                            } else {
                                // 显示无数据
                                noMoreLayout.setVisibility(View.VISIBLE);
                                noDataView.setText("暂无充值记录");
                            }
                        }
                    }
                }
            });
        }
    }

    private void setupAdapter(){
        // One vertical, non-reversed column, so position 0 is the first record returned.
        recyclerView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        if(mode==0){
            // Each row shows the product name, the formatted record time and the coin price.
            buyAdapter=new BaseRecyclerAdapter<UserBuyHistoryEntry.UserBuyHistoryEntryReal.BuyBookRecordBean>(this,R.layout.item_buy_history,buyRecords) {
                @Override
                public void convert(CommonViewHolder holder, UserBuyHistoryEntry.UserBuyHistoryEntryReal.BuyBookRecordBean item, int position) {
                    holder.setText2(R.id.item_title_tv,item.getGoodName());
                    // The record time is turned into a string before DateUtil.formatTimestamp is
                    // called.
                    holder.setText2(R.id.item_time_tv, DateUtil.formatTimestamp("" + item.getRecordTime()));
                    holder.setText2(R.id.item_price_tv,(VipProductPayActivity.formatPrice(item.getECoinPrice())));
                    // Hides the divider only under the last row, e.g. with 3 records positions 0
                    // and 1 show it and 2 hides it; the true branch is needed because RecyclerView
                    // reuses row views, so a hidden divider could otherwise carry over.
                    if(position==buyRecords.size()-1){
                        holder.setVisibility2(R.id.item_divider_v,false);
                    }else{
                        holder.setVisibility2(R.id.item_divider_v,true);
                    }
                }
            };
            recyclerView.setAdapter(buyAdapter);

        }else if(mode==1){
            chargeAdapter=new BaseRecyclerAdapter<UserChargeHistoryEntry.UserChargeHistoryEntryReal.BuyCoinRecordBean>(this,R.layout.item_charge_history,chargeRecords) {
                @Override
                public void convert(CommonViewHolder holder, UserChargeHistoryEntry.UserChargeHistoryEntryReal.BuyCoinRecordBean item, int position) {
                    // Same time formatting as the purchase rows.
                    holder.setText2(R.id.item_time_tv, DateUtil.formatTimestamp("" + item.getRecordTime()));
                    // For top-ups the title slot shows the coin amount bought, not a product name.
                    holder.setText2(R.id.item_title_tv,VipProductPayActivity.formatPrice(item.getECoinPrice()));
                    // The price slot shows the money paid, prefixed with the yuan sign and a
                    // space.
                    holder.setText2(R.id.item_price_tv,("￥ "+VipProductPayActivity.formatPrice(item.getRmbPrice())));
                    // Same last-row divider rule as the purchase list, checked against
                    // chargeRecords.
                    if(position==chargeRecords.size()-1){
                        holder.setVisibility2(R.id.item_divider_v,false);
                    }else{
                        holder.setVisibility2(R.id.item_divider_v,true);
                    }
                }
            };
            recyclerView.setAdapter(chargeAdapter);
        }
    }

}
