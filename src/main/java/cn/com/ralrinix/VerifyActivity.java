/*
 * Runs a one-key login screen. onCreate measures the shorter screen side and starts the flow once:
 * a full-screen loading dialog is shown, JVerificationManager's initialisation is awaited, and
 * then the login UI is requested. The result callback either exchanges the returned token through
 * UserApiManager, closes the screen, or hands off to LoginActivity. A successful exchange saves
 * the user, informs the web bridge listener and fetches payment data, and only then finishes. Each
 * resume also closes the screen about a second later if a logged-in user is already stored.
 */
package cn.com.ralrinix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.pay.manager.PayManager;
import cn.com.obrafen.push.JVerificationManager;
import cn.com.obrafen.webridge.WBWebridge;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.listener.DataCallback;
import cn.com.ralrinix.request.UserApiManager;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "VerifyActivity";
    private static final long TIMEOUT_MS = 6000L;
    private static final long INTERVAL_MS = 200L;

    private Boolean loginFlag = null;
    private int screenMinSize;
    private boolean oneKeyStarted = false;
    private AlertDialog loadingDialog;
    private UserApiManager userService;

    private void noop() {}

    private void startOneKeyFlow() {
        // The flag makes the flow start at most once per activity instance, and it is never reset.
        if (oneKeyStarted) {
            return;
        }
        oneKeyStarted = true;
        showLoadingDialog();
        // The runnable checks isFinishing because it may run after this screen has already been
        // closed, and it requests the non-custom login UI.
        JVerificationManager.getInstance(this).waitForInitThen(TIMEOUT_MS, INTERVAL_MS, new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                if (!VerifyActivity.this.isFinishing()) {
                    VerifyActivity.this.requestLogin(false);
                }
            }
        });
    }

    private void fallbackToLogin(int code, String loginMessage) {
        dismissLoadingDialog();
        // Passes the boolean extra "extra_skip_onekey_flow" to LoginActivity, then finishes so
        // this screen is not left beneath it.
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.putExtra("extra_skip_onekey_flow", true);
        startActivity(loginIntent);
        finish();
    }

    private void onLoginSuccess(UserInfo userInfo) {
        // The user is saved before the web bridge is notified and payment is synced; this method
        // does not finish the activity, because syncPayment's callback does.
        UserUtils.saveLoginUser(this, userInfo);
        Toast.makeText(this, R.string.msg_login_success, Toast.LENGTH_SHORT).show();
        notifyWebLogin(userInfo);
        syncPayment(userInfo);
    }

    private void loginWithToken(String loginToken) {
        try {
            UserInfo source = new UserInfo();
            // Sends the one-key token through UserApiManager.uploadAvatar with fixed arguments and
            // an empty UserInfo, and the callback decides the outcome from the returned entry.
            userService.uploadAvatar("0086", source, "", loginToken, 9, new DataCallback() {
                @Override
                public void setData(Entry entry) {
                    if (entry instanceof UserInfo) {
                        UserInfo userInfo = (UserInfo) entry;
                        ErrorInfo error = userInfo.getError();
                        // Only an error object whose number is 0 counts as success. That path
                        // returns before finish() because syncPayment closes the screen later, and
                        // a null error gets the generic failure toast.
                        if (error != null && error.getNo() == 0) {
                            VerifyActivity.this.onLoginSuccess(userInfo);
                            return;
                        } else {
                            String message = error == null ? VerifyActivity.this.getString(R.string.msg_login_fail) : error.getDesc();
                            Toast.makeText(VerifyActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(VerifyActivity.this, R.string.msg_login_fail, Toast.LENGTH_SHORT).show();
                    }
                    VerifyActivity.this.finish();
                }
            });
        } catch (Throwable th) {
            // Covers failures thrown before the callback runs; the screen still closes so the user
            // is not left on the loading page.
            Log.e(TAG, "doOneKeyOpenLogin failed: " + th.getMessage());
            Toast.makeText(this, R.string.msg_login_fail, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private int dp2px(Context context, float dp) {
        try {
            // Rounds to the nearest pixel: density 2.75 and 10 dp give 27.5 + 0.5 = 28.0, cast to
            // 28. If the resource lookup throws, the dp value is returned unscaled.
            return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5f);
        } catch (Exception e) {
            return (int) dp;
        }
    }

    private void syncPayment(final UserInfo userInfo) {
        PayManager payManager = PayManager.getInstance(this);
        payManager.requestData(new ResponseCallback() {
            @Override
            public void onResult(boolean success, String data, boolean fromHttp) {
                // The checked flag is set whether or not the request succeeded, data is stored
                // only on success, and the activity finishes in both cases, ending the login
                // success path.
                SlateApplication.payInfoChecked = true;
                if (success) {
                    PayManager.saveData(data);
                }
                VerifyActivity.this.finish();
            }
        });
    }

    private void requestToken() {
        JVerificationManager.getInstance(this).getToken(
                (code, content, operator, operatorReturn) -> onTokenResult(code, content, operator, operatorReturn));
    }

    private void onTokenResult(int code, String token, String operator, JSONObject result) {
        String msg = "getToken result:" + code + ",content:" + token + ",operator:" + operator + ",operatorReturn:" + result;
        Log.e(TAG, "getToken result:" + code + ",operator:" + operator + ",operatorReturn:" + result);
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void onAuthResult(final int code, final String message, String operator, JSONObject result) {
        // 成功时 message 为登录 token，不写入日志
        Log.d(TAG, "[" + code + "]message=" + (code == 6000 ? "***" : message) + ", operator=" + operator + ", operatorReturn=" + result);
        // Results are handled inside runOnUiThread so that dialog, toast and activity calls run on
        // the main thread, whichever thread delivers the callback.
        runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                VerifyActivity.this.dismissLoadingDialog();
                // There are three outcomes: 6000 passes message as the token to loginWithToken,
                // 6002 just closes the screen, and every other code opens LoginActivity through
                // fallbackToLogin.
                if (code == 6000) {
                    Log.e(VerifyActivity.TAG, "onResult: loginSuccess");
                    VerifyActivity.this.loginWithToken(message);
                } else if (code == 6002) {
                    Log.e(VerifyActivity.TAG, "onResult: loginError");
                    VerifyActivity.this.finish();
                } else {
                    Log.e(VerifyActivity.TAG, "onResult: loginError");
                    VerifyActivity.this.fallbackToLogin(code, message);
                }
            }
        });
    }

    private void requestLogin(boolean isCustomDialog) {
        // When the manager reports that verification is unavailable, the login UI is skipped and
        // the ordinary login page opens directly.
        if (!JVerificationManager.getInstance(this).isVerifyEnable()) {
            dismissLoadingDialog();
            fallbackToLogin(2016, "当前网络环境不支持认证");
            return;
        }
        // showLoadingDialog dismisses any earlier dialog first, so calling it again after
        // startOneKeyFlow leaves only one on screen.
        showLoadingDialog();
        JVerificationManager.getInstance(this).setupLoginUi(this, isCustomDialog, screenMinSize);
        // Auth results go to onAuthResult; events from the second callback are only logged.
        JVerificationManager.getInstance(this).loginWithEvents(true,
                (code, message, operator, operatorReturn) -> onAuthResult(code, message, operator, operatorReturn),
                (cmd, msg) -> Log.d(TAG, "[onEvent]. [" + cmd + "]message=" + msg));
    }

    private void notifyWebLogin(UserInfo userInfo) {
        // Builds {"loginStatus":true,"user":{"userId":uid,"userToken":token}} and passes it as a
        // string to CommonApplication.loginStatusListener; without a listener nothing is sent.
        JSONObject output = new JSONObject();
        try {
            output.put("loginStatus", true);
            JSONObject user = new JSONObject();
            user.put("userId", userInfo.getUid());
            user.put("userToken", userInfo.getToken());
            output.put("user", user);
        } catch (JSONException e) {
        }
        WBWebridge.AsynExecuteCommandListener listener = CommonApplication.loginStatusListener;
        if (listener != null) {
            listener.onCallBack(output.toString());
        }
    }

    private int px2dp(Context context, int pxValue) {
        // Uses the same rounding as dp2px in reverse: 45 px at density 3.0 gives 15 + 0.5 = 15.5,
        // cast to 15.
        return (int) ((pxValue / context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
    }

    public void showLoadingDialog() {
        // The earlier dialog is dismissed before its reference is replaced, so at most one loading
        // dialog from this method is visible.
        dismissLoadingDialog();
        loadingDialog = new AlertDialog.Builder(this).create();
        loadingDialog.setCancelable(false);
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override // android.content.DialogInterface.OnKeyListener
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes these two key codes, so they cannot close the dialog or
                // pass through it; other keys get default handling.
                return keyCode == 84 || keyCode == 4;
            }
        });
        loadingDialog.show();
        // Content and window settings are applied after show(), once the dialog's window has been
        // created.
        loadingDialog.setContentView(R.layout.one_key_login_loading_dialog);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        loadingDialog.getWindow().setLayout(-1, -1);
    }

    public void dismissLoadingDialog() {
        AlertDialog dialog = loadingDialog;
        // Checks isShowing so that a call with no dialog, or one already dismissed, does nothing;
        // the field keeps the old reference.
        if (dialog != null && dialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override // androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jverification_demo_activity_verify);
        // userService must be set before startOneKeyFlow, because loginWithToken uses it.
        userService = UserApiManager.getInstance(this);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Keeps the shorter side for the login UI: a 1080 x 2340 portrait screen gives 1080, and
        // so does landscape, where the size reads 2340 x 1080.
        if (width > height) {
            screenMinSize = height;
        } else {
            screenMinSize = width;
        }
        
        startOneKeyFlow();
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
    }

    @Override // androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        // Each resume posts a one-second check on a main-thread handler; if a login user has been
        // saved by then, this screen closes.
        new Handler().postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (UserUtils.getLoginUser(VerifyActivity.this) != null) {
                    VerifyActivity.this.finish();
                }
            }
        }, 1000L);
    }
}
