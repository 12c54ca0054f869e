/*
 * Fades a LinearLayout panel in and out. show and hide are posted to the view's queue; from
 * Honeycomb on they run a 420 ms alpha animation, while older versions just switch visibility.
 * currentAnimator holds the running fade, and each new request ends it first, which fires its end
 * listener, so a pending hide settles as GONE before a show begins. The hide listener sets GONE
 * only after the fade, and the show listener clears the animator and requests layout. Every touch
 * reaching the panel is consumed.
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

public class NavigationWindow extends LinearLayout {
    /**
     * Running fade, or null when idle; both end listeners reset it.
     */
    private Animator currentAnimator = null;
    private Animator.AnimatorListener hideListener;
    private Animator.AnimatorListener showListener;

    public NavigationWindow(Context context) {
        super(context);
        // Listeners are built only on versions where animations are used, matching the version
        // check in show and hide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            initListeners();
        }
    }

    public NavigationWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            initListeners();
        }
    }

    public NavigationWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            initListeners();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animateHide() {
        // Ending a running fade jumps it to its end value and calls its listener, so the
        // visibility check below sees the settled state.
        if (currentAnimator != null) {
            currentAnimator.end();
        }
        // Already hidden, including by a hide that the end() call just completed, means there is
        // nothing to do.
        if (getVisibility() == View.GONE) {
            return;
        }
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
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        // Made visible at alpha 0 so it starts transparent and fades up to 1 over 420 ms.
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
                NavigationWindow.this.requestLayout();
            }
        };
        hideListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;
                NavigationWindow.this.setVisibility(View.GONE);
            }
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event, so touches on the panel's own area are not passed on to
        // views beneath it.
        return true;
    }

    public void hide() {
        // Runs through the view's message queue, so calls take effect later, one after another in
        // call order.
        this.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    NavigationWindow.this.animateHide();
                } else {
                    NavigationWindow.this.setVisibility(View.GONE);
                }
            }
        });
    }

    public void show() {
        this.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    NavigationWindow.this.animateShow();
                } else {
                    NavigationWindow.this.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
