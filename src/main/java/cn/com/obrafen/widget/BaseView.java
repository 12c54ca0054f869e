/*
 * Abstract layout base that gives subclasses a loading/error overlay and fragment switching.
 * Subclasses must call initViews after their layout is inflated; until then the overlay fields are
 * null and showLoading, showError and hideLoadingView do nothing. Tapping the overlay while the
 * error image shows calls the subclass's onRetry. switchFragment adds or shows one tagged fragment
 * in the hosting activity, hides the other tagged fragments, and keeps each
 * VisibilityAwareFragment's showing flag in step.
 */
package cn.com.obrafen.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.obrafen.R;
import cn.com.obrafen.BaseFragmentActivity;
import cn.com.obrafen.fragment.VisibilityAwareFragment;
import cn.com.obrafen.util.LinkRouter;
import cn.com.drararel.model.Entry;

public abstract class BaseView extends RelativeLayout {
    private ProgressBar pb;// 加载图标
    private ImageView errorView;// 加载失败
    private RelativeLayout processLayout;
    /**
     * Constructor context, used for routing and cast to the hosting activity in switchFragment.
     */
    private Context context;

    public BaseView(Context context) {
        this(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void openEntries(Entry[] entrys, Class<?>... cz) {
        Log.e("BaseView click" , "BaseView");
        LinkRouter.route(context, entrys, cz);
    }

    public void hideLoadingView() {
        if (processLayout == null) {
            return;
        }
        processLayout.setVisibility(View.GONE);
        pb.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    public void initViews() {
        // Expects the inflated layout to contain process_layout, loading and error; without
        // process_layout the listener registration below throws.
        processLayout = (RelativeLayout) findViewById(R.id.process_layout);
        pb = (ProgressBar) findViewById(R.id.loading);
        errorView = (ImageView) findViewById(R.id.error);
        processLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while loading are ignored; only the error state triggers a retry.
                if (errorView.getVisibility() == View.VISIBLE)
                    onRetry();
            }
        });
    }

    public void setSendMessage(boolean isSend) {
    }

    public void showError() {
        if (processLayout == null) {
            return;
        }
        processLayout.setVisibility(View.VISIBLE);
        pb.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * 开启fragment是否可见
     *
     * @param fragment
     * @param show
     */
    protected void showFragment(Fragment fragment, boolean show) {
        if (fragment instanceof VisibilityAwareFragment) {
            ((VisibilityAwareFragment) fragment).setShowing(show);
        }
    }

    /**
     * 替换fragment
     */
    protected void switchFragment(Fragment fragment, String tag, int resId, String[] tags) {
        // Works only when the view lives in a BaseFragmentActivity; otherwise the call does
        // nothing.
        if (!(context instanceof BaseFragmentActivity)) {
            return;
        }
        showFragment(fragment, true);
        BaseFragmentActivity activity = (BaseFragmentActivity) context;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The first switch to a tag adds the fragment into container resId; later switches find it
        // by tag and show it again, calling onReshow.
        if (fragmentManager.findFragmentByTag(tag) == null) {
            ft.add(resId, fragment, tag);
        } else {
            ft.show(fragment);
            if (fragment instanceof VisibilityAwareFragment) {
                ((VisibilityAwareFragment) fragment).onReshow();
            }
        }
        // tags and its entries must be non-null. Example: tags {"a","b","c"} with tag "b" hides
        // "a" and "c" if they are attached and marks them not showing.
        for (String tmp : tags) {
            if (!tmp.equals(tag)) {
                Fragment mFragment = fragmentManager.findFragmentByTag(tmp);
                if (mFragment != null) {
                    showFragment(mFragment, false);
                    ft.hide(mFragment);
                }
            }
        }
        try {
            // A commit that throws, such as one after the activity saved its state, is printed and
            // the switch is dropped.
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoading(boolean backgroundTranslucent) {
        if (processLayout == null) {
            return;
        }
        processLayout.setVisibility(View.VISIBLE);
        // The translucent background is only ever set, never reset, so a later call with false
        // keeps an earlier translucent background.
        if (backgroundTranslucent)
            processLayout.setBackgroundColor(Color.parseColor("#CCEDEDED"));
        pb.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Called from the overlay click listener when the error image is visible.
     */
    protected abstract void onRetry();
}
