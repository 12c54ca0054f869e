/*
 * Turns vertical finger movement over the content into two offsets, pullDownY and pullUpY, and
 * onLayout places the content at their sum, with the header attached above it and the footer below
 * it. dispatchTouchEvent sees every event before the children do. It updates the offsets and the
 * state, then hands the event on, sometimes changed to a cancel. On release it calls the listener,
 * and hide animates the offsets to their resting values. changeState is the one place that updates
 * the state, the texts and the spinners. refreshFinish and loadMoreFinish set a result text and go
 * through finish, which leads to DONE, a slide back and then INIT.
 */
package cn.com.obrafen.widget.newrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.obrafen.R;

/**
 * Pull-to-refresh and pull-to-load-more container. Its first child (from the layout) is the
 * content; a header above it and a footer below it show the state. Pulling the content down at its
 * top past the header's height and releasing starts a refresh (OnRefreshListener.onRefresh);
 * pulling it up at its end past the footer's height starts loading more (onLoadMore). The owner
 * ends them with refreshFinish / loadMoreFinish. A content that implements Pullable decides itself
 * when it may be pulled; any other content may be pulled when it cannot scroll further.
 */
public class PullToRefreshLayout extends RelativeLayout {

    /**
     * changeState sets texts only for INIT through LOADING; DONE leaves the result text written by
     * refreshFinish or loadMoreFinish on screen while the view slides away.
     */
    public static final int INIT = 0;
    public static final int RELEASE_TO_REFRESH = 1;
    public static final int REFRESHING = 2;
    public static final int RELEASE_TO_LOAD = 3;
    public static final int LOADING = 4;
    public static final int DONE = 5;

    /** Results for refreshFinish / loadMoreFinish. */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    /**
     * Both are in milliseconds: HIDE_DURATION is the length of the slide in hide, and
     * RESULT_SHOW_TIME is how long finish keeps the result text in view before sliding.
     */
    private static final int HIDE_DURATION = 200;
    private static final int RESULT_SHOW_TIME = 800;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnRefreshListener listener;
    /**
     * Change this only through changeState, so that the header and footer texts stay in step with
     * it.
     */
    private int state = INIT;

    private View contentView;
    private LinearLayout headerView;
    private TextView headerText;
    private ProgressBar headerProgress;
    private LinearLayout footerView;
    private TextView footerText;
    private ProgressBar footerProgress;

    /** Current pull distances: pullDownY >= 0 moves the content down, pullUpY <= 0 up. */
    private float pullDownY;
    private float pullUpY;
    /**
     * These are copied from the measured header and footer heights on every onLayout, and are 0
     * until the first layout. They are the pull distances that arm a refresh or a load, and the
     * offsets held while REFRESHING or LOADING.
     */
    private float refreshDist;
    private float loadMoreDist;

    /**
     * Y of the previous event in this gesture; each move works on the difference from it.
     */
    private float lastY;
    /** Finger movement is divided by this, so pulling gets harder the further it goes. */
    private float ratio = 2;
    /** 0 while one finger moves; -1 after a second finger, so the next move is skipped. */
    private int events;
    /**
     * Both are set back to true on each ACTION_DOWN. When a pull is pushed back past zero, the
     * flag for that direction is cleared, so the rest of the gesture goes to the other direction
     * or to the content instead of starting the same pull again.
     */
    private boolean canPullDown = true;
    private boolean canPullUp = true;
    /**
     * Kept so that a new hide or a new finger (ACTION_DOWN) can cancel a running slide and leave
     * the offsets where the finger takes over.
     */
    private ValueAnimator hideAnimator;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content must be the first child of the layout; the header and footer are added after
        // it.
        contentView = getChildAt(0);
        // 56 dp in pixels, used for both the header and the footer. After layout it becomes
        // refreshDist and loadMoreDist, so it is also the distance needed to arm a pull.
        int height = (int) (getResources().getDisplayMetrics().density * 56);
        headerView = createStateView();
        // createStateView adds the ProgressBar first and the TextView second, and these casts
        // depend on that order.
        headerProgress = (ProgressBar) headerView.getChildAt(0);
        headerText = (TextView) headerView.getChildAt(1);
        footerView = createStateView();
        footerProgress = (ProgressBar) footerView.getChildAt(0);
        footerText = (TextView) footerView.getChildAt(1);
        addView(headerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        addView(footerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        changeState(INIT);
    }

    private LinearLayout createStateView() {
        LinearLayout view = new LinearLayout(getContext());
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER);
        ProgressBar progress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(View.GONE);
        view.addView(progress);
        TextView text = new TextView(getContext());
        text.setTextColor(0xff666666);
        text.setPadding((int) (getResources().getDisplayMetrics().density * 8), 0, 0, 0);
        view.addView(text);
        return view;
    }

