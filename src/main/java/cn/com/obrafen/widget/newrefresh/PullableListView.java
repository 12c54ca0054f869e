/*
 * Answers Pullable from the ListView's laid-out children. Pulling down needs position 0 visible
 * with its top not above the list's top edge. Pulling up needs the last position visible with its
 * bottom within the measured height. An empty adapter allows both, and the disable flags take
 * precedence over everything.
 */
package cn.com.obrafen.widget.newrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView for PullToRefreshLayout: it can be pulled down at its top and up at its end, unless
 * that direction is disabled.
 */
public class PullableListView extends ListView implements Pullable {

    private boolean disablePullDown;
    private boolean disablePullUp;

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDisablePullDown(boolean disablePullDown) {
        this.disablePullDown = disablePullDown;
    }

    public void setDisablePullUp(boolean disablePullUp) {
        this.disablePullUp = disablePullUp;
    }

    @Override
    public boolean canPullDown() {
        if (disablePullDown) {
            return false;
        }
        // With no items there is nothing to scroll, so the pull is allowed; canPullUp does the
        // same.
        if (getCount() == 0) {
            return true;
        }
        View first = getChildAt(0);
        // first can be null before the children are laid out, and then no pull down is allowed.
        return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
    }

    @Override
    public boolean canPullUp() {
        if (disablePullUp) {
            return false;
        }
        if (getCount() == 0) {
            return true;
        }
        if (getLastVisiblePosition() != getCount() - 1) {
            return false;
        }
        // Child indices count from the first visible position; for example first 10 and last 14
        // gives child 4.
        View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
        return last != null && last.getBottom() <= getMeasuredHeight();
    }
}
