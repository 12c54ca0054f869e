/*
 * Deletes the signed-in account. initViews runs in onCreate and again in onResume and reloads the
 * login user each time. Tapping the logout row calls checkBindPhone, which calls
 * UserApiManager.deleteAccount directly when the user has no phone and otherwise builds a
 * ValidPhoneDialog. After a deletion, LogoutHolder.listener is notified,
 * SlateApplication.accountLoggedOut is set and the screen closes.
 */
package cn.com.ralrinix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import cn.com.obrafen.BaseActivity;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.R;
import cn.com.obrafen.listener.DataCallback;
import cn.com.ralrinix.request.UserApiManager;
import cn.com.ralrinix.widget.ValidPhoneDialog;

public class LogoutAccountActivity extends BaseActivity implements OnClickListener {

    private UserInfo userInfo;
    private ValidPhoneDialog phoneDialog;

    /**
     * Because this runs on every resume, userInfo holds the currently saved login user when the
     * row is tapped.
     */
    private void initViews() {
        userInfo = UserUtils.getLoginUser(this);
        findViewById(R.id.setting_back).setOnClickListener(this);
        logoutView = findViewById(R.id.logout_account_ll);
        findViewById(R.id.logout_account_ll).setOnClickListener(this);
    }
    private void checkBindPhone() {
        // A null or empty phone counts as no bound phone.
        if (TextUtils.isEmpty(userInfo.getPhone())) {
            logoutAccount();
        }
        else {
            phoneDialog = new ValidPhoneDialog(this);
        }
    }

    @Override
    public String getPageName() {
        return LogoutAccountActivity.class.getName();
    }

    private View logoutView;

    @Override
    public void onErrorClick() {

    }

    /**
     * The listener call is skipped when none is registered; the global flag is set before finish.
     */
    protected void onLogoutSuccess() {
        if (LogoutHolder.listener != null)
            LogoutHolder.listener.onLogout();
        SlateApplication.accountLoggedOut = true;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout_account);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    public void logoutAccount() {
        // Sends the uid and token of the user loaded by initViews.
        UserApiManager.getInstance(this).deleteAccount(userInfo.getUid(), userInfo.getToken(),
                new DataCallback() {

                    @Override
                    public void setData(Entry t) {
                        // Any non-null reply counts as success: the user is signed out and the
                        // screen closes with RESULT_OK. A null reply leaves the screen open with no message.
                        if (t != null) {
                            Toast.makeText(LogoutAccountActivity.this, "注销账户成功", Toast.LENGTH_LONG).show();
                            setResult(RESULT_OK);
                            onLogoutSuccess();
                        }

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 22222 with request code 11112 is handled; the "num" extra is passed to
        // the phone dialog as its zone.
        if (resultCode == 22222) {
            switch (requestCode) {
                case 11112:
                    phoneDialog.setZone(data.getStringExtra("num"));
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting_back) {
            finish();
        } else if (v.getId()==R.id.logout_account_ll){
            checkBindPhone();
        }
    }
}
