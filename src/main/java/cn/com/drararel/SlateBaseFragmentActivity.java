package cn.com.drararel;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the screens that host fragments. Each one registers in SlateApplication.activityStack
 * under its tag while it lives.
 */
public abstract class SlateBaseFragmentActivity extends FragmentActivity {

    protected String getActivityTag() {
        return getClass().getName();
    }

    protected void registerActivity(String tag) {
        SlateApplication.activityStack.put(tag, this);
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        if (SlateApplication.activityStack.get(getActivityTag()) == this) {
            SlateApplication.activityStack.remove(getActivityTag());
        }
        super.onDestroy();
    }
}
