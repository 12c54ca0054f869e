/*
 * Shows the logged-in user's header, a fixed subscription note and the list of magazine purchase
 * records, with a button to buy another subscription. The header and note are set once in
 * onCreate. The records are requested on every onResume, so returning from the buy screen
 * refreshes them. The network callback refills purchaseList in place and posts message 0 to
 * handler, which notifies the adapter on the main thread; buildPurchaseText styles each row.
 */
package cn.com.ralrinix.vip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obrafen.pay.manager.PayManager;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.R;
import cn.com.ralrinix.adapter2.BaseRecyclerAdapter;
import cn.com.ralrinix.adapter2.CommonViewHolder;
import cn.com.ralrinix.model.MagazinePurchaseHistoryBean;
import cn.com.ralrinix.util.AvatarLoader;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MyMagzineActivity extends SlateBaseActivity implements View.OnClickListener {
    private TextView descText;
    private BaseRecyclerAdapter<MagazinePurchaseHistoryBean.DataBean> adapter;
    /**
     * Shared with the adapter and refilled in place. An error or empty response leaves the
     * previous rows showing.
     */
    private List<MagazinePurchaseHistoryBean.DataBean> purchaseList = new ArrayList<>();
    private RecyclerView recyclerView;
    private ImageView avatarView;
    private TextView nameText;
    private UserInfo currentUser;

    private void loadPurchases() {
        PayManager.getInstance(this).requestUrl(UrlBuilder.getMagazinePurchaseHistoryUrl(), new ResponseCallback() {
            @Override
            public void onResult(boolean isSuccess, String response, boolean isCache) {
                if (isSuccess) {
                    MagazinePurchaseHistoryBean bean = new Gson().fromJson(response, MagazinePurchaseHistoryBean.class);
                    // Only a successful response with records replaces the list and triggers a
                    // redraw.
                    if (bean.error_no == 0 && ListUtils.isNotEmpty(bean.data)) {
                        purchaseList.clear();
                        purchaseList.addAll(bean.data);
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        });
    }

    /**
     * Colours only the first five characters, the "订阅说明：" label, grey. The rest keeps the
     * TextView's own colour.
     */
    private SpannableStringBuilder buildDescText() {
        String string = "订阅说明：自您订阅日起一年内《示例杂志》将寄送每期杂志到您的订单地址。订阅有效期内可以续订，续订后将在原订单有效期延长一年。有疑问请联系客服。";
        SpannableStringBuilder builder = new SpannableStringBuilder(string);
        ForegroundColorSpan foreColorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
        builder.setSpan(foreColorSpan, 0, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    @NonNull
    private SpannableStringBuilder buildPurchaseText(MagazinePurchaseHistoryBean.DataBean dataBean) {
        String text = dataBean.desc1 + dataBean.desc2 + dataBean.desc3;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan foreColorSpan = new ForegroundColorSpan(Color.parseColor("#e5be87"));
        builder.setSpan(foreColorSpan, dataBean.desc1.length(), dataBean.desc1.length() + dataBean.desc2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    private void loadUserInfo() {
        currentUser = UserUtils.getLoginUser(this);
        if (currentUser != null) {
            AvatarLoader.loadAvatar(this, currentUser.getAvatar(), avatarView);
            nameText.setText(currentUser.getNickName());
        }
        descText.setText(buildDescText());
    }

    private void initViews() {
        avatarView = findViewById(R.id.avatar);
        nameText = findViewById(R.id.name);
        descText = findViewById(R.id.desc);
        recyclerView = findViewById(R.id.rv);
        findViewById(R.id.buy_magzine).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        setupRecycler();
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new BaseRecyclerAdapter<MagazinePurchaseHistoryBean.DataBean>(this, R.layout.item_text, purchaseList) {
            @Override
            public void convert(CommonViewHolder holder, MagazinePurchaseHistoryBean.DataBean item, int position) {
                TextView textView = holder.getView(R.id.text);
                textView.setText(buildPurchaseText(item));
            }
        };
        // Orientation 1 is VERTICAL, matching the layout manager, so a divider is drawn between
        // rows.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, 1);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Created on the main thread, so the notify triggered by message 0 runs there rather than on
     * the callback's thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_magzine);
        initViews();
        // The user header and note are read only once, when the screen is created.
        loadUserInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests the records again on every resume, so a purchase made on the buy screen shows
        // on return.
        loadPurchases();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getPageName() {
        return getClass().getName();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.buy_magzine) {
            // 开启购买杂志的入口
            startActivity(new Intent(this, BuyMagzineActivity.class));
        }
    }
}
