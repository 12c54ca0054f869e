/*
 * Resets a forgotten password in one of two modes. In the default mode the account field may hold
 * a phone number or another account. A text watcher shows the forget_ifshow layout only while the
 * text passes AvatarLoader.isPhoneNumber. The reset_abroad toggle switches to a zone mode that
 * shows a zone selector and treats the account as a phone number. Phone resets use an SMS code
 * requested by sendVerifyCode, after which submitForm calls resetPassword in mode 1. Other
 * accounts are confirmed in a dialog and reset in mode 2. onClick re-reads every field on each tap
 * and stores the account in phoneNumber, which sendVerifyCode sends.
 */
package cn.com.ralrinix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.R;
import cn.com.obrafen.listener.DataCallback;
import cn.com.ralrinix.request.UserApiManager;
import cn.com.ralrinix.util.AvatarLoader;

public class ForgetPwdActivity extends SlateBaseActivity implements OnClickListener {

    private EditText accountInput;
    private EditText verifyInput;
    private EditText passwordInput;
    private LinearLayout ifShowLayout;
    private Animation shakeAnimation;
    private ImageView pwdToggleView;
    private TextView verifyGetView, announceView, zoneView, abroadView;
    private TextWatcher accountWatcher;
    private View baseLineView;
    private String phoneNumber;
    private UserApiManager accountApi;
    /**
     * True while a new SMS code may be requested. sendVerifyCode clears it when it starts its
     * 60-second timer, and only the timer's onFinish sets it again.
     */
    private boolean codeEnabled = true;
    /**
     * Starts false, matching the hidden input type the password field is assumed to begin with.
     */
    private boolean passwordVisible = false;
    private CountDownTimer verifyTimer;

    private void initViews() {
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        accountInput = (EditText) findViewById(R.id.forget_account);
        verifyInput = (EditText) findViewById(R.id.forget_verify);
        passwordInput = (EditText) findViewById(R.id.forget_password);
        ifShowLayout = (LinearLayout) findViewById(R.id.forget_ifshow);
        announceView = (TextView) findViewById(R.id.code_register_announcation);
        zoneView = (TextView) findViewById(R.id.select_zone);
        zoneView.setOnClickListener(this);
        baseLineView = findViewById(R.id.base_line);
        abroadView = (TextView) findViewById(R.id.reset_abroad);
        abroadView.setOnClickListener(this);

        // Only onTextChanged does work: on every edit it tests the whole text and shows or hides
        // the layout. The watcher is kept in a field so the zone toggle can remove and re-add the
        // same instance.
        accountWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int arg2, int arg3) {
                if (AvatarLoader.isPhoneNumber(ForgetPwdActivity.this, s
                        .toString()))
                    ifShowLayout.setVisibility(View.VISIBLE);
                else
                    ifShowLayout.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        accountInput.addTextChangedListener(accountWatcher);
        findViewById(R.id.forget_account_clear).setOnClickListener(this);
        pwdToggleView = (ImageView) findViewById(R.id.forget_pwd_clear);
        pwdToggleView.setOnClickListener(this);
        findViewById(R.id.forget_confirm).setOnClickListener(this);
        verifyGetView = (TextView) findViewById(R.id.forget_verify_get);
        findViewById(R.id.forget_close).setOnClickListener(this);
        verifyGetView.setOnClickListener(this);
    }

    // MODE_TYPE 1: reset with phone verify code, 2: reset by e-mail (no message on success)
    private void resetPassword(final int MODE_TYPE, final String account, final String pwd, String verifyCode, String phonezone) {
        // The zone's "+" becomes "00", so "+86" is sent as "0086", while the empty zone passed by
        // mode 2 stays empty.
        showLoading(true);
        accountApi.resetPassword(account, verifyCode,
                pwd, phonezone.replace("+", "00"), new DataCallback() {
                    @Override
                    public void setData(final Entry t) {
                        showLoading(false);
                        String msg = "";
                        // msg stays empty when the reply is not a UserInfo or the server gives no
                        // description. In that case the generic failure string is shown.
                        if (t instanceof UserInfo) {
                            UserInfo userInfo =
                                    (UserInfo) t;
                            ErrorInfo error = userInfo.getError();
                            if (error.getNo() != 0) {
                                msg = error.getDesc();
                            } else {
                                if (MODE_TYPE == 1)
                                    msg = getString(R.string.modify_success);
                                else if (MODE_TYPE == 2) {
                                    return;
                                }
                            }
                        }
                        if (TextUtils.isEmpty(msg))
                            msg = getString(R.string.msg_find_pwd_failed);
                        showToast(msg);
                    }

                });
    }

