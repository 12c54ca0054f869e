/*
 * Wraps the JVerification one-click login SDK behind a single shared instance that holds the
 * application context. Callers set up the SDK through initSdk or waitForInitThen, fetch the number
 * with preLogin, install the auth-page look with buildUiConfig and applyUiConfig, and then start
 * one of the login variants. Each login variant hands SDK results to a LoginResultListener. The
 * shared preLoginFinished flag links these steps: preLogin clears it until the SDK replies, and
 * loginAuth refuses to start while it is false. SDK exceptions are caught and logged, and a
 * listener, when given, receives a local code from 1001 to 1004 instead.
 */
package cn.com.obrafen.push;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.com.obrafen.R;
import cn.com.drararel.util.UserUtils;
import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;

import org.json.JSONObject;

/**
 * 极光一键登录管理器
 * 封装极光验证SDK的初始化、预取号、一键登录等功能
 */
public class JVerificationManager {

    private static final String LOG_TAG = "JVerificationManager";
    /**
     * Created lazily by getInstance; after that, every call returns this object and ignores the
     * context it is passed.
     */
    private static JVerificationManager instance;
    
    private Context appContext;
    /**
     * Starts true, so loginAuth is allowed before any pre-login has run. preLogin sets it to false
     * and its callback sets it back to true; callers can also write it directly or through
     * setPreLoginFinished.
     */
    public boolean preLoginFinished = true; // 预取号是否完成
    
    /**
     * 登录结果回调接口
     */
    public interface LoginResultListener {
        /**
         * Receives SDK results unchanged, or a local code with null operator and operatorReturn
         * when the wrapper refuses a call or catches an exception.
         */
        void onResult(int code, String content, String operator, org.json.JSONObject operatorReturn);
    }

    public static final int CODE_NETWORK_ERROR = 9000;
    public static final int CODE_REQUEST_TIMEOUT = 2000;
    public static final int CODE_PRELOGIN_TIMEOUT = 6000;
    public static final String KEY_ERROR_MSG = "error_msg";

    public static final int CODE_LOGIN_FAILED = 6001;
    public static final int CODE_LOGIN_CANCELLED = 6002;
    public static final String KEY_ERROR_CODE = "error_code";

    /**
     * 授权页事件回调
     */
    public interface AuthEventListener {
        /**
         * loginWithEvents passes every SDK auth-page event here before it does its own checks.
         */
        void onEvent(int cmd, String msg);
    }
    
    /**
     * 获取单例实例
     */
    public static synchronized JVerificationManager getInstance(Context context) {
        // Static synchronized, so two threads making the first call at once still create only one
        // instance.
        if (instance == null) {
            instance = new JVerificationManager(context);
        }
        return instance;
    }
    
    private JVerificationManager(Context context) {
        // Keeps the application context so the singleton holds no Activity. All SDK calls and the
        // activity launch from the custom view use this context.
        this.appContext = context.getApplicationContext();
    }

    /**
     * dp 转 px，获取屏幕密度失败时直接返回 dp 值
     */
    private int dpToPx(Context context, float dp) {
        float density;
        try {
            density = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            // If the display metrics cannot be read, the dp value is returned unchanged as a pixel
            // count.
            return (int) dp;
        }
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 12 dp at density
        // 2.75 gives 33.0 + 0.5 = 33.5, which becomes 33 px.
        return (int) (dp * density + 0.5f);
    }
    
    /**
     * 获取极光一键登录 AppKey
     */
    private String getVerifyAppKey() {
        try {
            // Any failure in the manifest lookup is logged and returns null, the same result as a
            // missing or empty key.
            android.content.pm.ApplicationInfo appInfo = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), 
                            android.content.pm.PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                String appKey = appInfo.metaData.getString("JVERIFICATION_APPKEY");
                if (appKey != null && !appKey.isEmpty()) {
                    return appKey;
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to get JVERIFICATION_APPKEY from manifest: " + e.getMessage());
        }
        return null;
    }

    /**
     * 获取极光推送 AppKey（兜底）
     */
    private String getPushAppKey() {
        // Same lookup as getVerifyAppKey but for the push key; initSdk uses it only when the
        // verification key is absent.
        try {
            android.content.pm.ApplicationInfo appInfo = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), 
                            android.content.pm.PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                String appKey = appInfo.metaData.getString("JPUSH_APPKEY");
                if (appKey != null && !appKey.isEmpty()) {
                    return appKey;
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to get JPUSH_APPKEY from manifest: " + e.getMessage());
        }
        return null;
    }

