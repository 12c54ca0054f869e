/*
 * Drives a pull-to-refresh header on a list: it inflates the header view, hides it with a top
 * padding of minus its measured height, and runs a small state machine fed through onTouchEvent. A
 * downward drag made while the list is at its first item shows the header at half the drag
 * distance. A pull of at least twice the header height reaches STATE_RELEASE, and lifting the
 * finger then enters STATE_REFRESHING and calls the list's refresh listener. hideHeader returns to
 * STATE_DONE and hides the header after one second, either animated or at once. lastState keeps
 * pull-state notifications to one per change.
 */
package cn.com.obrafen.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import cn.com.obrafen.R;
import cn.com.obrafen.model.AppValue;
import cn.com.drararel.util.DateUtil;

/**
 * 下拉列表头部
 */

public class PullToRefreshHeader {
    /**
     * state holds one of these values and starts at STATE_DONE, meaning the header is hidden.
     */
    private static final int STATE_RELEASE = 0;// 松开刷新
    private static final int STATE_PULL = 1;// 下拉刷新
    private static final int STATE_REFRESHING = 2;// 正在刷新
    private static final int STATE_DONE = 3;// 隐藏头部
    private static final int STATE_IDLE = 4;
    /**
     * Y position where the current pull started; every drag distance is measured from it.
     */
    private int startY;
    private int state;
    /**
     * Last state reported or applied, so notifyStateListener fires only when the state really
     * changes.
     */
    private int lastState;

    /**
     * Measured once in initHeader; a top padding of exactly minus this value means the header is
     * fully hidden.
     */
    private int headerHeight;
    // 头部视图
    private View headerView;
    // 头部布局
    private View headContainer;
    // 最后刷新时间
    private TextView lastUpdatedText;
    // 刷新动画
    private GifView refreshGif;
    // 是否正在下拉
    private boolean isPulling;
    // 是否进入过松开刷新状态
    private boolean isReleased;

    // 隐藏头部动画
    private TranslateAnimation hideAnimation;

    private Context context;
    private PullToRefreshListView listView;

    /**
     * The header is inflated and added to listView right away, so listView must already accept
     * header views.
     */
    public PullToRefreshHeader(Context context, PullToRefreshListView listView) {
        this.context = context;
        this.listView = listView;
        initHeader();
    }

    private void updateHeader() {
        applyState(false);
    }

