/*
 * Edits the signed-in member's profile. onCreate fills the form from the stored login user. submit
 * checks the required fields and sends every field, with the user's uid and token, to
 * updateUserProfile. On success it stores the returned user as the new login user and finishes
 * with RESULT_OK. Without a stored login user the page closes at once, both on creation and on
 * submit.
 */
package cn.com.ralrinix.vip;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.listener.DataCallback;
import cn.com.ralrinix.R;
import cn.com.ralrinix.request.UserApiManager;

/**
 * The member's personal information (name, sex, birthday, place, work, income, telephone), which
 * a member completes before some benefits (e.g. exchanging points) open. The extra "code" tells
 * which screen sent the user here. The form is filled from the stored user and sent to the
 * server; the server's reply becomes the stored user.
 */
public class VipInfoActivity extends SlateBaseActivity implements View.OnClickListener {
    private EditText realNameEdit, birthEdit, provinceEdit, cityEdit, industryEdit, positionEdit,
            incomeEdit, telephoneEdit;
    private RadioButton maleButton, femaleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserInfo user = UserUtils.getLoginUser(this);
        // Without a login user there is nothing to fill or send, so the page closes before its
        // layout is set.
        if (user == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_vip_info);
        realNameEdit = (EditText) findViewById(R.id.vip_info_realname);
        birthEdit = (EditText) findViewById(R.id.vip_info_birth);
        provinceEdit = (EditText) findViewById(R.id.vip_info_province);
        cityEdit = (EditText) findViewById(R.id.vip_info_city);
        industryEdit = (EditText) findViewById(R.id.vip_info_industry);
        positionEdit = (EditText) findViewById(R.id.vip_info_position);
        incomeEdit = (EditText) findViewById(R.id.vip_info_income);
        telephoneEdit = (EditText) findViewById(R.id.vip_info_telephone);
        maleButton = (RadioButton) findViewById(R.id.vip_info_male);
        femaleButton = (RadioButton) findViewById(R.id.vip_info_female);
        findViewById(R.id.vip_info_back).setOnClickListener(this);
        findViewById(R.id.vip_info_submit).setOnClickListener(this);
        realNameEdit.setText(user.getRealname());
        birthEdit.setText(user.getBirth());
        provinceEdit.setText(user.getProvince());
        cityEdit.setText(user.getCity());
        industryEdit.setText(user.getIndustry());
        positionEdit.setText(user.getPosition());
        incomeEdit.setText(user.getIncome());
        telephoneEdit.setText(user.getPhone());
        // Sex is stored as 1 for male and 2 for female; any other value leaves both buttons
        // unchecked.
        maleButton.setChecked(user.getSex() == 1);
        femaleButton.setChecked(user.getSex() == 2);
    }

    /**
     * Trimmed text, so a field holding only spaces counts as empty and is sent without its outer
     * spaces.
     */
    private static String text(EditText edit) {
        return edit.getText().toString().trim();
    }

    private void submit() {
        // The login user is read again at submit, and its uid and token go with the update.
        final UserInfo user = UserUtils.getLoginUser(this);
        if (user == null) {
            finish();
            return;
        }
        // 1 for male, 2 for female, 0 when neither is checked, matching the values read in
        // onCreate; 0 blocks the submit.
        int sex = maleButton.isChecked() ? 1 : femaleButton.isChecked() ? 2 : 0;
        // Name, sex and telephone are required; the other fields may be sent empty.
        if (TextUtils.isEmpty(text(realNameEdit)) || sex == 0 || TextUtils.isEmpty(text(telephoneEdit))) {
            showToast(R.string.vip_info_incomplete);
            return;
        }
        showLoading(true);
        UserApiManager.getInstance(this).updateUserProfile(user.getUid(), user.getToken(),
                text(realNameEdit), sex, text(birthEdit), text(provinceEdit), text(cityEdit),
                text(industryEdit), text(positionEdit), text(incomeEdit), text(telephoneEdit),
                new DataCallback() {
                    @Override
                    public void setData(Entry entry) {
                        showLoading(false);
                        // Success needs a UserInfo reply whose error info exists and has number 0.
                        // Any other reply, including a different Entry type, counts as failure.
                        ErrorInfo error = entry instanceof UserInfo ? ((UserInfo) entry).getError() : null;
                        if (error != null && error.getNo() == 0) {
                            UserInfo updated = (UserInfo) entry;
                            // A reply without a token takes the token of the user that sent the
                            // update, so the stored user keeps one.
                            if (TextUtils.isEmpty(updated.getToken())) {
                                updated.setToken(user.getToken());
                            }
                            // Marked as logged in before saving, because the saved user replaces
                            // the current login user.
                            updated.setLogined(true);
                            UserUtils.saveLoginUser(VipInfoActivity.this, updated);
                            showToast(R.string.msg_modify_success);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // The server's description is shown when there is one, otherwise a
                            // generic failure message; the page stays open so the member can
                            // retry.
                            showToast(error != null && !TextUtils.isEmpty(error.getDesc())
                                    ? error.getDesc() : getString(R.string.msg_modify_failed));
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vip_info_back) {
            finish();
        } else if (v.getId() == R.id.vip_info_submit) {
            submit();
        }
    }

    @Override
    public String getPageName() {
        return VipInfoActivity.class.getName();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
