package cn.com.ralrinix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.listener.RequestResultCallback;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.DesCipher;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.request.ApiConfig;
import cn.com.ralrinix.util.AppConfig;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Login with account (phone number or e-mail) and password. On success the user is stored as the
 * logged-in user and the screen closes with RESULT_OK.
 */
public class LoginActivity extends SlateBaseActivity implements View.OnClickListener {
    /** Key of the login request's DES envelope, as in request/LoginRequest.2 (a placeholder). */
    private static final String LOGIN_DES_KEY = "YOUR_KEY";
    private static final String PHONE_ZONE = "0086";

    private EditText accountEdit;
    private EditText passwordEdit;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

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
        accountEdit = (EditText) findViewById(R.id.login_account);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_back).setOnClickListener(this);
        findViewById(R.id.login_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_back) {
            finish();
        } else if (v.getId() == R.id.login_submit) {
            String account = accountEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString();
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                showToast(R.string.login_input_empty);
                return;
            }
            login(account, password);
        }
    }

    private void login(String account, String password) {
        final LoginRequest request = new LoginRequest();
        try {
            JSONObject json = new JSONObject();
            json.put("username", account);
            json.put("password", password);
            json.put("phonezone", PHONE_ZONE);
            json.put("appid", AppConfig.getAppId() + "");
            request.body = "data=" + URLEncoder.encode(DesCipher.encrypt(LOGIN_DES_KEY, json.toString()), "UTF-8");
        } catch (Exception e) {
            showToast(R.string.login_failed);
            return;
        }
        showLoading(true);
        request.asyncRequest(this, DataFetchMode.FetchMode.USE_HTTP_ONLY, new RequestResultCallback() {
            @Override
            public void onResult(final boolean ok, boolean fromHttp) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoginResult(ok ? request.user : null);
                    }
                });
            }
        });
    }

    private void onLoginResult(UserInfo user) {
        if (isFinishing()) {
            return;
        }
        showLoading(false);
        if (user == null) {
            showToast(R.string.login_failed);
            return;
        }
        if (user.getError().getNo() != 0 || TextUtils.isEmpty(user.getUid())) {
            String desc = user.getError().getDesc();
            if (TextUtils.isEmpty(desc)) {
                showToast(R.string.login_failed);
            } else {
                showToast(desc);
            }
            return;
        }
        user.setLogined(true);
        UserUtils.saveLoginUser(this, user);
        showToast(R.string.login_success);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Posts the DES envelope as the form field data; the reply is the user:
     * {error:{no, desc}, uid, token, username, nickname, avatar}.
     */
    private static class LoginRequest extends DataFetchMode {
        String body;
        UserInfo user;

        @Override
        protected String getUrl() {
            return ApiConfig.getLoginUrl();
        }

        @Override
        protected String getRawBody() {
            return body;
        }

        @Override
        protected void parseResponse(JSONObject json) {
            UserInfo info = new UserInfo();
            JSONObject error = json.optJSONObject("error");
            if (error != null) {
                ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.setNo(error.optInt("no"));
                errorInfo.setDesc(error.optString("desc"));
                info.setError(errorInfo);
            }
            info.setUid(json.optString("uid"));
            info.setToken(json.optString("token"));
            info.setUserName(json.optString("username"));
            info.setNickName(json.optString("nickname"));
            info.setAvatar(json.optString("avatar"));
            user = info;
        }
    }
}