    private void changeState(int to) {
        state = to;
        // Before onFinishInflate has built the header and footer, only the state value is
        // recorded.
        if (headerText == null) {
            return;
        }
        switch (state) {
            case INIT:
                headerText.setText(R.string.ptr_pull_to_refresh);
                footerText.setText(R.string.ptr_pull_up_to_load);
                headerProgress.setVisibility(View.GONE);
                footerProgress.setVisibility(View.GONE);
                break;
            case RELEASE_TO_REFRESH:
                headerText.setText(R.string.ptr_release_to_refresh);
                break;
            case REFRESHING:
                headerText.setText(R.string.ptr_refreshing);
                headerProgress.setVisibility(View.VISIBLE);
                break;
            case RELEASE_TO_LOAD:
                footerText.setText(R.string.ptr_release_to_load);
                break;
            case LOADING:
                footerText.setText(R.string.ptr_loading);
                footerProgress.setVisibility(View.VISIBLE);
                break;
            // DONE leaves the texts alone; only INIT restores the prompts and hides both spinners.
            case DONE:
            default:
                break;
        }
    }

    /**
     * Ends a refresh: the header shows the result (SUCCEED or FAIL) for a moment, then slides away.
     */
    public void refreshFinish(int refreshResult) {
        // Before inflation there is no text to set, but finish still runs and resets the state.
        if (headerText != null) {
            headerProgress.setVisibility(View.GONE);
            headerText.setText(refreshResult == SUCCEED ? R.string.ptr_refresh_succeed : R.string.ptr_refresh_fail);
        }
        finish();
    }

    /**
     * Ends loading more: the footer shows the result (SUCCEED or FAIL) for a moment, then slides
     * away.
     */
    public void loadMoreFinish(int loadMoreResult) {
        if (footerText != null) {
            footerProgress.setVisibility(View.GONE);
            footerText.setText(loadMoreResult == SUCCEED ? R.string.ptr_load_succeed : R.string.ptr_load_fail);
        }
        finish();
    }

