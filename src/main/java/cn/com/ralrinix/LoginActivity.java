/*
 * Signs a user in either by account and password or by phone and SMS code, then records the
 * session. Both submit paths send a request through UserApiManager and route the reply into
 * onLoginResult. onLoginResult rejects anything but a UserInfo with error number 0 and a non-empty
 * uid. On success it stores the user, tells a waiting web page, refreshes the payment data and
 * hands off to Navigator. showMode decides which inputs are visible and which path the submit
 * button takes, and a 60-second timer held in fields throttles the code button until onFinish or
 * onDestroy.
 */
package cn.com.ralrinix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import cn.com.drararel.SlateApplication;
import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.pay.manager.PayManager;
import cn.com.obrafen.webridge.WBWebridge;
import cn.com.ralrinix.request.UserApiManager;
import cn.com.ralrinix.util.AvatarLoader;
import cn.com.ralrinix.util.Navigator;
import cn.com.ralrinix.widget.LoginPopup;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Login with account (phone number or e-mail) and password, whose request body is DES-encrypted
 * (request/LoginRequest), or with a phone number and an SMS code. It also leads to registration,
 * the forgotten password, third-party login (LoginPopup) and the operator one-tap login
 * (VerifyActivity, which comes back here with extra_skip_onekey_flow when it cannot log in). On
 * success the user is stored, the membership state is taken from the server, and the screen
 * closes with RESULT_OK.
 */
public class LoginActivity extends SlateBaseActivity implements View.OnClickListener {
    /** Extra: do not offer the one-tap login (it has just failed). */
    public static final String EXTRA_SKIP_ONEKEY = "extra_skip_onekey_flow";
    /**
     * Zone sent with every phone-based request: password login, code request and SMS login.
     */
    private static final String PHONE_ZONE = "0086";

    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView codeButton;
    private TextView modeSwitch;
    private View passwordLayout;
    private View smsLayout;
    /**
     * True when the SMS layout is shown; read by the submit click to pick the login path.
     */
    private boolean smsMode;
    /**
     * Cleared when a code is requested and set again only by the timer's onFinish, so taps during
     * the countdown do nothing.
     */
    private boolean canSendCode = true;
    private CountDownTimer codeTimer;
    private UserApiManager userApi;

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getPageName() {
        return LoginActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Screens that complete a sign-in elsewhere (registration) close this one through the stack.
        SlateApplication.activityStack.put(getPageName(), this);
        userApi = UserApiManager.getInstance(this);
        accountEdit = (EditText) findViewById(R.id.login_account);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        phoneEdit = (EditText) findViewById(R.id.login_phonenumber);
        codeEdit = (EditText) findViewById(R.id.login_code);
        codeButton = (TextView) findViewById(R.id.login_verify_get);
        modeSwitch = (TextView) findViewById(R.id.login_mode_switch);
        passwordLayout = findViewById(R.id.login_password_layout);
        smsLayout = findViewById(R.id.login_sms_layout);
        for (int id : new int[]{R.id.login_back, R.id.login_submit, R.id.login_verify_get,
                R.id.login_mode_switch, R.id.login_register, R.id.login_forget, R.id.login_third_party,
                R.id.login_onekey}) {
            findViewById(id).setOnClickListener(this);
        }
        // After a failed one-tap attempt, its button is hidden so the user is not sent back into
        // it.
        if (getIntent().getBooleanExtra(EXTRA_SKIP_ONEKEY, false)) {
            findViewById(R.id.login_onekey).setVisibility(View.GONE);
        }
        // Prefills the account with the last user name stored by UserUtils.
        accountEdit.setText(UserUtils.getLastUserName(this));
        // Always opens in password mode.
        showMode(false);
    }

    @Override
    protected void onDestroy() {
        // Removes the stack entry only if it still points at this instance, so a newer
        // LoginActivity registered under the same name is not dropped.
        if (SlateApplication.activityStack.get(getPageName()) == this) {
            SlateApplication.activityStack.remove(getPageName());
        }
        // Stops the countdown so onTick and onFinish do not write to the views of a destroyed
        // screen.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        super.onDestroy();
    }

