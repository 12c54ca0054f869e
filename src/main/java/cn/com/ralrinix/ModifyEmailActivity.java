/*
 * Lets the logged-in user change the email that serves as their user name, confirmed with a
 * password. Tapping complete reads both fields and requires each to be non-empty. updateEmail then
 * writes the new values onto the stored login user and sends an update request through
 * UserApiManager. The callback decides the outcome from the returned UserInfo's error number: zero
 * saves the email locally and opens the home page, while anything else, or a reply that is not a
 * UserInfo, shows an alert. initViews must run in onCreate before any click, since onClick reads
 * the fields it assigns.
 */
package cn.com.ralrinix;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.listener.DataCallback;
import cn.com.ralrinix.request.UserApiManager;
import cn.com.ralrinix.util.AvatarLoader;
import cn.com.ralrinix.util.Navigator;

/**
 * 修改邮箱
 */
public class ModifyEmailActivity extends SlateBaseActivity implements View.OnClickListener {
    /**
     * Loaded in initViews and handed to the non-empty checks in onClick along with the field being
     * validated.
     */
    private Animation shakeAnimation;

    private EditText emailEdit;
    private EditText passwordEdit;

    /**
     * Returns without any request when no user is logged in. The email is sent as the user name,
     * and nickname and description come from the stored user.
     */
    private void updateEmail(final String email, String password) {
        UserInfo user = UserUtils.getLoginUser(ModifyEmailActivity.this);
        if (user == null) {
            return;
        }
        // These setters change the UserInfo returned by getLoginUser before the request, so the
        // arguments below are read back from these fields rather than from the edit texts.
        user.setUserName(email);
        user.setPassword(password);

        showLoading(true);
        UserApiManager.getInstance(this).updateUser(user.getUid(), user.getToken(), user.getUserName(), user.getNickName(), "", user.getPassword(), user.getDesc(), false,
                new DataCallback() {
                    @Override
                    public void setData(final Entry entry) {
                        // Loading is turned off first in the callback, so it ends on the success
                        // and failure paths alike.
                        showLoading(false);
                        String errorMessage = "";
                        // A reply that is not a UserInfo skips straight to the alert with an empty
                        // errorMessage, so the default failure text is shown.
                        if (entry instanceof UserInfo) {
                            ErrorInfo error = ((UserInfo) entry).getError();
                            if (error.getNo() == 0) {
                                showToast(R.string.msg_modify_success);
                                // The email is persisted only after the server reports error
                                // number zero.
                                UserUtils.saveEmail(ModifyEmailActivity.this, email);
                                Navigator.openHomePage(ModifyEmailActivity.this, true, true);
                                return;
                            }
                            errorMessage = error.getDesc();
                        }
                        // Falls back to the localized failure string when the server description
                        // is empty, e.g. an errorMessage of "" shows msg_modify_email_failed.
                        AvatarLoader.showAlert(ModifyEmailActivity.this, "",
                                TextUtils.isEmpty(errorMessage) ? getString(R.string.msg_modify_email_failed) : errorMessage);
                    }
                });
    }

    /**
     * 设置控件
     */
    private void initViews() {
        setContentView(R.layout.activity_modify_email);

        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

        emailEdit = (EditText) findViewById(R.id.modify_email_address_edit);
        passwordEdit = (EditText) findViewById(R.id.modify_email_password_edit);

        ImageView emailClearImage = (ImageView) findViewById(R.id.modify_email_address_clear);
        ImageView pwdClearImage = (ImageView) findViewById(R.id.modify_email_pwd_clear);

        TextView completedBtn = (TextView) findViewById(R.id.modify_email_button_complete);

        findViewById(R.id.modify_email_button_back).setOnClickListener(this);

        completedBtn.setOnClickListener(this);
        emailClearImage.setOnClickListener(this);
        pwdClearImage.setOnClickListener(this);
    }

    @Override
    public String getPageName() {
        return ModifyEmailActivity.class.getName();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.modify_email_button_back) {
            this.finish();
        } else if (v.getId() == R.id.modify_email_button_complete) {
            String userName = emailEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            // && short-circuits, so the password field is checked only once the email is
            // non-empty, and updateEmail runs only when both checks pass.
            if (AvatarLoader.checkNotEmpty(userName, emailEdit, shakeAnimation) && AvatarLoader.checkNotEmpty(password, passwordEdit, shakeAnimation)) {
                updateEmail(userName, password);
            }
        } else if (v.getId() == R.id.modify_email_address_clear) {
            emailEdit.setText("");
        } else if (v.getId() == R.id.modify_email_pwd_clear) {
            passwordEdit.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