    private void finish() {
        // While the content is still pulled out, the result stays visible for RESULT_SHOW_TIME
        // before DONE and the slide; with nothing visible there is nothing to show, so the reset
        // happens at once. DONE is not REFRESHING or LOADING, so hide then slides to 0 and ends in
        // INIT.
        if (pullDownY > 0 || pullUpY < 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeState(DONE);
                    hide();
                }
            }, RESULT_SHOW_TIME);
        } else {
            changeState(DONE);
            hide();
        }
    }

    /** Slides back to rest, or to the header/footer height while refreshing/loading. */
    private void hide() {
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        final float fromDown = pullDownY;
        final float fromUp = pullUpY;
        // Targets follow the state. While REFRESHING the header stays fully open at refreshDist,
        // and while LOADING the footer stays at -loadMoreDist; otherwise both offsets go to 0.
        // Example: header 168 px, released at pullDownY 250 while REFRESHING, slides from 250 to
        // 168.
        final float toDown = state == REFRESHING ? refreshDist : 0;
        final float toUp = state == LOADING ? -loadMoreDist : 0;
        hideAnimator = ValueAnimator.ofFloat(0f, 1f);
        hideAnimator.setDuration(HIDE_DURATION);
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                // f goes from 0 to 1 over the animation; at f = 0.5 the example above gives 250 +
                // (168 - 250) * 0.5 = 209.
                pullDownY = fromDown + (toDown - fromDown) * f;
                pullUpY = fromUp + (toUp - fromUp) * f;
                // INIT is set only on the last frame and only outside REFRESHING or LOADING. A
                // slide cancelled by a new touch leaves the state unchanged; the next move's
                // threshold checks turn DONE back into INIT.
                if (f >= 1f && state != REFRESHING && state != LOADING) {
                    changeState(INIT);
                }
                requestLayout();
            }
        });
        hideAnimator.start();
    }

    /**
     * A Pullable content decides for itself. Any other content may be pulled down when it can no
     * longer scroll towards its top, and never when there is no content.
     */
    private boolean contentCanPullDown() {
        if (contentView instanceof Pullable) {
            return ((Pullable) contentView).canPullDown();
        }
        return contentView != null && !contentView.canScrollVertically(-1);
    }

    private boolean contentCanPullUp() {
        if (contentView instanceof Pullable) {
            return ((Pullable) contentView).canPullUp();
        }
        return contentView != null && !contentView.canScrollVertically(1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Before onFinishInflate, or without a child, events go through the normal dispatch.
        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cancelling the slide keeps the offsets where they are, so the new finger
                // continues the pull from there.
                lastY = ev.getY();
                if (hideAnimator != null) {
                    hideAnimator.cancel();
                }
                events = 0;
                canPullDown = true;
                canPullUp = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // getY reads pointer index 0, which can become a different finger when pointers
                // come and go. Skipping one move lets lastY take the new finger's position without
                // a jump in the offsets.
                events = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (events == 0) {
                    float dy = ev.getY() - lastY;
                    // A pull that is already open follows the finger both ways. A new pull down
                    // needs a downward move, an allowed direction, no load in progress, and
                    // content at its top. The result is capped at the layout's height.
                    if (pullDownY > 0 || (dy > 0 && canPullDown && state != LOADING && contentCanPullDown())) {
                        // The finger's movement is divided by ratio; for example dy 30 with ratio
                        // 2 adds 15.
                        pullDownY = Math.min(getMeasuredHeight(), pullDownY + dy / ratio);
                        // Pushing back past zero stops at 0 and hands the rest of the gesture to
                        // pulling up or to the content.
                        if (pullDownY < 0) {
                            pullDownY = 0;
                            canPullDown = false;
                            canPullUp = true;
                        }
                    } else if (pullUpY < 0 || (dy < 0 && canPullUp && state != REFRESHING && contentCanPullUp())) {
                        // Mirror of the pull down: pullUpY is negative and capped at minus the
                        // layout's height.
                        pullUpY = Math.max(-getMeasuredHeight(), pullUpY + dy / ratio);
                        if (pullUpY > 0) {
                            pullUpY = 0;
                            canPullDown = true;
                            canPullUp = false;
                        }
                    }
                } else {
                    events = 0;
                }
                lastY = ev.getY();
                // Using at least 1 keeps the division below from dividing by zero before the
                // layout is measured.
                int height = Math.max(1, getMeasuredHeight());
                // ratio = 2 + 2 * tan(pi/2 * pulled / height). For a height of 1000: pulled 0
                // gives 2, pulled 500 gives tan(pi/4) = 1, so 4. As the pull nears the full height
                // the tangent grows without bound, so the pull slows towards a stop.
                ratio = (float) (2 + 2 * Math.tan(Math.PI / 2 / height * (pullDownY + Math.abs(pullUpY))));
                if (pullDownY > 0 || pullUpY < 0) {
                    requestLayout();
                }
                // With refreshDist 168, INIT at 170 becomes RELEASE_TO_REFRESH, and moving back to
                // 160 returns to INIT. DONE returns to INIT only once the pull is within the
                // threshold. REFRESHING is never changed here.
                if (pullDownY > 0) {
                    if (pullDownY <= refreshDist && (state == RELEASE_TO_REFRESH || state == DONE)) {
                        changeState(INIT);
                    }
                    if (pullDownY >= refreshDist && state == INIT) {
                        changeState(RELEASE_TO_REFRESH);
                    }
                } else if (pullUpY < 0) {
                    if (-pullUpY <= loadMoreDist && (state == RELEASE_TO_LOAD || state == DONE)) {
                        changeState(INIT);
                    }
                    if (-pullUpY >= loadMoreDist && state == INIT) {
                        changeState(RELEASE_TO_LOAD);
                    }
                }
                // While pulling, the content gets a cancel instead of the move, so no row is
                // pressed or clicked.
                if (pullDownY + Math.abs(pullUpY) > 8) {
                    // This changes the same event object that super.dispatchTouchEvent receives
                    // below; 8 px is the combined pull at which this starts.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only an armed state starts work. The listener is called synchronously from touch
                // dispatch, before hide slides the header or footer to its held position.
                if (state == RELEASE_TO_REFRESH) {
                    changeState(REFRESHING);
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else if (state == RELEASE_TO_LOAD) {
                    changeState(LOADING);
                    if (listener != null) {
                        listener.onLoadMore(this);
                    }
                }
                // With no offset there is nothing to slide back.
                if (pullDownY > 0 || pullUpY < 0) {
                    hide();
                }
                break;
            default:
                break;
        }
        // The content still receives every event, and returning true keeps the rest of the gesture
        // coming to this layout whatever the children return.
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Before onFinishInflate, normal RelativeLayout positioning applies.
        if (contentView == null || headerView == null) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        refreshDist = headerView.getMeasuredHeight();
        loadMoreDist = footerView.getMeasuredHeight();
        int left = getPaddingLeft();
        // Both offsets move the content. For example pullDownY 100 shifts it 100 px down, which
        // shows 100 px of the header above it.
        int top = getPaddingTop() + (int) (pullDownY + pullUpY);
        int contentBottom = top + contentView.getMeasuredHeight();
        // The header's bottom edge meets the content's top, so at rest it lies above this layout's
        // top edge; the footer starts at the content's bottom.
        headerView.layout(left, top - headerView.getMeasuredHeight(), left + headerView.getMeasuredWidth(), top);
        contentView.layout(left, top, left + contentView.getMeasuredWidth(), contentBottom);
        footerView.layout(left, contentBottom, left + footerView.getMeasuredWidth(),
                contentBottom + footerView.getMeasuredHeight());
    }
}
