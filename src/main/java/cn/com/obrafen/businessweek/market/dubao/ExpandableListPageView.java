package cn.com.obrafen.businessweek.market.dubao;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * An ExpandableListView that pages: when the list is scrolled to its last row and the listener
 * says there is more, it asks the listener for the next page and shows a footer with a spinner
 * and the load message until setProggressBarVisible(false).
 */
public class ExpandableListPageView extends ExpandableListView {

    /** Loads one more page; hasMore tells whether there is one. */
    public interface OnPageLoadListener {
        void onPageLoad(int pageSize, int pageIndex);

        boolean hasMore();
    }

    private static final int PAGE_SIZE = 20;

    private OnPageLoadListener pageLoadListener;
    private OnScrollListener outerScrollListener;
    private LinearLayout footerView;
    private TextView footerText;
    /** True from a page request until the caller hides the footer. */
    private boolean loading;
    /** Pages asked for so far; the first one the listener gets is page 2 (page 1 is the refresh). */
    private int pageIndex = 1;

    public ExpandableListPageView(Context context) {
        this(context, null);
    }

    public ExpandableListPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerView = new LinearLayout(context);
        footerView.setOrientation(LinearLayout.HORIZONTAL);
        footerView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        footerView.setPadding(0, padding, 0, padding);
        footerView.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        footerText = new TextView(context);
        footerText.setPadding(padding, 0, 0, 0);
        footerView.addView(footerText);
        footerView.setVisibility(View.GONE);
        addFooterView(footerView, null, false);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (outerScrollListener != null) {
                    outerScrollListener.onScrollStateChanged(view, scrollState);
                }
                // A scroll by the user came to rest on the last row (the footer), and the list
                // holds more than its header and footer: the next page is due. Only a user's
                // scroll asks, so a short list does not page by itself on every layout.
                if (scrollState == SCROLL_STATE_IDLE && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                        && getLastVisiblePosition() >= getCount() - 1) {
                    loadNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (outerScrollListener != null) {
                    outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /** The caller's scroll listener is told too; the paging listener stays in place. */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        outerScrollListener = listener;
    }

    public void setOnPageLoadListener(OnPageLoadListener listener) {
        pageLoadListener = listener;
    }

    /** The text shown beside the spinner while a page loads. */
    public void setLoadMessage(String message) {
        footerText.setText(message);
    }

    /** Shows the footer while a page loads; hiding it ends the load, so the next page may follow. */
    public void setProggressBarVisible(boolean visible) {
        footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        loading = visible;
    }

    private void loadNextPage() {
        if (loading || pageLoadListener == null || !pageLoadListener.hasMore()) {
            return;
        }
        setProggressBarVisible(true);
        pageIndex++;
        pageLoadListener.onPageLoad(PAGE_SIZE, pageIndex);
    }
}