    /**
     * smooth only matters for STATE_DONE, where it picks the animated hide over the instant
     * padding change.
     */
    private void applyState(final boolean smooth) {
        switch (state) {
            case STATE_RELEASE:// 松开刷新
                notifyStateListener();
                break;
            case STATE_PULL: // 下拉刷新
                refreshGif.setVisibility(View.VISIBLE);
                // AppValue.appInfo is dereferenced here, so it must be set before the first pull.
                String timeString = DateUtil.formatTimestamp(AppValue.appInfo.getUpdatetime());
                lastUpdatedText.setText("最后更新：\n" + timeString);
                if (isReleased) {
                    isReleased = false;
                }
                notifyStateListener();
                break;
            case STATE_REFRESHING:// 正在刷新
                // Zero padding holds the header fully open at its natural height while the refresh
                // runs.
                headerView.setPadding(0, 0, 0, 0);
                lastState = STATE_REFRESHING;
                break;
            case STATE_DONE:// 隐藏头部
                // 延迟一秒执行
                headerView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The state is checked again when the delayed task runs, so a pull or
                        // refresh that started within that second cancels the hide.
                        if (state != STATE_DONE) {
                            return;
                        }
                        if (smooth) {
                            // The animation slides the whole list up by headerHeight; its end
                            // listener then applies the hidden padding.
                            listView.startAnimation(hideAnimation);
                        } else {
                            headerView.setPadding(0, -1 * headerHeight, 0, 0);
                        }
                        // Recording STATE_DONE here lets the next STATE_PULL count as a change in
                        // notifyStateListener.
                        lastState = STATE_DONE;
                        if (listView.getRefreshListener() != null) {
                            listView.getRefreshListener().onHeaderHidden();
                        }
                    }
                }, 1000);
                break;
        }
    }

    private void initHeader() {
        headerView = LayoutInflater.from(context)
            .inflate(R.layout.pull_to_refresh_header_new, null);
        // 布局
        headContainer = headerView.findViewById(R.id.pull_head_contain);
        // 最后一次刷新时间
        lastUpdatedText = (TextView) headerView.findViewById(R.id.head_lastUpdatedTextView);
        // 刷新动画
        refreshGif = (GifView) headerView.findViewById(R.id.refresh_gif);
        // 头部初始高度
        measureView(headerView);
        // Measured before hiding, because the padding below depends on this height.
        headerHeight = headerView.getMeasuredHeight();
        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        headerView.invalidate();
        listView.addHeaderView(headerView);

        // 隐藏动画
        hideAnimation = new TranslateAnimation(0, 0, 0, -headerHeight);
        // 300 ms, linear; fill-after keeps the list at the end position until onAnimationEnd
        // clears it.
        hideAnimation.setInterpolator(new LinearInterpolator());
        hideAnimation.setDuration(300);
        hideAnimation.setFillAfter(true);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the translation and hiding by padding in the same step leaves the list
                // where the animation ended.
                listView.clearAnimation();
                headerView.setPadding(0, -1 * headerHeight, 0, 0);
            }
        });
        // The header starts hidden, and lastState matches so no notification fires before the
        // first pull.
        state = STATE_DONE;
        lastState = STATE_DONE;
    }

    private void measureView(View child) {
        DisplayMetrics dm = context.getResources()
            .getDisplayMetrics();
        // AT_MOST with the screen size keeps the header no larger than the display, since it has
        // no parent yet to measure against.
        child.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
    }

    private void notifyStateListener() {
        if (state == lastState)
            return;
        lastState = state;

        if (listView.getRefreshListener() != null) {
            listView.getRefreshListener().onPullStateChanged();
        }
    }

    private void notifyRefresh() {
        if (listView.getRefreshListener() != null) {
            listView.getRefreshListener().onRefresh();
        }
    }

    public boolean isHeaderShown() {
        // Any padding other than exactly -headerHeight counts as shown, including partly pulled
        // positions.
        return headerView.getPaddingTop() != -headerHeight;
    }

    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    public void onCategoryChanged(int catid) {
    }

    public void hideHeader(boolean smooth) {
        state = STATE_DONE;
        applyState(smooth);
    }

    public void onDetached() {
    }

    public void onTouchEvent(MotionEvent event) {
        // If the list does not allow pulling, touches leave the state untouched, even a pending
        // release.
        if (!listView.canPullRefresh()) {
            return;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // On lift or cancel, a pull short of the threshold hides the header and a release
                // starts the refresh; an ongoing refresh is left alone.
                if (state != STATE_REFRESHING) {
                    if (state == STATE_PULL) {
                        state = STATE_DONE;
                        updateHeader();
                    }
                    if (state == STATE_RELEASE) {
                        state = STATE_REFRESHING;
                        updateHeader();
                        notifyRefresh();
                    }
                }
                isPulling = false;
                isReleased = false;
                break;
            case MotionEvent.ACTION_DOWN:
                // Tracking starts only when the first item is on top, so drags while scrolled down
                // never move the header.
                if (listView.getFirstItemIndex() == 0 && !isPulling) {
                    isPulling = true;
                    startY = (int) event.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int tempY = (int) event.getY();
                // A drag that began lower in the list can still start a pull once the list scrolls
                // to its top.
                if (!isPulling && listView.getFirstItemIndex() == 0) {
                    isPulling = true;
                    startY = tempY;
                }
                // 从HeaderView隐藏状态滑到显示状态，事件要移动大于轻触临界值，以此过滤轻微滑动
                if (state == STATE_DONE && Math.abs(startY - tempY) < 10) {
                    break;
                }
                if (state != STATE_REFRESHING && isPulling) {
                    if (listView.getFirstVisiblePosition() == 0) {
                        // 从下拉反转回来
                        if (state == STATE_RELEASE) {
                            listView.setSelection(0);
                            // With headerHeight 100, a drag of 150 gives 75, which is under 100,
                            // so the state drops back to pull; a drag of 0 or less hides the
                            // header.
                            if ((tempY - startY) / 2 < headerHeight && (tempY - startY) > 0) {
                                state = STATE_PULL;
                                updateHeader();
                            } else if (tempY - startY <= 0) {
                                state = STATE_DONE;
                                updateHeader();
                            }
                        }
                        if (state == STATE_PULL) {
                            listView.setSelection(0);
                            // With headerHeight 100, a drag of 200 gives 100, which reaches the
                            // threshold, so the state becomes release.
                            if ((tempY - startY) / 2 >= headerHeight) {
                                state = STATE_RELEASE;
                                isReleased = true;
                                updateHeader();
                            } else if (tempY - startY <= 0) {
                                state = STATE_DONE;
                                updateHeader();
                            }
                        }
                        if (state == STATE_DONE) {
                            // Past the 10-pixel filter, any downward movement from the hidden
                            // state starts a pull.
                            if (tempY - startY > 0) {
                                state = STATE_PULL;
                                updateHeader();
                            }
                        }
                        // 更新状态时改变，所以这里要重新检测状态值
                        if (state == STATE_PULL || state == STATE_RELEASE) {
                            // Padding is half the drag minus headerHeight: with headerHeight 100,
                            // a drag of 80 gives -60, and a drag of 200 gives 0, fully shown.
                            headerView.setPadding(0, (tempY - startY) / 2 - headerHeight, 0, 0);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 非刷新状态时隐藏头部
     */
    public void reset() {
        // An ongoing refresh keeps its header open; otherwise the header is hidden without
        // animation.
        if (state != STATE_REFRESHING) {
            hideHeader(false);
        }
    }

    public void setHeaderBackground(int color) {
        // Colours the inner container, not the outer header view.
        headContainer.setBackgroundColor(color);
    }

    public void setLastUpdatedVisible(boolean visible) {
        // GONE removes the text from layout, not just from sight.
        lastUpdatedText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
