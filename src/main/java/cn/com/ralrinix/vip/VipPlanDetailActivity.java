/*
 * Shows one membership plan chosen by the intent's "pid". It fetches the membership product list,
 * finds the first product with that id and fills the title, description and benefit views from it.
 * If the request fails nothing is shown; if the list has no such product or cannot be parsed, a
 * not-found toast appears.
 */
package cn.com.ralrinix.vip;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.obrafen.model.VipGoodList;
import cn.com.obrafen.pay.manager.PayManager;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.ralrinix.R;

import com.google.gson.Gson;

/**
 * Details of the membership plan "pid": its title, texts and benefits, as the server's list of
 * membership products gives them.
 */
public class VipPlanDetailActivity extends SlateBaseActivity implements View.OnClickListener {
    private TextView titleText;
    private TextView descText;
    private TextView funsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_plan_detail);
        titleText = (TextView) findViewById(R.id.plan_detail_title);
        descText = (TextView) findViewById(R.id.plan_detail_desc);
        funsText = (TextView) findViewById(R.id.plan_detail_funs);
        findViewById(R.id.plan_detail_back).setOnClickListener(this);
        // A missing pid is null, and TextUtils.equals then matches only a product whose id is also
        // null.
        final String pid = getIntent().getStringExtra("pid");
        showLoading(true);
        PayManager.getInstance(this).requestGoodList(false, UrlBuilder.getVipGoodListUrl("4", this),
                new ResponseCallback() {
                    @Override
                    public void onResult(boolean ok, String body, boolean fromHttp) {
                        showLoading(false);
                        // A failed request, or a reply that arrives after the page closes, ends
                        // here with no toast.
                        if (!ok || isFinishing()) {
                            return;
                        }
                        try {
                            VipGoodList list = new Gson().fromJson(body, VipGoodList.class);
                            for (VipGoodList.VipGood good : list.getList()) {
                                if (TextUtils.equals(good.getGoodId(), pid)) {
                                    show(good);
                                    // Returning skips the not-found toast below, which is reached
                                    // only when no product matched or parsing threw.
                                    return;
                                }
                            }
                        } catch (RuntimeException e) {
                            // not a goods list: nothing to show
                        }
                        showToast(R.string.vip_plan_not_found);
                    }
                });
    }

    private void show(VipGoodList.VipGood good) {
        titleText.setText(TextUtils.isEmpty(good.getTitle()) ? good.getGoodName() : good.getTitle());
        StringBuilder desc = new StringBuilder();
        if (!TextUtils.isEmpty(good.getDesc())) {
            desc.append(good.getDesc());
        }
        if (!TextUtils.isEmpty(good.getNote())) {
            // The description and the note are joined by a newline only when both are present. For
            // example, desc "A" and note "B" give "A\nB", while an empty desc gives just "B".
            desc.append(desc.length() > 0 ? "\n" : "").append(good.getNote());
        }
        descText.setText(desc.toString());
        StringBuilder funs = new StringBuilder();
        for (VipGoodList.Fun fun : good.getFunList()) {
            // Only benefits whose is_show is "1" and whose name is not empty are listed, each as a
            // "· " bullet on its own line.
            if ("1".equals(fun.getIs_show()) && !TextUtils.isEmpty(fun.getFunName())) {
                funs.append(funs.length() > 0 ? "\n" : "").append("· ").append(fun.getFunName());
            }
        }
        funsText.setText(funs.toString());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.plan_detail_back) {
            finish();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getPageName() {
        return VipPlanDetailActivity.class.getName();
    }
}