    private void showMode(boolean sms) {
        smsMode = sms;
        passwordLayout.setVisibility(sms ? View.GONE : View.VISIBLE);
        smsLayout.setVisibility(sms ? View.VISIBLE : View.GONE);
        modeSwitch.setText(sms ? R.string.login_by_password : R.string.login_by_sms);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_back) {
            finish();
        } else if (id == R.id.login_submit) {
            if (smsMode) {
                loginBySms(phoneEdit.getText().toString().trim(), codeEdit.getText().toString().trim());
            } else {
                // The account is trimmed but the password is passed as typed, spaces included.
                loginByPassword(accountEdit.getText().toString().trim(), passwordEdit.getText().toString());
            }
        } else if (id == R.id.login_mode_switch) {
            showMode(!smsMode);
        } else if (id == R.id.login_verify_get) {
            sendCode(phoneEdit.getText().toString().trim());
        } else if (id == R.id.login_register) {
            startActivity(new Intent(this, RegisterActivity.class));
        } else if (id == R.id.login_forget) {
            startActivity(new Intent(this, ForgetPwdActivity.class));
        } else if (id == R.id.login_third_party) {
            new LoginPopup(this);
        } else if (id == R.id.login_onekey) {
            // This screen closes once the one-tap screen opens. If the one-tap login fails, that
            // screen has to start a new LoginActivity.
            startActivity(new Intent(this, VerifyActivity.class));
            finish();
        }
    }

    private void loginByPassword(String account, final String password) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            showToast(R.string.login_input_empty);
            return;
        }
        showLoading(true);
        userApi.login(this, PHONE_ZONE, account, password, new DataCallback() {
            @Override
            public void setData(Entry entry) {
                // The password is forwarded so a successful login can store it with the user.
                onLoginResult(entry, password);
            }
        });
    }

    /** Asks the server to send a login code to phone. */
    private void sendCode(String phone) {
        // The number is checked before the throttle, so an invalid number shows an error even
        // during a countdown.
        if (!AvatarLoader.isPhoneNumber(this, phone)) {
            showToast(R.string.get_account_error);
            return;
        }
        if (!canSendCode) {
            return;
        }
        canSendCode = false;
        // The timer starts before the request is sent, so even a failed request locks the button
        // for the full 60 seconds.
        codeTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left: 59999 ms remaining gives 59.
                codeButton.setText((millisUntilFinished / 1000) + "s重新获取");
            }

            @Override
            public void onFinish() {
                codeButton.setText(R.string.get_verify_code);
                canSendCode = true;
            }
        }.start();
        userApi.smsLogin(PHONE_ZONE, phone, new DataCallback() {
            @Override
            public void setData(Entry entry) {
                // An ErrorInfo with number 0 shows nothing; a non-zero number shows the server's
                // text, and any other reply shows the generic error.
                if (entry instanceof ErrorInfo && ((ErrorInfo) entry).getNo() != 0) {
                    showToast(((ErrorInfo) entry).getDesc());
                } else if (!(entry instanceof ErrorInfo)) {
                    showToast(R.string.msg_has_error);
                }
            }
        });
    }

    private void loginBySms(String phone, String code) {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            showToast(R.string.login_input_empty);
            return;
        }
        UserInfo source = new UserInfo();
        source.setPhone(phone);
        showLoading(true);
        // Login type 5: the phone number with the code it received.
        userApi.uploadAvatar(PHONE_ZONE, source, "", code, 5, new DataCallback() {
            @Override
            public void setData(Entry entry) {
                onLoginResult(entry, null);
            }
        });
    }

    private void onLoginResult(Entry entry, String password) {
        // A reply that arrives after the screen began closing is ignored, and the loading
        // indicator is left as it is.
        if (isFinishing()) {
            return;
        }
        showLoading(false);
        UserInfo user = entry instanceof UserInfo ? (UserInfo) entry : null;
        ErrorInfo error = user == null ? null : user.getError();
        // Failure covers a non-UserInfo reply, a missing error object, a non-zero error number,
        // and an accepted reply without a uid.
        if (error == null || error.getNo() != 0 || TextUtils.isEmpty(user.getUid())) {
            String desc = error == null ? "" : error.getDesc();
            if (TextUtils.isEmpty(desc)) {
                showToast(R.string.login_failed);
            } else {
                showToast(desc);
            }
            return;
        }
        user.setLogined(true);
        // Only the password path stores a password; the SMS path passes null and leaves it unset.
        if (password != null) {
            user.setPassword(password);
        }
        UserUtils.saveLoginUser(this, user);
        // Flags the application that the login state changed.
        SlateApplication.loginStatusChanged = true;
        showToast(R.string.login_success);
        notifyWebLogin(user);
        // Fetches the payment data and saves the body only when the request succeeds; a failure is
        // silent.
        PayManager.getInstance(this).requestData(new ResponseCallback() {
            @Override
            public void onResult(boolean ok, String body, boolean fromHttp) {
                if (ok) {
                    PayManager.saveData(body);
                }
            }
        });
        // The same password value, or null for SMS, goes to the navigator's post-login step.
        Navigator.onLoginSuccess(this, 1, null, password, 0);
    }

    /** Tells a web page waiting for the sign-in: {loginStatus, user:{userId, userToken}}. */
    private void notifyWebLogin(UserInfo user) {
        // Does nothing unless a web page has registered the listener in CommonApplication.
        WBWebridge.AsynExecuteCommandListener listener = CommonApplication.loginStatusListener;
        if (listener == null) {
            return;
        }
        JSONObject output = new JSONObject();
        try {
            output.put("loginStatus", true);
            JSONObject userJson = new JSONObject();
            userJson.put("userId", user.getUid());
            userJson.put("userToken", user.getToken());
            output.put("user", userJson);
        } catch (JSONException e) {
            // the fields put so far are sent
        }
        // For example, user 12 with token t gives
        // {"loginStatus":true,"user":{"userId":"12","userToken":"t"}}.
        listener.onCallBack(output.toString());
    }

    /** Weibo login: the Weibo SDK is not part of this app. */
    public void loginWeibo() {
        showToast(R.string.login_weibo_unavailable);
    }

    /** WeChat login, on the WeChat login page. */
    public void loginWeixin() {
        // Request code 3 is matched in onActivityResult.
        startActivityForResult(new Intent(this, NewOpenLoginActivity.class), 3);
    }

    /** QQ login through the QQ SDK; a refusal is shown. */
    public void loginQq() {
        // The QQ app id comes from the application settings.
        Tencent tencent = Tencent.createInstance(SlateApplication.settings.getQqAppId(), getApplicationContext());
        tencent.login(this, "get_simple_userinfo", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // the QQ account would be bound here through the third-party login (type 2)
            }

            @Override
            public void onError(UiError error) {
                // Appends the SDK's message to the failure text when an error object is given.
                showToast(getString(R.string.login_qq_failed) + (error == null ? "" : error.errorMessage));
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onWarning(int code) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the WeChat login page with a signed-in user.
        if (requestCode == 3 && resultCode == RESULT_OK && UserUtils.getLoginUser(this) != null) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
