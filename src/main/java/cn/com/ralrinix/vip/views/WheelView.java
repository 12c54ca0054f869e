/*
 * Draws a vertical picker: a private LinearLayout of the adapter's item views is measured
 * off-screen and painted through a translated canvas, so the current item sits between two lines
 * at the middle. Drags call doScroll directly. Flings and taps run a Scroller that
 * animationHandler steps once per frame, and each scroll ends in a justify step that animates the
 * leftover offset to zero. doScroll turns the pixel offset into changes of currentItem, which
 * reach changing listeners through setCurrentItem. Adapter changes come through dataObserver and
 * invalidateWheel, which marks the built views stale for the next measure or draw.
 */
package cn.com.ralrinix.vip.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import cn.com.ralrinix.vip.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical picker wheel (after the android-wheel widget): it shows visibleItems rows of its
 * adapter around the current item, scrolls by drag and fling and settles on the nearest item.
 * Changing listeners hear each change of the current item, scrolling listeners the start and end
 * of a scroll.
 */
public class WheelView extends View {
    private static final int DEF_VISIBLE_ITEMS = 5;
    /**
     * Horizontal inset on each side: the item layout is 2 * PADDING narrower than the view and
     * drawn PADDING to the right.
     */
    private static final int PADDING = 10;
    private static final int SCROLLING_DURATION = 400;
    /**
     * An offset of at most this many pixels counts as settled.
     */
    private static final int MIN_DELTA_FOR_SCROLLING = 1;
    private static final int MESSAGE_SCROLL = 0;
    private static final int MESSAGE_JUSTIFY = 1;
    /** One animation step per frame. */
    private static final long FRAME_DELAY = 16;

    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    /**
     * 0 means not known yet; getItemHeight fills it from the first measured real row.
     */
    private int itemHeight = 0;
    private WheelViewAdapter viewAdapter;

    /** The item views of [firstItem, firstItem + childCount), drawn around the centre. */
    private LinearLayout itemsLayout;
    /**
     * Adapter index of itemsLayout's first child; it is negative when blank rows stand for places
     * before item 0.
     */
    private int firstItem;
    /**
     * False makes onDraw rebuild the rows before painting.
     */
    private boolean itemsValid;
    /** Set when the adapter's data changed, so that the built views are bound again. */
    private boolean dataChanged;
    /**
     * Item views that left the built range; they are handed to the adapter as convertView.
     */
    private final List<View> recycledItems = new LinkedList<View>();