    /**
     * 按候选名称查找 view id：先查应用自身资源，再查极光 SDK 的 R.id，找不到返回 0
     */
    private static int findIdByName(Context context, String... candidateNames) {
        // Returns 0 if the context or the name array is null.
        if (context != null && candidateNames != null) {
            try {
                Resources resources = context.getResources();
                String packageName = context.getPackageName();
                for (String name : candidateNames) {
                    if (name != null && !name.isEmpty()) {
                        // getIdentifier returns 0 for an unknown name, so the loop goes on to the
                        // next candidate.
                        int identifier = resources.getIdentifier(name, "id", packageName);
                        if (identifier != 0) {
                            return identifier;
                        }
                    }
                }
            } catch (Throwable t) {
                // ignore
            }
            try {
                // The second pass reads the SDK's generated id class by reflection. The fields are
                // static, so getInt(null) reads them without an instance.
                Class<?> idClass = Class.forName("cn.jiguang.verifysdk.R$id");
                for (String name : candidateNames) {
                    if (name != null && !name.isEmpty()) {
                        try {
                            // The first name that exists as a field wins, and missing names are
                            // skipped. Any other failure, such as the class not being found, ends
                            // the search and the method returns 0.
                            return idClass.getField(name).getInt(null);
                        } catch (NoSuchFieldException e) {
                            // ignore
                        }
                    }
                }
            } catch (Throwable t) {
                // ignore
            }
        }
        return 0;
    }

    /**
     * 应用默认的授权页 UI 配置
     */
    public void setupLoginUi(Context context, boolean isDialogMode, int winWidth) {
        // Delegates with a click callback that does nothing.
        setupLoginUiWithClick(context, isDialogMode, new JVerifyUIClickCallback() {
            @Override
            public void onClicked(Context context, View view) {
            }
        }, winWidth);
    }

    /**
     * 应用授权页 UI 配置（仅竖屏）
     */
    public void setupLoginUiWithClick(Context context, boolean isDialogMode,
                                      JVerifyUIClickCallback phoneLoginClick, int winWidth) {
        // Builds only a portrait config and passes null for landscape. Because portrait is
        // non-null, applyUiConfig goes on to install it.
        applyUiConfig(buildUiConfig(context, phoneLoginClick), null);
    }
    
