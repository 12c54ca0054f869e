/*
 * Launch screen that holds SDK startup back until the user consents to the privacy terms.
 * initLayout shows the layout, logs the status bar height three ways, then either shows a modal
 * consent dialog or, if consent is already stored, calls onPrivacyAgreed directly. Agreeing runs
 * the initialization chain (Umeng, Youzan, the main flow, push) and then stores the consent.
 * Refusing only prepares the push manager and closes the activity. The two inner span classes turn
 * fixed ranges of the consent text into links to the user agreement and privacy policy pages.
 */
package cn.com.obrafen.businessweek;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.CommonSplashActivity;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.obrafen.util.AdStat;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.push.NewPushManager;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.util.UserUtils;
import cn.com.drararel.util.LogUtils;

import com.umeng.commonsdk.UMConfigure;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdkx5.YouZanSDKX5Adapter;

import java.lang.reflect.Field;

public class SplashScreenActivity extends CommonSplashActivity {
    /**
     * Starts as an empty string and is overwritten from settings in initLayout.
     */
    private String appTitle = "";

    private void initPushManager() {
        NewPushManager.getInstance(this).prepare();
    }

    /**
     * Estimates the status bar as 20 dp converted to pixels and rounded up; for example, density
     * 2.75 gives ceil(55.0) = 55.
     */
    private void logStatusBarDensity() {
        float density = getResources().getDisplayMetrics().density;
        double height = Math.ceil(20 * density);
        LogUtils.log("bar1", "" + height);
    }

    /**
     * Reads the platform's internal status_bar_height resource id through reflection and logs its
     * pixel size. Any failure, such as a missing class, field or resource, is caught and only
     * printed, so startup continues.
     */
    private void logStatusBarHeightReflect() {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0;
        int statusBarHeight2 = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight2 = getResources().getDimensionPixelSize(x);
            LogUtils.log("bar2", statusBarHeight2 + "");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Looks up the same dimension through the public getIdentifier route; an id of 0 means not
     * found, and then 0 is logged.
     */
    private void logStatusBarHeightResource() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        LogUtils.log("bar3", statusBarHeight + "");
    }

    private void applyPrivacyText(TextView textView) {
        // 协议部分文字
        String str = getString(R.string.privacy_content);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(str);
        // The link ranges are hard-coded character offsets into privacy_content (41–47, 48–54,
        // 253–259, 260–266). Editing that string or its translations means moving these numbers,
        // and an end past the text length makes setSpan throw.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4ba7ed")), 41, 47, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4ba7ed")), 48, 54, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4ba7ed")), 253, 259, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4ba7ed")), 260, 266, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Each colored range gets a clickable span on the same offsets: the first and third ranges
        // open the user agreement, the second and fourth the privacy policy.
        spannableString.setSpan(new UserAgreementSpan(), 41, 47, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new PrivacyPolicySpan(), 48, 54, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new UserAgreementSpan(), 253, 259, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new PrivacyPolicySpan(), 260, 266, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what lets the ClickableSpans receive taps; the fully transparent
        // highlight color hides the tap highlight.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
        textView.setHighlightColor(Color.parseColor("#00ffffff"));
    }


    /**
     * Runs the two empty hooks, then Umeng and Youzan, then the inherited main flow, and sets up
     * push last.
     */
    private void onPrivacyAgreed() {
        onBeforeSdkInit();
        onBeforeInit();
        initUmeng();
        initYouzanSdk();
        startMainFlow();
        initPushService();
    }

    private void showPrivacyDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog_style_floationg);
        dialog.setContentView(R.layout.user_privacy_remind_layout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Neither back press nor an outside touch closes the dialog, so the user must pick one of
        // the two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView contentTv = (TextView) dialog.findViewById(R.id.content_tv);
        TextView rightTv = (TextView) dialog.findViewById(R.id.right_tv);
        TextView leftTv = (TextView) dialog.findViewById(R.id.left_tv);
        applyPrivacyText(contentTv);
        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refusing skips every SDK initialization and stores nothing, so the dialog
                // appears again on the next launch.
                dialog.dismiss();
                initPushManager();
                finish();
            }
        });
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consent is stored only after the initialization chain returns; if
                // onPrivacyAgreed throws, the flag is not saved.
                dialog.dismiss();
                onPrivacyAgreed();
                UserUtils.setPrivacyAgreed(SplashScreenActivity.this);
            }
        });
    }


    private void onBeforeSdkInit() {
    }

    private void initUmeng() {
        // Umeng logging is turned on regardless of debugMode.
        UMConfigure.setLogEnabled(true);
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", CommonApplication.channel,
                UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    private void initYouzanSdk() {
        //有赞初始化
        YouzanSDK.init(this, SlateApplication.settings.getYouzanClientId(), "",
                new YouZanSDKX5Adapter());
    }

    private void initPushService() {
        NewPushManager.getInstance(this).init();
        // The push manager is always initialized, but the device is registered only when AdStat
        // reports push as enabled.
        if (AdStat.isPushEnabled(this)) {
            NewPushManager.getInstance(this).register();
        }
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.splash_screen);
        findViewById(R.id.splash_view).setBackgroundColor(Color.parseColor("#f1f1f1"));

        appTitle = SlateApplication.settings.getAppTitle();
        logStatusBarDensity();
        logStatusBarHeightReflect();
        logStatusBarHeightResource();
        // 未同意隐私协议时先弹出提示框
        if (!UserUtils.isPrivacyAgreed(this)) {
            showPrivacyDialog();
        } else {
            onPrivacyAgreed();
        }
    }

    /**
     * True when a time has been recorded and it is at most 172,800,000 ms (48 hours) old; a stored
     * value of 0 or less counts as never shown.
     */
    public boolean isSplashShownRecently() {
        long ra = UserUtils.getRecordedTime(this);
        return ra > 0 && System.currentTimeMillis() - ra <= 172800000L;
    }

    @Override
    public String getPageName() {
        return SplashScreenActivity.class.getName();
    }

    /**
     * Records the current time, which isSplashShownRecently later compares against.
     */
    public void openHomeScreen() {
        UserUtils.recordTime(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void onBeforeInit() {
    }

    private class UserAgreementSpan extends ClickableSpan{

        /**
         * The empty override drops ClickableSpan's default link styling (underline and link
         * color), so the ForegroundColorSpan on the same range decides the color.
         */
        @Override
        public void updateDrawState(TextPaint ds) {

        }

        @Override
        public void onClick(View widget) {
            LinkRouter.openLink(SplashScreenActivity.this, UrlBuilder.getUserAgreementUrl(), false, "");
        }
    }

    private class PrivacyPolicySpan extends ClickableSpan{

        /**
         * Same as the user agreement span: no underline, and the color comes from the
         * ForegroundColorSpan.
         */
        @Override
        public void updateDrawState(TextPaint ds) {

        }

        @Override
        public void onClick(View widget) {
            LinkRouter.openLink(SplashScreenActivity.this, UrlBuilder.getPrivacyPolicyUrl(), false, "");
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