    /**
     * Pixels the rows are moved from their resting place; positive moves them down, towards
     * earlier items.
     */
    private int scrollingOffset;
    private boolean isScrollingPerformed;
    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    /**
     * The scroller's last Y, so that each frame applies only the change since the frame before.
     */
    private int lastScrollY;
    private final Paint linePaint = new Paint();

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // When the data shrinks, currentItem is clamped to the last item, or to 0 when empty,
            // without telling the changing listeners.
            if (viewAdapter != null && currentItem >= viewAdapter.getItemsCount()) {
                currentItem = Math.max(0, viewAdapter.getItemsCount() - 1);
            }
            // dataChanged makes invalidateWheel recycle the built rows, so the next build binds
            // them to the new data.
            dataChanged = true;
            invalidateWheel(false);
        }

        @Override
        public void onInvalidated() {
            invalidateWheel(true);
        }
    };

    private final Handler animationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_SCROLL) {
                // Each delta is lastScrollY - currY, the opposite of the scroller's move: in
                // justify, Y runs from 0 to scrollingOffset, e.g. 0 to 30, so the deltas add up to
                // -30 and cancel the offset.
                scroller.computeScrollOffset();
                int currY = scroller.getCurrY();
                int delta = lastScrollY - currY;
                lastScrollY = currY;
                if (delta != 0) {
                    doScroll(delta);
                }
                // The fling may stop a little short of its final position: end it there.
                if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
                    scroller.forceFinished(true);
                }
                // Frames repeat every FRAME_DELAY until the scroller finishes; then justify
                // settles on the nearest item.
                if (!scroller.isFinished()) {
                    sendEmptyMessageDelayed(MESSAGE_SCROLL, FRAME_DELAY);
                } else {
                    justify();
                }
            } else if (msg.what == MESSAGE_JUSTIFY) {
                // A leftover offset of more than MIN_DELTA_FOR_SCROLLING is animated away over
                // SCROLLING_DURATION; a smaller one is cleared and the scroll ends, telling
                // scrolling listeners.
                if (Math.abs(scrollingOffset) > MIN_DELTA_FOR_SCROLLING) {
                    lastScrollY = 0;
                    scroller.startScroll(0, 0, 0, scrollingOffset, SCROLLING_DURATION);
                    sendEmptyMessageDelayed(MESSAGE_SCROLL, FRAME_DELAY);
                } else {
                    scrollingOffset = 0;
                    finishScrolling();
                }
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch during an animation stops the scroller and its pending frames, but
                // isScrollingPerformed stays true, so ACTION_UP then justifies.
                if (isScrollingPerformed) {
                    scroller.forceFinished(true);
                    clearMessages();
                }
                // GestureDetector reports later scroll and fling events only when onDown returns
                // true.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // The Y bounds span the whole int range, so only the velocity limits the fling;
                // doScroll keeps currentItem inside the adapter's items.
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                animationHandler.sendEmptyMessageDelayed(MESSAGE_SCROLL, FRAME_DELAY);
                return true;
            }
        });
        // A pause before dragging is not taken as a long press, which would stop onScroll events.
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context, new DecelerateInterpolator());
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(2);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        invalidateWheel(false);
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // An adapter with too few items, or none, resets currentItem to 0 without telling the
        // changing listeners.
        if (viewAdapter == null || currentItem >= viewAdapter.getItemsCount()) {
            currentItem = 0;
        }
        // A new adapter may build different rows, so every cached view and the item height are
        // dropped.
        invalidateWheel(true);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to item index (clamped to the adapter's items) and tells the changing listeners. */
    public void setCurrentItem(int index) {
        // Without items the call is ignored; otherwise, e.g. with 5 items, index 9 becomes 4 and
        // -2 becomes 0.
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        index = Math.max(0, Math.min(index, count - 1));
        if (index != currentItem) {
            // The offset is reset here; doScroll saves it before calling and restores it
            // afterwards.
            scrollingOffset = 0;
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            invalidateWheel(false);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    /** Drops the built item views (all of them, with clearCaches) so that they are built again. */
    private void invalidateWheel(boolean clearCaches) {
        // With clearCaches every view, recycled ones included, and the item height are dropped.
        // Otherwise only changed data sends real rows to recycledItems and discards blank (tagged)
        // ones. In both cases the next measure or draw rebuilds.
        if (clearCaches) {
            recycledItems.clear();
            if (itemsLayout != null) {
                itemsLayout.removeAllViews();
            }
            itemHeight = 0;
        } else if (dataChanged && itemsLayout != null) {
            // Changed data: the built views are bound again.
            for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                View child = itemsLayout.getChildAt(i);
                if (child.getTag() == null) {
                    recycledItems.add(child);
                }
            }
            itemsLayout.removeAllViews();
        }
        dataChanged = false;
        itemsValid = false;
        requestLayout();
        invalidate();
    }

    private int getItemHeight() {
        // The cached height comes from the first measured non-blank child. Until one exists, the
        // view height is split over visibleItems without caching, e.g. 300 px over 5 rows gives
        // 60.
        if (itemHeight != 0) {
            return itemHeight;
        }
        if (itemsLayout != null && itemsLayout.getChildCount() > 0) {
            for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                View child = itemsLayout.getChildAt(i);
                int h = child.getTag() == null ? child.getMeasuredHeight() : 0;
                if (h > 0) {
                    itemHeight = h;
                    return itemHeight;
                }
            }
        }
        return getHeight() / Math.max(1, visibleItems);
    }

    /**
     * Builds the views of the items around the current one: half the visible rows above and
     * below, plus one on each side for the scrolling offset. Positions outside the adapter get a
     * blank row. An item that stays in range keeps its view (and so its look, e.g. the text size
     * that a picker gave it); views that leave the range are reused for items that enter it.
     */
    private void buildItems(int widthSpec) {
        if (itemsLayout == null) {
            itemsLayout = new LinearLayout(getContext());
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
        }
        // The views of the last build by item index; blank rows are not kept.
        java.util.Map<Integer, View> kept = new java.util.HashMap<Integer, View>();
        // Removing from the end keeps the lower indices valid; each real child is keyed by
        // firstItem + i, its adapter index.
        for (int i = itemsLayout.getChildCount() - 1; i >= 0; i--) {
            View child = itemsLayout.getChildAt(i);
            itemsLayout.removeViewAt(i);
            if (child.getTag() == null) {
                kept.put(firstItem + i, child);
            }
        }
        if (viewAdapter == null) {
            recycledItems.addAll(kept.values());
            return;
        }
        // With 5 visible rows half is 3; for currentItem 1 the build covers indices -2 to 4, seven
        // rows, of which the first two are blank.
        int half = visibleItems / 2 + 1;
        int first = currentItem - half;
        int count = viewAdapter.getItemsCount();
        java.util.List<View> views = new java.util.ArrayList<View>();
        for (int index = first; index <= currentItem + half; index++) {
            // Removing a view from kept leaves only the views that fell out of range, and those
            // are recycled next.
            views.add(index >= 0 && index < count ? kept.remove(index) : null);
        }
        recycledItems.addAll(kept.values());
        for (int i = 0; i < views.size(); i++) {
            int index = first + i;
            View view = views.get(i);
            if (view == null && index >= 0 && index < count) {
                // The adapter gets a recycled view to rebind, or null so that it inflates a new
                // one.
                View convert = recycledItems.isEmpty() ? null : recycledItems.remove(0);
                view = viewAdapter.getItem(index, convert, itemsLayout);
            }
            if (view == null) {
                view = viewAdapter.getEmptyItem(null, itemsLayout);
            }
            if (view == null) {
                // A blank row keeps the geometry: each child stands for one position.
                view = new View(getContext());
                // The "empty" tag marks blank rows; a non-null tag is how every other method tells
                // them apart.
                view.setTag("empty");
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        itemHeight > 0 ? itemHeight : 1));
            }
            itemsLayout.addView(view);
        }
        firstItem = first;
        // An unspecified height lets each row take its natural height.
        itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // On the first build the row height is learned from the measure, then blank rows get it
        // and the layout is measured again.
        if (itemHeight == 0) {
            getItemHeight();
            if (itemHeight > 0) {
                // Blank rows take the real row height now that it is known.
                for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                    View child = itemsLayout.getChildAt(i);
                    if (child.getTag() != null) {
                        child.getLayoutParams().height = itemHeight;
                    }
                }
                itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
        itemsValid = true;
    }

    private int itemsWidthSpec(int width) {
        // Narrower than the view by both paddings, never below 0.
        return MeasureSpec.makeMeasureSpec(Math.max(0, width - 2 * PADDING), MeasureSpec.EXACTLY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Under an unspecified width, the suggested minimum plus both paddings is used.
        int width = widthMode == MeasureSpec.UNSPECIFIED ? getSuggestedMinimumWidth() + 2 * PADDING : widthSize;
        buildItems(itemsWidthSpec(width));
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // The natural height fits visibleItems rows, e.g. 5 rows of 60 px give 300, capped by
            // the limit under AT_MOST.
            height = Math.max(getItemHeight() * visibleItems, getSuggestedMinimumHeight());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (itemsLayout != null) {
            // The layout sits at the origin; onDraw positions it by translating the canvas.
            itemsLayout.layout(0, 0, right - left - 2 * PADDING, itemsLayout.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        if (!itemsValid || itemsLayout == null) {
            // After invalidateWheel the rows are rebuilt here with the current width, so that
            // drawing does not wait for the next measure.
            buildItems(itemsWidthSpec(getWidth()));
            itemsLayout.layout(0, 0, getWidth() - 2 * PADDING, itemsLayout.getMeasuredHeight());
        }
        int h = getItemHeight();
        canvas.save();
        // The current item sits in the middle of the view, moved by the scrolling offset.
        int top = (currentItem - firstItem) * h + (h - getHeight()) / 2;
        canvas.translate(PADDING, -top + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();
        int center = getHeight() / 2;
        // The two lines frame the current row at one row height around the centre.
        canvas.drawLine(0, center - h / 2f, getWidth(), center - h / 2f, linePaint);
        canvas.drawLine(0, center + h / 2f, getWidth(), center + h / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return true;
        }
        // A parent that scrolls is asked not to take over the drag.
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!isScrollingPerformed) {
                // A tap on a row above or below the centre scrolls to that row.
                int distance = (int) event.getY() - getHeight() / 2;
                int h = Math.max(1, getItemHeight());
                int items = (distance + (distance > 0 ? h / 2 : -h / 2)) / h;
                if (items != 0 && currentItem + items >= 0 && currentItem + items < viewAdapter.getItemsCount()) {
                    scroll(items);
                }
            } else if (!handled || scroller.isFinished()) {
                justify();
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL && isScrollingPerformed) {
            // A cancelled gesture still settles on an item.
            justify();
        }
        return true;
    }

    /** Scrolls by itemsToScroll rows, animated. */
    private void scroll(int itemsToScroll) {
        // Any running animation stops first. The distance includes the current offset, so the
        // wheel ends exactly on the target row: scroll(2) with h 60 and offset 0 runs Y from 0 to
        // 120.
        scroller.forceFinished(true);
        clearMessages();
        lastScrollY = 0;
        startScrolling();
        scroller.startScroll(0, 0, 0, itemsToScroll * getItemHeight() + scrollingOffset, SCROLLING_DURATION);
        animationHandler.sendEmptyMessageDelayed(MESSAGE_SCROLL, FRAME_DELAY);
    }

    private void doScroll(int delta) {
        // E.g. h 60, currentItem 3, offset grows to 100: count 1, pos 2, fixPos 40 is over half a
        // row, so pos becomes 1 and count 2; the offset left is 100 - 120 = -20.
        scrollingOffset += delta;
        int h = getItemHeight();
        if (h <= 0) {
            return;
        }
        int count = scrollingOffset / h;
        int pos = currentItem - count;
        int itemCount = viewAdapter.getItemsCount();
        int fixPos = scrollingOffset % h;
        // A remainder of at most half a row is ignored; beyond that the next item towards the drag
        // is chosen.
        if (Math.abs(fixPos) <= h / 2) {
            fixPos = 0;
        }
        // At either end the current item stays in range and count is chosen so that the extra
        // offset remains, letting the rows be pulled past the end until justify animates them
        // back.
        if (pos < 0) {
            count = currentItem;
            pos = 0;
        } else if (pos >= itemCount) {
            count = currentItem - itemCount + 1;
            pos = itemCount - 1;
        } else if (pos > 0 && fixPos > 0) {
            pos--;
            count++;
        } else if (pos < itemCount - 1 && fixPos < 0) {
            pos++;
            count--;
        }
        // Saved because setCurrentItem resets scrollingOffset to 0.
        int offset = scrollingOffset;
        if (pos != currentItem) {
            setCurrentItem(pos);
        } else {
            invalidate();
        }
        scrollingOffset = offset - count * h;
        // An offset taller than the view is folded into one view height above it, e.g. height 300
        // and offset 700 give 700 % 300 + 300 = 400.
        if (scrollingOffset > getHeight() && getHeight() > 0) {
            scrollingOffset = scrollingOffset % getHeight() + getHeight();
        }
    }

    private void justify() {
        clearMessages();
        // Pending frames are cleared first, so only the justify step runs next.
        animationHandler.sendEmptyMessage(MESSAGE_JUSTIFY);
    }

    private void clearMessages() {
        animationHandler.removeMessages(MESSAGE_SCROLL);
        animationHandler.removeMessages(MESSAGE_JUSTIFY);
    }

    private void startScrolling() {
        // Scrolling listeners hear the start only once per scroll, however many drag events
        // arrive.
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        // The rows are marked for a rebuild even when no scroll was running.
        invalidateWheel(false);
    }
}
