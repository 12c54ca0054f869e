/*
 * Shows the VIP activation success screen, with the recipient block shown only when the launching
 * intent supplies a name, phone and address. onCreate also starts two requests. PayManager data is
 * fetched and handed to saveData, and the stored token is validated. On a valid token, the
 * refreshed user is saved and its end time shown, and for a VIP launch the pay result screen is
 * opened. Closing, or pressing any key, finishes with result 4005.
 */
package cn.com.ralrinix.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obrafen.pay.manager.PayManager;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.DateUtil;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.R;
import cn.com.obrafen.listener.DataCallback;
import cn.com.ralrinix.request.UserApiManager;

/**
 * VIP 激活成功
 */
public class VipCodeSuccessActivity extends SlateBaseActivity implements View.OnClickListener {
    public static final int VIP_REQUEST_CODE = 0x1E;
    private LinearLayout addressLayout;
    private TextView nameView;
    private TextView phoneView;
    private TextView addressView;
    private TextView barTitleView;
    private TextView textTitleView;
    private TextView contentView;
    private TextView endTimeView;

    /**
     * 初始化控件
     */
    private void bindViews() {
        barTitleView = (TextView) findViewById(R.id.vip_up_bar_title);// VIP
                                                                      // 头部的title
        contentView = (TextView) findViewById(R.id.vip_up_content);// 内容
        textTitleView = (TextView) findViewById(R.id.vip_up_text_title);// 文字提示
        addressLayout = (LinearLayout) findViewById(R.id.vip_address_linear);
        nameView = (TextView) findViewById(R.id.vip_paycallback_name);
        phoneView = (TextView) findViewById(R.id.vip_paycallback_phone);
        addressView = (TextView) findViewById(R.id.vip_paycallback_address);
    }

    @Override
    public String getPageName() {
        return VipCodeSuccessActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipup_success);
        SlateApplication.getInstance().addActivity(this);
        endTimeView = (TextView) findViewById(R.id.vip_up_endtime);
        Bundle bundle = getIntent().getExtras();
        String name = bundle.getString("name");
        String phone = bundle.getString("phone");
        String address = bundle.getString("address");
        // isVip both reveals the button that opens MyVipActivity and gates the pay result screen
        // in the token callback.
        boolean isVip = bundle.getBoolean("isVip");

        bindViews();

        // All three values must be non-empty; otherwise the address block keeps the visibility set
        // in the layout.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(address)) {
            addressLayout.setVisibility(View.VISIBLE);
            nameView.setText(name);
            phoneView.setText(phone);
            addressView.setText(address);
        }

        barTitleView.setText(getString(R.string.vip_code_title));
        contentView.setText(getString(R.string.vip_code_content));
        // The stored "vip_text" preference is inserted into the vip_up_text_content template; when
        // it is absent, the title keeps its layout text.
        if (!TextUtils.isEmpty(UserUtils.getStringPref(this, "vip_text"))) {
            textTitleView.setText(String.format(getString(R.string.vip_up_text_content), UserUtils.getStringPref(this, "vip_text")));
        }
        userInfo = UserUtils.getLoginUser(this);
        PayManager payManager = PayManager.getInstance(this);
        showLoading(true);

        payManager.requestData(new ResponseCallback() {

            @Override
            public void onResult(boolean isSuccess, String content, boolean isHttp) {
                showLoading(false);
                PayManager.getInstance(VipCodeSuccessActivity.this);
                // content is passed to saveData whether isSuccess is true or not.
                PayManager.saveData(content);
            }
        });
        // 根据token获取userInfo并更新到本地
        UserApiManager.getInstance(this).validateToken(userInfo.getUid(), userInfo.getToken(), new DataCallback() {

            @Override
            public void setData(Entry responseInfo) {
                final UserInfo info = (UserInfo) responseInfo;
                // Success here means error code 0 with a non-empty uid, unlike the 200 used by the
                // address requests.
                if (info.getError().getNo() == 0 && !TextUtils.isEmpty(info.getUid())) {
                    userInfo = info;
                    // Marks the login state as changed in the application-wide flag.
                    SlateApplication.loginStatusChanged = true;
                    UserUtils.saveLoginUser(
                            VipCodeSuccessActivity.this,
                            userInfo);
                    endTimeView.setText(DateUtil.formatChineseDate(userInfo.getEndTime()));
                    // Every user and membership check reads the stored user, which now holds
                    // the refreshed state.
                    // Opens the pay result screen for VIP_REQUEST_CODE only when the refreshed
                    // level is not 1 and the caller passed isVip.
                    if (userInfo.getLevel() != 1 && isVip) {
                        VipPayResultActivity.startForResult(VipCodeSuccessActivity.this,
                                VIP_REQUEST_CODE);
                    }
                }
            }
        });
        findViewById(R.id.vip_up_code_complete).setOnClickListener(this);
        Button goBtn = (Button) findViewById(R.id.vip_code_btn);
        goBtn.setOnClickListener(this);
        // Without isVip, the button keeps the visibility set in the layout.
        if (isVip)
            goBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Read from storage in onCreate and replaced by the validated user when the token check
     * succeeds.
     */
    private UserInfo userInfo;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vip_up_code_complete) {
            // 关闭
            setResult(4005);
            finish();
        } else if (v.getId() == R.id.vip_code_btn) {
            startActivity(new Intent(this, MyVipActivity.class));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, not only Back, closes the screen with result 4005 before the event reaches
        // the superclass.
        setResult(4005);
        finish();

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