    @Override
    public String getPageName() {
        return ForgetPwdActivity.class.getName();
    }

    /**
     * The account must first be non-empty. In zone mode it goes straight to the code and password
     * checks. In default mode it must also pass AvatarLoader.checkAccount, and if that fails
     * nothing more happens. An accepted account that isPhoneNumber rejects opens the confirmation
     * dialog for mode 2. A phone number needs a non-empty code and password.
     */
    protected void submitForm(final String account, final String password, String verifyCode) {
        if (!AvatarLoader.checkNotEmpty(account, accountInput,
                shakeAnimation))
            return;
        if (zoneView.getVisibility() == View.VISIBLE
                || AvatarLoader.checkAccount(this, account))
            if (zoneView.getVisibility() != View.VISIBLE
                    && !AvatarLoader.isPhoneNumber(this, account)) {
                new AlertDialog.Builder(this).setTitle(R.string.find_back_pwd)
                        .setMessage(String.format(getString(R.string.find_back_pwd1), account))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Starts the mode-2 reset with no code and an empty zone. It then
                                // closes this dialog and opens a one-button notice at once,
                                // without waiting for the server reply.
                                resetPassword(2, account, password, null, "");
                                dialog.dismiss();
                                new AlertDialog.Builder(ForgetPwdActivity.this)
                                        .setTitle(R.string.forget_email_text1)
                                        .setMessage(R.string.forget_email_text2)
                                        .setPositiveButton(R.string.sure,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                            }

                        }).show();
            } else if (AvatarLoader.checkNotEmpty(verifyCode, verifyInput,
                    shakeAnimation)
                    && AvatarLoader.checkNotEmpty(password, passwordInput,
                    shakeAnimation))
                resetPassword(1, account, password, verifyCode,
                        zoneView.getVisibility() == View.VISIBLE
                                ? zoneView.getText().toString()
                                : "+86");
    }

    protected void clearEditText(EditText editText) {
        if (editText != null)
            editText.setText("");
    }

    protected void sendVerifyCode(String zoneName) {
        // A tap during the 60-second countdown does nothing. The timer starts before the SMS
        // request is sent.
        if (codeEnabled) {
            codeEnabled = false;
                    /* 定义一个CountDownTimer 第一个参数是总时间 第二个参数是 时间间隔 */
            verifyTimer = new CountDownTimer(60 * 1000, 1000) {

                @Override
                public void onFinish() {
                    verifyGetView
                            .setText(R.string.get_verify_code);
                    codeEnabled = true;
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so with 59,400 ms left the label starts with 59.
                    verifyGetView.setText((millisUntilFinished / 1000) + "s重新获取");
                }
            }.start();
            accountApi.sendSmsCode(
                    zoneName.replace("+", "00"),
                    phoneNumber, 3,
                    new DataCallback() {
                        @Override
                        public void setData(Entry t) {
                            // Only an ErrorInfo reply with a non-zero number is acted on: its
                            // description is toasted and resultHandler shows the announcement
                            // view. The countdown keeps running, and codeEnabled stays false until
                            // it finishes.
                            if (t instanceof ErrorInfo) {
                                ErrorInfo error = (ErrorInfo) t;

                                if (error.getNo() != 0) {
                                    showToast(error.getDesc());
                                    resultHandler.sendEmptyMessage(0);
                                }
                            }
                        }
                    });
        }
    }

    protected void verifyAndLogin(String zoneName, final String account, final String password) {
        showLoading(true);
        accountApi.login(this, zoneName.replace("+", "00"), account, password,
                new DataCallback() {
                    @Override
                    public void setData(final Entry t) {
                        showLoading(false);
                        String msg = "";
                        if (t instanceof UserInfo) {
                            UserInfo userInfo = (UserInfo) t;
                            ErrorInfo error = userInfo.getError();
                            if (error.getNo() == 0
                                    && !TextUtils.isEmpty(userInfo
                                    .getUid())) {
                                userInfo.setPassword(password);
                                userInfo.setLogined(true);
                                userInfo.setPhone(account);
                                UserUtils.saveLoginUser(ForgetPwdActivity.this, userInfo);
                                UserUtils.saveNameAndAvatar(ForgetPwdActivity.this,
                                        userInfo.getUserName(),
                                        userInfo.getAvatar());
                                finish();
                                return;
                            } else {
                                msg = error.getDesc();
                            }
                        }
                        if (TextUtils.isEmpty(msg))
                            msg = getString(R.string.msg_login_fail);
                        showToast(msg);
                    }

                });
    }

    /**
     * Any message makes the announcement text visible. sendVerifyCode posts code 0 here after a
     * failed SMS request.
     */
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            announceView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the zone picker: request code 11111, started from select_zone, with result
        // code 22222. The "num" extra replaces the zone text.
        if (requestCode == 11111 && resultCode == 22222) {
            String num = data.getStringExtra("num");
            zoneView.setText(num);
        }
    }

    @Override
    public void onClick(View v) {
        // All fields are read on every click, even clicks that ignore them. The account text
        // overwrites phoneNumber, replacing the value from the intent extra.
        phoneNumber = accountInput.getText().toString();
        String verifyCode = verifyInput.getText()
                .toString();
        String password = passwordInput.getText()
                .toString();
        if (v.getId() == R.id.forget_close) {
            finish();
        } else if (v.getId() == R.id.forget_account_clear) {
            clearEditText(accountInput);
        } else if (v.getId() == R.id.forget_pwd_clear) {
            // Applies the opposite input type and icon, then flips the flag, so the flag always
            // describes the state just applied.
            if (passwordVisible) {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                pwdToggleView.setImageResource(R.drawable.password_unshow);
            }
            else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                pwdToggleView.setImageResource(R.drawable.password_show);
            }
            passwordVisible = !passwordVisible;
        } else if (v.getId() == R.id.forget_confirm) {
            submitForm(phoneNumber, password, verifyCode);
        } else if (v.getId() == R.id.forget_verify_get) {
            String zoneName = "+86";
            // Shows the toast only when the zone label reads "+86" and the account fails
            // isPhoneNumber. The label's text is compared whether or not it is visible.
            if (TextUtils.equals(zoneName, zoneView.getText())
                    && !AvatarLoader.isPhoneNumber(ForgetPwdActivity.this, phoneNumber)) {
                showToast(R.string.get_account_error);
                return;
            }
            sendVerifyCode(zoneView.getVisibility() == View.VISIBLE
                    ? zoneView.getText().toString()
                    : "+86");
        } else if (v.getId() == R.id.reset_abroad) {
            // The direction is chosen by comparing the label with the reset_abroad string.
            // Entering zone mode removes the watcher and forces the layout visible. Leaving it
            // re-adds the watcher and applies its rule to the current text at once, since adding a
            // watcher alone changes nothing until the next edit.
            if (TextUtils.equals(abroadView.getText(),
                    getResources().getString(R.string.reset_abroad))) {
                abroadView.setText(R.string.reset_normal);
                zoneView.setVisibility(View.VISIBLE);
                baseLineView.setVisibility(View.VISIBLE);
                accountInput.setHint(R.string.phone);
                accountInput.removeTextChangedListener(accountWatcher);
                ifShowLayout.setVisibility(View.VISIBLE);
            } else {
                abroadView.setText(R.string.reset_abroad);
                zoneView.setVisibility(View.GONE);
                baseLineView.setVisibility(View.GONE);
                accountInput.setHint(R.string.mail_address);
                accountInput.addTextChangedListener(accountWatcher);
                if (AvatarLoader.isPhoneNumber(ForgetPwdActivity.this,
                        accountInput.getText().toString()))
                    ifShowLayout.setVisibility(View.VISIBLE);
                else
                    ifShowLayout.setVisibility(View.GONE);
            }

        } else if (v.getId() == R.id.select_zone) {
            Intent intent = new Intent();
            intent.setClass(this, SelectZoneActivity.class);
            // Request code 11111 is matched in onActivityResult.
            startActivityForResult(intent,11111);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);
        // Gives phoneNumber its first value; the first onClick replaces it.
        phoneNumber = getIntent().getStringExtra(
                "phone_number");
        accountApi = UserApiManager.getInstance(this);
        initViews();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the countdown stops onTick and onFinish from updating the label after the
        // screen is destroyed.
        if (verifyTimer != null)
            verifyTimer.cancel();
        super.onDestroy();
    }

}
