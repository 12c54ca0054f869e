/*
 * Shows and hides a LinearLayout panel with the same fade logic as NavigationWindow. Requests are
 * posted to the view's queue; from Honeycomb on they fade alpha over 420 ms, and on older versions
 * they toggle visibility directly. Each new fade first ends the one held in currentAnimator, whose
 * listener then settles visibility, so quick alternating calls never leave two fades running. The
 * panel swallows every touch event.
 */
package cn.com.obrafen.businessweek.epub;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class SettingWindow extends LinearLayout {
    /**
     * Holds the fade in progress; both end listeners set it back to null.
     */
    private Animator currentAnimator = null;
    private Animator.AnimatorListener hideListener;
    private Animator.AnimatorListener showListener;

    public SettingWindow(Context context) {
        super(context);
        // hideListener and showListener stay null below Honeycomb, where the animate methods are
        // never reached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            initListeners();
        }
    }

    public SettingWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            initListeners();
        }
    }

    public SettingWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            initListeners();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animateHide() {
        if (currentAnimator != null) {
            currentAnimator.end();
        }
        // Checked after end(): a hide interrupted here has already set GONE through hideListener,
        // so it returns.
        if (getVisibility() == View.GONE) {
            return;
        }
        // Opacity is reset to 1 so the fade always covers the full range down to 0.
        setAlpha(1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(420);
        animatorSet.play(ObjectAnimator.ofFloat(this, "alpha", 0F));
        animatorSet.addListener(hideListener);
        currentAnimator = animatorSet;
        currentAnimator.start();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animateShow() {
        if (currentAnimator != null) {
            currentAnimator.end();
        }
        // An interrupted hide was set to GONE by end() just above, so a show right after a hide
        // still runs.
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        this.setVisibility(View.VISIBLE);
        this.setAlpha(0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(420);
        animatorSet.play(ObjectAnimator.ofFloat(this, "alpha", 1F));
        animatorSet.addListener(showListener);
        currentAnimator = animatorSet;
        currentAnimator.start();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initListeners() {
        showListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;
                SettingWindow.this.requestLayout();
            }
        };
        hideListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;
                // Visibility goes to GONE only when the fade completes, so the panel keeps its
                // space during the 420 ms.
                SettingWindow.this.setVisibility(View.GONE);
            }
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes all touches so they do not reach what lies under the panel.
        return true;
    }

    public void hide() {
        this.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    SettingWindow.this.animateHide();
                } else {
                    SettingWindow.this.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Posted like hide, so a show and a hide issued together run in the order they were called.
     */
    public void show() {
        this.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    SettingWindow.this.animateShow();
                } else {
                    SettingWindow.this.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
