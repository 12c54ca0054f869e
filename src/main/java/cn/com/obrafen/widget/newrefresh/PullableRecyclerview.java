package cn.com.obrafen.widget.newrefresh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView for PullToRefreshLayout: it can be pulled down at its top and up at its end, when
 * setCanRefreshLoad allows it.
 */
public class PullableRecyclerview extends RecyclerView implements Pullable {

    private boolean canRefresh = true;
    private boolean canLoad = true;

    public PullableRecyclerview(Context context) {
        super(context);
    }

    public PullableRecyclerview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableRecyclerview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Allows or forbids the pull down (refresh) and the pull up (load more). */
    public void setCanRefreshLoad(boolean canRefresh, boolean canLoad) {
        this.canRefresh = canRefresh;
        this.canLoad = canLoad;
    }

    @Override
    public boolean canPullDown() {
        if (!canRefresh) {
            return false;
        }
        Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return true;
        }
        // -1: can it scroll towards the top? If not, it is at the top.
        return !canScrollVertically(-1);
    }

    @Override
    public boolean canPullUp() {
        if (!canLoad) {
            return false;
        }
        Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return true;
        }
        return !canScrollVertically(1);
    }
}
