/*
 * Runs the sign-up screen: a form takes an account (phone number or e-mail), a nickname, a
 * password and, for phones, an SMS verify code, and an agreement checkbox must be ticked before
 * anything is sent. Every tap goes through onClick, which validates the fields and then calls
 * requestVerifyCode or submitRegistration. Both of those hand the zone, with "+" turned into "00",
 * to the UserApiManager created in onCreate. A toggle switches between normal mode, where a text
 * watcher shows the code row only for phone-like input, and abroad mode, where a zone picked in
 * SelectZoneActivity is shown and the code row stays visible. On success the user is saved, the
 * web bridge is notified, payment data is refreshed and navigation continues as after a login.
 */
package cn.com.ralrinix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.pay.manager.PayManager;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.obrafen.util.TextSpanUtils;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.webridge.WBWebridge;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.listener.DataCallback;
import cn.com.ralrinix.request.UserApiManager;
import cn.com.ralrinix.util.AvatarLoader;
import cn.com.ralrinix.util.Navigator;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends SlateBaseActivity implements
        View.OnClickListener {
    private EditText accountInput, nicknameInput, passwordInput, verifyCodeInput;
    private CheckBox loginCheckBox;
    private UserApiManager accountManager;
    private TextView verifyGetView, selectZoneView, announcementView,abroadView;
    private View baseLine;
    /**
     * Cleared while the 60-second resend countdown runs and set again in its onFinish, so
     * requestVerifyCode ignores taps during that time.
     */
    private boolean canSendCode = true;
    /**
     * Tracks whether the password is shown as plain text; the toggle in onClick swaps the input
     * type first and then flips this flag.
     */
    private boolean passwordVisible = false;
    /**
     * Kept in a field so onDestroy can cancel a countdown that is still running.
     */
    private CountDownTimer verifyTimer;
    private ImageView pwdClearView;

    private Animation shakeAnimation;
    private LinearLayout ifShowLayout;
    /**
     * Held in a field so abroad mode can remove this watcher and normal mode can add the same
     * instance back.
     */
    private TextWatcher phoneWatcher;

    /**
     * Opens the user agreement page when its part of the agreement text is tapped; the empty
     * updateDrawState leaves that text without the default link colour and underline.
     */
    private class UserAgreementSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            LinkRouter.openLink(RegisterActivity.this, UrlBuilder.getUserAgreementUrl(), false, "");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }

    /**
     * Works like UserAgreementSpan but opens the privacy policy page.
     */
    private class PrivacyPolicySpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            LinkRouter.openLink(RegisterActivity.this, UrlBuilder.getPrivacyPolicyUrl(), false, "");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }

    /**
     * Lets a tap on the agreement text toggle the checkbox, so the label acts as part of the
     * checkbox.
     */
    private class AgreeCheckBoxSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            loginCheckBox.setChecked(!loginCheckBox.isChecked());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }

    /**
     * Looks up and wires the views of activity_register, so it must run after setContentView. The
     * activity is the click listener for every button, so a new clickable view also needs its own
     * branch in onClick.
     */
    private void initViews(){
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        findViewById(R.id.register_close).setOnClickListener(this);
        findViewById(R.id.register_login).setOnClickListener(this);
        announcementView = (TextView) findViewById(R.id.register_announcation1);
        abroadView = (TextView) findViewById(R.id.register_abroad);
        selectZoneView = (TextView) findViewById(R.id.select_zone);
        baseLine = findViewById(R.id.base_line);
        abroadView.setOnClickListener(this);
        selectZoneView.setOnClickListener(this);
        setAgreementText(announcementView);
        announcementView.setOnClickListener(this);
        accountInput = (EditText) findViewById(R.id.register_account);
        loginCheckBox = (CheckBox) findViewById(R.id.login_checkbox);
        ifShowLayout = (LinearLayout) findViewById(R.id.register_ifshow);
        // Runs on every edit of the account field: when AvatarLoader judges the text a phone
        // number the verify-code row is shown, and otherwise it is hidden, for example while an
        // e-mail address is being typed.
        phoneWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (AvatarLoader.isPhoneNumber(RegisterActivity.this, s.toString())) {
                    ifShowLayout.setVisibility(View.VISIBLE);
                } else {
                    ifShowLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        accountInput.addTextChangedListener(phoneWatcher);
        nicknameInput = (EditText) findViewById(R.id.register_nickname);
        passwordInput = (EditText) findViewById(R.id.register_password);
        pwdClearView = (ImageView) findViewById(R.id.register_pwd_clear);
        verifyCodeInput = (EditText) findViewById(R.id.register_verify);
        verifyGetView = (TextView) findViewById(R.id.register_verify_get);
        verifyGetView.setOnClickListener(this);

        findViewById(R.id.register_account_clear).setOnClickListener(this);
        findViewById(R.id.register_nickname_clear).setOnClickListener(this);
        pwdClearView.setOnClickListener(this);

        findViewById(R.id.register).setOnClickListener(this);
    }

    /**
     * Builds a payload shaped like {"loginStatus":true,"user":{"userId":...,"userToken":...}} and
     * passes its text to the web-bridge listener held in CommonApplication, if one is set.
     */
    private void notifyLoginStatus(UserInfo userInfo) {
        JSONObject o = new JSONObject();
        try {
            o.put("loginStatus", true);
            JSONObject userObj = new JSONObject();
            userObj.put("userId", userInfo.getUid());
            userObj.put("userToken", userInfo.getToken());
            o.put("user", userObj);
        } catch (JSONException e) {

        }
        // Reached even when building the JSON threw; the listener then gets only the fields added
        // before the error.
        WBWebridge.AsynExecuteCommandListener listener = CommonApplication.loginStatusListener;
        if (listener != null) {
            listener.onCallBack(o.toString());
        }
    }


    /**
     * Joins the three clickable spans into the agreement text. LinkMovementMethod is what lets the
     * spans receive taps, and the fully transparent highlight colour hides the flash shown on a
     * tap.
     */
    private void setAgreementText(TextView tv) {
        SpannableStringBuilder s = TextSpanUtils.combineSpans(new UserAgreementSpan(),
                new PrivacyPolicySpan(), new AgreeCheckBoxSpan());
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(s);
        tv.setHighlightColor(Color.parseColor("#00ffffff"));
    }

    @Override
    public String getPageName() {
        return RegisterActivity.class.getName();
    }

    /**
     * Sets the global loginStatusChanged flag and notifies the web bridge before navigating. The
     * PayManager request runs asynchronously and saves the returned data only when it succeeds.
     * The password stored on the user is forwarded to Navigator.onLoginSuccess.
     */
    protected void onRegisterSuccess(UserInfo user) {
        showToast(R.string.msg_register_success);
        SlateApplication.loginStatusChanged = true;
        notifyLoginStatus(user);
        PayManager payManager = PayManager.getInstance(RegisterActivity.this);
        payManager.requestData(new ResponseCallback() {
            @Override
            public void onResult(boolean isSuccess, String data, boolean fromHttp) {
                if (isSuccess) {
                    PayManager.saveData(data);
                }
            }
        });
        Navigator.onLoginSuccess(this, 1, null,
                user.getPassword(), 1);
    }

    /**
     * Locks the button and starts a 60-second countdown that ticks once per second, then asks the
     * server for an SMS code. The label shows the whole seconds left; for example, 45,000 ms
     * remaining shows "45s" followed by the resend text. A reply that is an ErrorInfo with a
     * nonzero number is shown as a toast, and any other reply shows nothing.
     */
    protected void requestVerifyCode(String zone, String phone) {
        if (canSendCode) {
            canSendCode = false;
            verifyTimer = new CountDownTimer(60000, 1000) {

                @Override
                public void onFinish() {
                    verifyGetView.setText(R.string.get_verify_code);
                    canSendCode = true;
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    verifyGetView.setText((millisUntilFinished / 1000) + "s重新获取");
                }
            }.start();
                // the zone code is sent with a "00" prefix instead of "+"
                accountManager.sendSmsCode(zone.replace("+", "00"), phone,
                        1, new DataCallback() {

                            @Override
                            public void setData(Entry entry) {
                                if (entry instanceof ErrorInfo) {
                                    ErrorInfo errorInfo = (ErrorInfo) entry;
                                    if (errorInfo.getNo() != 0) {
                                        showToast(errorInfo.getDesc());
                                    }
                                }
                            }
                        });
        }
    }

    /**
     * Sends the registration and handles the reply in the callback, which hides the loading
     * indicator first. A UserInfo whose error number is 0 gets the account, password and logged-in
     * flag, is stored through UserUtils and is passed to onRegisterSuccess. For example, a phone
     * sign-up with zone "+86" is sent as "0086", while the e-mail path passes an empty zone and a
     * null phone and code.
     */
    protected void submitRegistration(String zone, final String account, String nickname,
                                      final String password, String phone, final String code) {
        showLoading(true);
        accountManager.register(zone.replace("+", "00"), account, password, code, phone,
                nickname, new DataCallback() {
                    @Override
                    public void setData(Entry entry) {
                        showLoading(false);
                        String errMsg = "";
                        if (entry instanceof UserInfo) {
                            UserInfo user = (UserInfo) entry;
                            ErrorInfo errorInfo = user.getError();
                            if (errorInfo.getNo() == 0) {
                                // a verify code means the account is a phone number, otherwise an e-mail
                                if (code != null && code.length() > 0) {
                                    user.setPhone(account);
                                } else {
                                    user.setEmail(account);
                                }
                                // Stored on the user because onRegisterSuccess forwards it to
                                // Navigator.
                                user.setPassword(password);
                                user.setLogined(true);
                                UserUtils.saveLoginUser(RegisterActivity.this,
                                        user);
                                onRegisterSuccess(user);
                                String alert = user.getAlert();
                                if (!TextUtils.isEmpty(alert)) {
                                    showToast(alert);
                                }
                                // Returns so that the failure toast below is skipped.
                                return;
                            } else {
                                errMsg = errorInfo.getDesc();
                            }
                        }
                        // A reply that is not a UserInfo, or an error with an empty description,
                        // falls back to the generic failure message.
                        showToast(TextUtils.isEmpty(errMsg) ? getString(R.string.msg_register_failed)
                                : errMsg);
                    }
                });
    }

    /**
     * 11111 and 22222 match the request code used here to start SelectZoneActivity and the result
     * code that activity sets when a zone is tapped. The "num" extra holds a zone number such as
     * "+86".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11111 && resultCode == 22222) {
            selectZoneView.setText(data.getStringExtra("num"));
        }
    }

    @Override
    public void onClick(View v) {
        // All fields are read up front for every click; a null verifyCodeInput gives an empty
        // code.
        String account = accountInput.getText().toString();
        String nickname = nicknameInput.getText().toString();
        String password = passwordInput.getText().toString();
        String vcode = verifyCodeInput != null ? verifyCodeInput.getText().toString() : "";
        if (v.getId() == R.id.register_close) {
            finish();
        } else if (v.getId() == R.id.register) {
            // Nothing else is checked until the agreement box is ticked.
            if (!loginCheckBox.isChecked()) {
                showToast("请阅读并勾选协议");
                return;
            }
            // While the zone picker is visible (abroad mode) the account format check is skipped.
            // The nickname and password must both be non-empty, and checkNotEmpty gets the shake
            // animation to use on an empty field.
            if ((selectZoneView.getVisibility() == View.VISIBLE
                    || AvatarLoader.checkAccount(this, account))
                    && AvatarLoader.checkNotEmpty(nickname, nicknameInput, shakeAnimation)
                    && AvatarLoader.checkNotEmpty(password, passwordInput, shakeAnimation)) {
                // Accepts 4 to 16 characters: lengths 3 and 17 are rejected, while 4 and 16 pass.
                if (password.length() <= 3 || password.length() >= 17) {
                    showToast(R.string.password_length_error);
                    return;
                }
                // A phone sign-up needs a verify code and uses the picked zone in abroad mode or
                // "+86" otherwise, with the account also sent as the phone. Any other account
                // registers as an e-mail with no zone, phone or code.
                if(selectZoneView.getVisibility() == View.VISIBLE
                        || AvatarLoader.isPhoneNumber(this, account)) {
                    if (AvatarLoader.checkNotEmpty(vcode, verifyCodeInput, shakeAnimation)) {
                        submitRegistration(selectZoneView.getVisibility() == View.VISIBLE
                                        ? selectZoneView.getText().toString() : "+86",
                                account, nickname, password, account,
                                vcode);
                    }
                }else {
                    submitRegistration("", account, nickname, password,
                            null, null);
                }
            }
        } else if (v.getId() == R.id.register_verify_get) {
            // A code is requested for a visible zone other than "+86", or for an account that
            // AvatarLoader accepts as a phone number. A visible "+86" zone with non-phone input
            // gets the account error toast.
            if ((!TextUtils.equals("+86", selectZoneView.getText())
                    && selectZoneView.getVisibility() == View.VISIBLE)
                    || AvatarLoader.isPhoneNumber(this, account)) {
                requestVerifyCode(selectZoneView.getVisibility() == View.VISIBLE
                        ? selectZoneView.getText().toString() : "+86", account);
            } else {
                showToast(R.string.get_account_error);
            }

        } else if (v.getId() == R.id.register_account_clear) {
            accountInput.setText("");
        } else if (v.getId() == R.id.register_nickname_clear) {
            nicknameInput.setText("");
        } else if (v.getId() == R.id.register_pwd_clear) {
            // Switches between the masked and the visible password input types, together with the
            // matching icon, before flipping the flag.
            if (passwordVisible) {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                pwdClearView.setImageResource(R.drawable.password_unshow);
            } else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                pwdClearView.setImageResource(R.drawable.password_show);
            }
            passwordVisible = !passwordVisible;
        } else if (v.getId() == R.id.register_login) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else if (v.getId() == R.id.register_abroad) {
            // The current mode is read from the button label: while it shows the abroad text, a
            // press enters abroad mode and the label changes to the normal-register text.
            if (TextUtils.equals(abroadView.getText(), getResources().getString(R.string.register_abroad))) {
                abroadView.setText(R.string.normal_register);
                selectZoneView.setVisibility(View.VISIBLE);
                baseLine.setVisibility(View.VISIBLE);
                accountInput.setHint(R.string.phone);
                // With the watcher removed, the verify row stays visible whatever is typed.
                accountInput.removeTextChangedListener(phoneWatcher);
                ifShowLayout.setVisibility(View.VISIBLE);
            } else {
                abroadView.setText(R.string.register_abroad);
                selectZoneView.setVisibility(View.GONE);
                baseLine.setVisibility(View.GONE);
                accountInput.setHint(R.string.mail_address);
                // The watcher reacts only to later edits, so visibility is recomputed here for
                // text already in the field.
                accountInput.addTextChangedListener(phoneWatcher);
                if (AvatarLoader.isPhoneNumber(this,accountInput.getText().toString())){
                    ifShowLayout.setVisibility(View.VISIBLE);
                }else{
                    ifShowLayout.setVisibility(View.GONE);
                }
            }
        } else if (v.getId() == R.id.select_zone) {
            startActivityForResult(new Intent(this,
                    SelectZoneActivity.class), 11111);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        accountManager = UserApiManager.getInstance(this);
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
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from writing to the label after the screen is
        // destroyed.
        if (verifyTimer != null) {
            verifyTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
