/*
 * Builds an animated notice screen. On construction it inflates the layout, greets the logged-in
 * user and blinks a light, after which the UFO bobs up and down. Pressing OK launches the ship in
 * three moves, and when they end a dialog offers going to the shop, changing the email (which
 * finishes the host activity) or cancelling, which puts the views back to the UFO. The launched
 * flag stops the blink's end callback from starting the UFO shake once the ship has gone. The
 * Context must be a MyCoinUseNoticeActivity, since the modify-email option casts it to one.
 */
package cn.com.ralrinix.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.drararel.SlateApplication;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.R;
import cn.com.ralrinix.MyCoinUseNoticeActivity;
import cn.com.ralrinix.util.Navigator;
import cn.com.ralrinix.listener.ContentView;

public class CoinNoticeView implements ContentView {
    private Context context;
    private View rootView;
    private UserInfo user;
    private View ufoView, lightView, shipView;
    private Button okButton;
    /**
     * Set by launchShip and read when the blink ends; once true, the UFO shake is skipped.
     */
    private boolean launched;

    public CoinNoticeView(Context context) {
        this.context = context;
        initView();
    }

    private void blinkLight() {
        // Fades in from 0 to 1 over 300 ms; a repeat count of 3 plays it four times, about 1200
        // ms, before onAnimationEnd decides whether to shake. Fill-after leaves the light fully
        // opaque.
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setFillAfter(true);
        animation.setDuration(300);
        animation.setRepeatCount(3);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                if (!launched) {
                    shakeUfo();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        lightView.startAnimation(animation);
    }

    /**
     * Stops every running animation first and detaches any listener from the ship's previous
     * animation, so that earlier animation's end callback is not left attached when the new set
     * starts.
     */
    private void launchShip() {
        launched = true;
        ufoView.clearAnimation();
        lightView.clearAnimation();
        if (shipView.getAnimation() != null) {
            shipView.getAnimation().setAnimationListener(null);
        }
        shipView.clearAnimation();
        ufoView.setVisibility(View.INVISIBLE);
        lightView.setVisibility(View.GONE);
        shipView.setVisibility(View.VISIBLE);

        // AnimationSet(false) lets each part keep its own interpolator. The ship rises by half the
        // OK margin in 0–200 ms, slides left a quarter of the screen width in 200–400 ms, then
        // accelerates right a full width in 400–900 ms; on a 1080 px screen that is 270 px left,
        // then 1080 px right.
        AnimationSet animationSet = new AnimationSet(false);
        TranslateAnimation ta1 = new TranslateAnimation(0, 0, 0, -context.getResources().getDimensionPixelSize(R.dimen.my_coin_notice_ok_margin_top) / 2);
        ta1.setFillAfter(true);
        ta1.setDuration(200);
        ta1.setInterpolator(new DecelerateInterpolator());
        TranslateAnimation ta2 = new TranslateAnimation(0, -SlateApplication.width / 4, 0, 0);
        ta2.setFillAfter(true);
        ta2.setDuration(200);
        ta2.setStartOffset(200);
        ta2.setInterpolator(new DecelerateInterpolator());
        TranslateAnimation ta3 = new TranslateAnimation(0, SlateApplication.width, 0, 0);
        ta3.setFillAfter(true);
        ta3.setDuration(500);
        ta3.setStartOffset(200 + 200);
        ta3.setInterpolator(new AccelerateInterpolator());
        animationSet.addAnimation(ta1);
        animationSet.addAnimation(ta2);
        animationSet.addAnimation(ta3);
        animationSet.setFillAfter(true);
        // Only the end of the whole set opens the dialog, so it appears after the ship has left
        // the screen.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                showConfirmDialog();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        shipView.startAnimation(animationSet);

    }

    private void shakeUfo() {
        lightView.clearAnimation();
        lightView.setVisibility(View.GONE);
        shipView.setVisibility(View.GONE);

        ufoView.setVisibility(View.VISIBLE);
        // The UFO moves down by height*50/1024, e.g. 100 px on a 2048 px screen. Reverse mode with
        // 5 repeats gives six 500 ms runs, down and up three times over 3 s, and without
        // fill-after it ends where it started.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, SlateApplication.height * 50 / 1024);
        animation.setFillAfter(false);
        animation.setRepeatCount(5);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setDuration(500);
        ufoView.startAnimation(animation);
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.activity_my_coin_notice, null);
        ufoView = rootView.findViewById(R.id.my_coin_notice_ufo);
        shipView = rootView.findViewById(R.id.my_coin_notice_ship);
        lightView = rootView.findViewById(R.id.my_coin_notice_light);
        // With no logged-in user the greeting, and later the dialog address, keep their layout
        // text.
        user = UserUtils.getLoginUser(context);
        if (user != null) {
            TextView userName = (TextView) rootView.findViewById(R.id.my_coin_notice_user_name);
            userName.setText(String.format(context.getString(R.string.welcom_user), user.getNickName()));
        }
        okButton = (Button) rootView.findViewById(R.id.my_coin_notice_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchShip();
            }
        });
        blinkLight();

    }

    //弹出电子邮箱确认窗口
    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_window_confirm_email, null);
        int marginX = context.getResources().getDimensionPixelSize(R.dimen.dp20);
        // The dialog content is the screen width minus the margin on each side; a 1080 px screen
        // with a 60 px margin gives 960 px.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(SlateApplication.width - marginX * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        popupView.setLayoutParams(lp);
        builder.setView(popupView);
        final Dialog confirmDialog = builder.create();
        confirmDialog.show();
        TextView addressView = (TextView) popupView.findViewById(R.id.confirm_email_window_address);
        View gotoShopView = popupView.findViewById(R.id.confirm_email_window_goto_shop);
        View modifyEmailView = popupView.findViewById(R.id.confirm_email_window_modify_email);
        View cancelView = popupView.findViewById(R.id.confirm_email_window_cancel);
        if (user != null) {
            // Shows getUserName() in the address field.
            addressView.setText(user.getUserName());
        }
        gotoShopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                //跳转到商城购买界面
                Navigator.openShop(context, true, true);
            }
        });
        modifyEmailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                //修改邮箱,关闭当前界面
                ((MyCoinUseNoticeActivity) context).finish();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                //取消，飞船恢复初始状态
                ufoView.clearAnimation();
                lightView.clearAnimation();
                shipView.clearAnimation();
                ufoView.setVisibility(View.VISIBLE);
                lightView.setVisibility(View.GONE);
                shipView.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void setBarVisible(boolean visible) {
        // The bar is looked up on each call instead of being kept in a field.
        View barLayout = rootView.findViewById(R.id.my_coin_notice_bar_layout);
        barLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getView() {
        return rootView;
    }

    public View getBackButton() {
        View view = rootView.findViewById(R.id.my_coin_notice_button_back);
        return view;
    }
}
