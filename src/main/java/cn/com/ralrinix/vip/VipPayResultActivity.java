package cn.com.ralrinix.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.DateUtil;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.model.VipGoodList;
import cn.com.obrafen.pay.manager.PayManager;
import cn.com.ralrinix.R;

/**
 * The outcome of a membership payment (extras: resultStatus of the pay service, style its name,
 * product, oid, time, point, the recipient's name, phone and address) or, opened with
 * startForResult and no payment, of a membership that was just given. The status codes of a
 * paid order are Huawei's 0 and the Alipay-style 9000, which the pay presenters only pass on
 * after the server has confirmed the order; every other code is shown as not paid. The end date
 * shown is the membership as the server reports it on arrival.
 */
public class VipPayResultActivity extends SlateBaseActivity implements View.OnClickListener {
    private TextView endTimeText;

    /** Opens the page for a result, without a payment: the membership as the server has it. */
    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, VipPayResultActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_pay_result);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        TextView statusText = (TextView) findViewById(R.id.pay_result_status);
        TextView detailText = (TextView) findViewById(R.id.pay_result_detail);
        TextView addressText = (TextView) findViewById(R.id.pay_result_address);
        endTimeText = (TextView) findViewById(R.id.pay_result_endtime);
        findViewById(R.id.pay_result_back).setOnClickListener(this);
        findViewById(R.id.pay_result_done).setOnClickListener(this);

        String status = extras.getString("resultStatus");
        if (status == null) {
            statusText.setText(R.string.pay_result_vip_given);
        } else if ("0".equals(status) || "9000".equals(status)) {
            statusText.setText(R.string.pay_result_paid);
        } else {
            statusText.setText(R.string.pay_result_unpaid);
        }

        StringBuilder detail = new StringBuilder();
        Object product = extras.getSerializable("product");
        if (product instanceof VipGoodList.VipGood) {
            VipGoodList.VipGood good = (VipGoodList.VipGood) product;
            appendLine(detail, getString(R.string.pay_result_product),
                    TextUtils.isEmpty(good.getTitle()) ? good.getGoodName() : good.getTitle());
            if (good.getPayPrice() > 0) {
                appendLine(detail, getString(R.string.pay_result_price),
                        "￥" + VipProductPayActivity.formatPrice(good.getPayPrice()));
            }
        }
        appendLine(detail, getString(R.string.pay_result_order), extras.getString("oid"));
        appendLine(detail, getString(R.string.pay_result_style), extras.getString("style"));
        appendLine(detail, getString(R.string.pay_result_time), extras.getString("time"));
        appendLine(detail, getString(R.string.pay_result_point), extras.getString("point"));
        detailText.setText(detail.toString());

        String name = extras.getString("name");
        String phone = extras.getString("phone");
        String address = extras.getString("address");
        if (extras.getBoolean("postCard") && !TextUtils.isEmpty(address)) {
            addressText.setVisibility(View.VISIBLE);
            addressText.setText(getString(R.string.pay_result_recipient) + (name == null ? "" : name) + " "
                    + (phone == null ? "" : phone) + "\n" + address);
        } else {
            addressText.setVisibility(View.GONE);
        }

        showEndTime();
        // The membership as the server has it now.
        PayManager.getInstance(this).requestData(new ResponseCallback() {
            @Override
            public void onResult(boolean ok, String body, boolean fromHttp) {
                if (ok) {
                    PayManager.saveData(body);
                    showEndTime();
                }
            }
        });
    }

    private static void appendLine(StringBuilder sb, String label, String value) {
        if (!TextUtils.isEmpty(value)) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(label).append(value);
        }
    }

    /** The stored user's membership end, when it has not passed. */
    private void showEndTime() {
        UserInfo user = UserUtils.getLoginUser(this);
        if (user != null && user.getEndTime() > System.currentTimeMillis() / 1000) {
            endTimeText.setVisibility(View.VISIBLE);
            endTimeText.setText(String.format(getString(R.string.vip_show_endtime),
                    DateUtil.formatChineseDate(user.getEndTime())));
        } else {
            endTimeText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_result_back || v.getId() == R.id.pay_result_done) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getPageName() {
        return VipPayResultActivity.class.getName();
    }
}