    /**
     * 初始化极光验证SDK
     */
    public void initSdk() {
        try {
            // 优先使用专用的 JVERIFICATION_APPKEY，如果没有则使用推送的 AppKey
            String appKey = getVerifyAppKey();
            // Falls back to the push AppKey only when the verification key is null or empty.
            if (appKey == null || appKey.isEmpty()) {
                appKey = getPushAppKey();
            }
            if (appKey == null || appKey.isEmpty()) {
                Log.e(LOG_TAG, "JVerification init failed: AppKey not found in AndroidManifest.xml");
            } else {
                Log.d(LOG_TAG, "JVerification init with AppKey: " + appKey);
                
                // Init runs asynchronously with a 5000 ms timeout and returns at once. Readiness
                // has to be checked later through isInitSuccess, which is what waitForInitThen
                // does.
                JVerificationInterface.init(appContext, 5000, new RequestCallback<String>() {
                    @Override
                    public void onResult(int code, String result) {
                        // Only code 8000 is logged as success; any other code is logged as failure
                        // without its details.
                        if (code == 8000) {
                            Log.e(LOG_TAG, "JVerification init success: " + code + ", " + result);
                        } else {
                            Log.d(LOG_TAG, "JVerification init failed");
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "JVerification init exception: " + e.getMessage());
        }
    }
    
    /**
     * 检查是否支持一键登录
     */
    public boolean isVerifyEnable() {
        try {
            // An exception is turned into false, so callers treat it the same as one-click login
            // being unavailable.
            return JVerificationInterface.checkVerifyEnable(appContext);
        } catch (Exception e) {
            Log.e(LOG_TAG, "checkVerifyEnable exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * 设置日志开关（调试用）
     */
    public void setDebugEnabled(boolean enable) {
        try {
            JVerificationInterface.setDebugMode(enable);
        } catch (Exception e) {
            Log.e(LOG_TAG, "setDebugMode exception: " + e.getMessage());
        }
    }
    
    /**
     * 清除预取号缓存
     */
    public void clearPreLoginCache() {
        try {
            // Clears only the SDK's cached pre-login result; preLoginFinished is left unchanged.
            JVerificationInterface.clearPreLoginCache();
        } catch (Exception e) {
            Log.e(LOG_TAG, "clearPreLoginCache exception: " + e.getMessage());
        }
    }

    /**
     * 构建一键登录授权页 UI 配置
     */
    public JVerifyUIConfig buildUiConfig(Context context, JVerifyUIClickCallback phoneLoginClick) {
        // Image settings are given as drawable resource names, not ids. Sizes and offsets are
        // passed to the builder as plain numbers.
        JVerifyUIConfig.Builder builder = new JVerifyUIConfig.Builder();
        builder.setSloganTextColor(-3092263);
        builder.setNumFieldOffsetY(190);
        builder.setNavColor(Color.parseColor("#ffffff"));
        builder.setLogoOffsetY(64);
        builder.setLogoImgPath("jverification_demo_ic_icon");
        builder.setLogoWidth(104);
        builder.setLogoHeight(50);
        builder.setLogBtnOffsetY(255);
        builder.setLogBtnWidth(300);
        builder.setLogBtnHeight(45);
        builder.setNavTransparent(false);
        builder.setNavReturnBtnRightOffsetX(8);
        builder.setNavReturnImgPath("load_back_icon");
        builder.setCheckedImgPath(null);
        builder.setNumberColor(Color.parseColor("#010101"));
        builder.setNumberTextBold(true);
        builder.setLogBtnImgPath("selector_btn_normal");
        builder.setLogBtnTextColor(Color.parseColor("#ffffff"));
        builder.setLogBtnText("本机号码一键登录");
        builder.setAppPrivacyColor(Color.parseColor("#333333"), Color.parseColor("#010101"));
        builder.setPrivacyText("登录即同意", "并授权示例财经\u2028获取本机号码");
        builder.setPrivacyUnderlineText(true);
        builder.setPrivacyWithBookTitleMark(true);
        builder.setPrivacyCheckboxHidden(false);
        builder.setPrivacyTextCenterGravity(true);
        builder.setPrivacyTextSize(10);
        builder.setPrivacyOffsetX(37);
        builder.setCheckedImgPath("bbwc_checkedicon");
        builder.setUncheckedImgPath("bbwc_uncheckicon");
        // The privacy checkbox starts unchecked, so the hint toast and the confirm dialog set up
        // below apply until the user checks it.
        builder.setPrivacyState(false);
        // Uses the application context of the given context, or the stored one when context is
        // null, so a toast can still be built.
        builder.enableHintToast(true, Toast.makeText(
                context != null ? context.getApplicationContext() : appContext,
                "请阅读并勾选协议", Toast.LENGTH_SHORT));

        // 未勾选协议时的二次确认弹窗
        builder.enablePrivacyCheckDialog(true);
        builder.setPrivacyCheckDialogWidth(300);
        builder.setPrivacyCheckDialogHeight(210);
        builder.setPrivacyCheckDialogBackgroundImgPath("shape_white_big");
        builder.setPrivacyCheckDialogTitleText("温馨提示");
        builder.setPrivacyCheckDialogTitleTextSize(18);
        builder.setPrivacyCheckDialogTitleTextColor(Color.parseColor("#333333"));
        builder.setPrivacyCheckDialogTitleTextBold(true);
        builder.setPrivacyCheckDialogContentTextSize(12);
        builder.setPrivacyCheckDialogContentTextGravity(1);
        builder.setPrivacyCheckDialogContentTextPaddingL(20);
        builder.setPrivacyCheckDialogContentTextPaddingR(20);
        builder.setPrivacyCheckDialogContentTextPaddingT(8);
        builder.setPrivacyCheckDialogContentTextPaddingB(8);
        builder.setPrivacyCheckDialogLogBtnText("同意并登录");
        builder.setPrivacyCheckDialogLogBtnImgPath("shape_black_big");
        builder.setPrivacyCheckDialoglogBtnTextColor(Color.parseColor("#ffffff"));
        // The margin is 30 dp, the same as the cancel button's side margins.
        int dialogBtnMargin = 30;
        // The 240-wide button plus 30 on each side fills the 300-wide dialog exactly: 30 + 240 +
        // 30 = 300.
        builder.setPrivacyCheckDialogLogBtnWidth(240);
        builder.setPrivacyCheckDialogLogBtnHeight(38);
        builder.setPrivacyCheckDialogLogBtnMarginL(dialogBtnMargin);
        builder.setPrivacyCheckDialogLogBtnMarginR(dialogBtnMargin);
        builder.setPrivacyCheckDialogLogBtnMarginT(20);
        builder.setPrivacyCheckDialogLogBtnMarginB(26);

        // 弹窗底部的取消按钮
        Context viewContext;
        // Falls back to the application context so the cancel button can still be created when no
        // context is passed.
        if (context != null) {
            viewContext = context;
        } else {
            viewContext = appContext;
        }
        Button cancelButton = new Button(viewContext);
        cancelButton.setText("取消");
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        cancelButton.setAllCaps(false);
        // Uses the same 240 by 38 size as the dialog's login button. The values are converted to
        // pixels here because LayoutParams take pixels.
        int cancelWidth = dpToPx(viewContext, 240f);
        int cancelHeight = dpToPx(viewContext, 38f);
        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(cancelWidth, cancelHeight);
        // Pins the button to the bottom center of the dialog, 12 dp above the bottom edge, below
        // the login button.
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        cancelParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        cancelParams.setMargins(dpToPx(viewContext, 30f), 0, dpToPx(viewContext, 30f), dpToPx(viewContext, 12f));
        cancelButton.setTextColor(Color.parseColor("#666666"));
        // A fully transparent background leaves only the gray text visible.
        cancelButton.setBackgroundColor(Color.parseColor("#00000000"));
        int cancelPadding = dpToPx(viewContext, 4f);
        cancelButton.setPadding(0, cancelPadding, 0, cancelPadding);
        // setStateListAnimator exists only from API 21, so it is guarded. Passing null removes the
        // default pressed animation.
        if (Build.VERSION.SDK_INT >= 21) {
            cancelButton.setStateListAnimator(null);
        }
        cancelButton.setLayoutParams(cancelParams);
        // Added with a click callback that does nothing, so this class does no extra work when the
        // button is tapped.
        builder.addCustomViewToCheckDialog(cancelButton, new JVerifyUIClickCallback() {
            @Override
            public void onClicked(Context context, View view) {
            }
        });

        // 自动注册提示
        RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the hint 310 dp from the top of the auth page, centered horizontally.
        hintParams.setMargins(0, dpToPx(context, 310f), 0, 0);
        hintParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        hintParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        TextView hintView = new TextView(context);
        hintView.setText("·未注册手机号将自动注册为示例财经账户");
        hintView.setTextColor(Color.parseColor("#B5B5B5"));
        hintView.setTextSize(10f);
        hintView.setLayoutParams(hintParams);
        builder.addCustomView(hintView, false, new JVerifyUIClickCallback() {
            @Override
            public void onClicked(Context context, View view) {
            }
        });

        // 其他账户登录入口，跳转普通登录页
        RelativeLayout.LayoutParams otherParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the link 600 dp from the top, centered, below the hint.
        otherParams.setMargins(0, dpToPx(context, 600f), 0, 0);
        otherParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        otherParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        TextView otherLoginView = new TextView(context);
        otherLoginView.setText("其他账户登录/注册");
        otherLoginView.setTextColor(Color.parseColor("#010101"));
        otherLoginView.setTextSize(14f);
        // The arrow is added to the right of the text, sized 12 dp square, and only if the
        // drawable resolves.
        Drawable arrow = ContextCompat.getDrawable(context, R.drawable.loading_arrow_icon);
        if (arrow != null) {
            arrow.setBounds(0, 0, dpToPx(context, 12f), dpToPx(context, 12f));
            otherLoginView.setCompoundDrawables(null, null, arrow, null);
        }
        otherLoginView.setCompoundDrawablePadding(dpToPx(context, 6f));
        otherLoginView.setLayoutParams(otherParams);
        // On click it starts an activity named by a class string and sets the boolean extra
        // extra_skip_onekey_flow to true.
        builder.addCustomView(otherLoginView, false, new JVerifyUIClickCallback() {
            @Override
            public void onClicked(Context context, View view) {
                try {
                    Intent intent = new Intent();
                    intent.setClassName(context, "cn.com.ralrinix.LoginActivity");
                    intent.putExtra("extra_skip_onekey_flow", true);
                    // NEW_TASK is required because the launch uses the application context, not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                } catch (Throwable t) {
                    Log.e(LOG_TAG, "jump to LoginActivity failed: " + t.getMessage());
                }
            }
        });
        return builder.build();
    }

    /**
     * 获取号码认证 token
     */
    public void getToken(final LoginResultListener listener) {
        try {
            // The SDK result is forwarded unchanged; a null listener simply gets nothing.
            JVerificationInterface.getToken(appContext, new VerifyListener() {
                @Override
                public void onResult(int code, String content, String operator, org.json.JSONObject operatorReturn) {
                    if (listener != null) {
                        listener.onResult(code, content, operator, operatorReturn);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(LOG_TAG, "getToken exception: " + e.getMessage());
            if (listener != null) {
                // Local code 1004 marks an exception thrown while requesting the token.
                listener.onResult(1004, e.getMessage(), null, null);
            }
        }
    }
    
    /**
     * 应用 JVerify UIConfig（竖屏/横屏，均为空时不处理）
     */
    public void applyUiConfig(cn.jiguang.verifysdk.api.JVerifyUIConfig portrait,
                              cn.jiguang.verifysdk.api.JVerifyUIConfig landscape) {
        // Does nothing if both configs are null; if only one is non-null, the other is passed to
        // the SDK as null.
        if (portrait == null && landscape == null) return;
        try {
            cn.jiguang.verifysdk.api.JVerificationInterface.setCustomUIWithConfig(portrait, landscape);
        } catch (Exception e) {
            Log.e(LOG_TAG, "setUIConfig(portrait, landscape) exception: " + e.getMessage());
        }
    }
    
    /**
     * 等待 SDK 初始化完成后执行回调（最长不超过 timeoutMs）。
     */
    public void waitForInitThen(final long timeoutMs, long intervalMs, final Runnable callback) {
        // Returns at once if callback is null, without starting init.
        if (callback == null) return;
        // Starts SDK init again on every call before checking whether init has already succeeded.
        initSdk();
        // If the SDK is already initialized, the callback runs at once on the calling thread;
        // otherwise polling runs on the main looper.
        if (isInitSuccess()) {
            callback.run();
            return;
        }
        final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        final long startTime = System.currentTimeMillis();
        // The callback runs exactly once, on success or on timeout, and is not told which. With
        // 6000 ms and 200 ms, about 30 checks run before it gives up.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isInitSuccess()) {
                    callback.run();
                } else if (System.currentTimeMillis() - startTime >= timeoutMs) {
                    Log.w(LOG_TAG, "waitForInitThen timeout after " + timeoutMs + "ms, continue anyway");
                    callback.run();
                } else {
                    // Reposts the same Runnable, so the polling keeps going until one of the
                    // branches above ends it.
                    handler.postDelayed(this, intervalMs);
                }
            }
        }, intervalMs);
    }

    /**
     * 使用默认设置的一键登录
     */
    public void login(final LoginResultListener listener) {
        loginAuth(null, listener);
    }

    /**
     * 支持传入 LoginSettings 的一键登录（为空时使用默认设置）
     */
    public void loginAuth(LoginSettings settings, final LoginResultListener listener) {
        // While a pre-login is pending, returns local code 1003 instead of starting login.
        if (!preLoginFinished) {
            Log.w(LOG_TAG, "PreLogin not finished, please wait");
            if (listener != null) {
                listener.onResult(1003, "PreLogin not finished", null, null);
            }
            return;
        }
        
        try {
            // Default settings close the auth page automatically and use a 15000 ms timeout.
            if (settings == null) {
                settings = new LoginSettings();
                settings.setAutoFinish(true);
                settings.setTimeout(15 * 1000);
            }
            JVerificationInterface.loginAuth(appContext, settings, new VerifyListener() {
                @Override
                public void onResult(int code, String content, String operator, org.json.JSONObject operatorReturn) {
                    if (listener != null) {
                        listener.onResult(code, content, operator, operatorReturn);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(LOG_TAG, "loginAuth exception: " + e.getMessage());
            if (listener != null) {
                // Local code 1002 marks an exception thrown while starting login.
                listener.onResult(1002, e.getMessage(), null, null);
            }
        }
    }

    /**
     * 便捷方法：指定自动关闭与超时毫秒
     * @param autoFinish 是否自动关闭授权页
     * @param timeoutMs 超时毫秒（如 15000）
     * @param listener 回调
     */
    public void loginWithTimeout(boolean autoFinish, int timeoutMs, LoginResultListener listener) {
        LoginSettings settings = new LoginSettings();
        settings.setAutoFinish(autoFinish);
        // A timeout of zero or less falls back to the default. For example, passing 0 gives 15000
        // ms and passing 8000 keeps 8000 ms.
        settings.setTimeout(timeoutMs > 0 ? timeoutMs : 15 * 1000);
        loginAuth(settings, listener);
    }

    /**
     * 带事件回调的一键登录（autoFinish 可选）
     * @param autoFinish 是否自动关闭授权页
     * @param listener 最终登录结果回调
     * @param eventListener 过程事件回调
     */
    public void loginWithEvents(boolean autoFinish,
                                final LoginResultListener listener,
                                final AuthEventListener eventListener) {
        // Unlike loginAuth, this method does not check preLoginFinished before starting.
        try {
            LoginSettings settings = new LoginSettings();
            settings.setAutoFinish(autoFinish);
            settings.setTimeout(15 * 1000);
            settings.setAuthPageEventListener(new AuthPageEventListener() {
                @Override
                public void onEvent(int cmd, String msg) {
                    // The event is forwarded first, so the caller sees every event, including the
                    // one that triggers the dismissal below.
                    if (eventListener != null) eventListener.onEvent(cmd, msg);
                    try {
                        // Matches on a lowercased substring of the message; a null message is
                        // treated as empty and matches nothing.
                        String ss = (msg == null ? "" : msg).toLowerCase();
                        if (ss.contains("login activity started")) {
                            // 已登录时直接关闭授权页
                            boolean hasToken = UserUtils.getLoginUser(appContext) != null;
                            if (hasToken) {
                                try {
                                    JVerificationInterface.dismissLoginAuthActivity();
                                } catch (Throwable t) {
                                    Log.e(LOG_TAG, "dismiss login auth activity failed: " + t.getMessage());
                                }
                            }
                        }
                    } catch (Throwable t) {
                        // ignore
                    }
                }
            });
            // Uses the loginAuth overload that also takes autoFinish, next to the settings that
            // carry the same value.
            JVerificationInterface.loginAuth(autoFinish, appContext, settings, new VerifyListener() {
                @Override
                public void onResult(int code, String content, String operator, org.json.JSONObject operatorReturn) {
                    if (listener != null) listener.onResult(code, content, operator, operatorReturn);
                }
            });
        } catch (Exception e) {
            Log.e(LOG_TAG, "loginAuth (with event) exception: " + e.getMessage());
            if (listener != null) listener.onResult(1002, e.getMessage(), null, null);
        }
    }
    
    /**
     * 预取号
     */
    public void preLogin(int timeout, final PreLoginListener listener) {
        // If the SDK is not initialized, reports local code 1001 and returns with preLoginFinished
        // unchanged.
        if (!JVerificationInterface.isInitSuccess()) {
            String msg = "JVerification not initialized";
            Log.e(LOG_TAG, msg);
            if (listener != null) {
                listener.onResult(1001, msg, null);
            }
            return;
        }
        
        // Cleared before the request, so loginAuth rejects calls until the SDK callback arrives.
        preLoginFinished = false;
        JVerificationInterface.preLogin(appContext, timeout, new PreLoginListener() {
            @Override
            public void onResult(int code, String content, org.json.JSONObject operatorReturn) {
                // Reset for every result code, so a failed pre-login still allows login again.
                preLoginFinished = true;
                if (listener != null) {
                    listener.onResult(code, content, operatorReturn);
                }
            }
        });
    }

    /**
     * 等待初始化后预取号（超时默认 5000ms），完成后执行 action
     */
    public void preLoginAfterInit(final Runnable action) {
        if (action == null) return;
        // Waits up to 6000 ms, checking every 200 ms, then pre-logins with a 5000 ms timeout. If
        // init has still not succeeded, preLogin reports 1001 at once and action still runs.
        waitForInitThen(6000, 200, new Runnable() {
            @Override
            public void run() {
                preLogin(5000, new PreLoginListener() {
                    @Override
                    public void onResult(int code, String content, org.json.JSONObject operatorReturn) {
                        // Runs for any result code, so action cannot tell success from failure.
                        action.run();
                    }
                });
            }
        });
    }
    
    /**
     * 检查SDK是否初始化成功
     */
    public boolean isInitSuccess() {
        try {
            // An exception is turned into false, so callers treat it as not initialized.
            return JVerificationInterface.isInitSuccess();
        } catch (Exception e) {
            Log.e(LOG_TAG, "isInitSuccess exception: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * 检查预取号是否完成
     */
    public boolean isPreLoginFinished() {
        return preLoginFinished;
    }
    
    /**
     * 设置预取号状态
     */
    public void setPreLoginFinished(boolean finished) {
        // Setting false blocks loginAuth until the flag is set true again, whether here or by a
        // preLogin callback.
        this.preLoginFinished = finished;
    }
    
    /**
     * 预留的释放方法，当前为空实现
     */
    public void release() {
    }
}
