package cn.com.obrafen;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obrafen.listener.ActivityCallback;
import cn.com.obrafen.util.LinkRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabbed main screen: the subclass adds its tab views in initTabs, and the tab bar at the
 * bottom switches between them.
 */
public abstract class CommonMainActivity extends BaseFragmentActivity {
    private FrameLayout tabContent;
    private LinearLayout tabBar;
    private final List<View> tabViews = new ArrayList<>();
    private int currentTab = -1;
    /** Link of the "more" page of the home headline ticker (the marquee column's link). */
    public static String marqueeLink;
    /** Views that follow the screen: redraw, column selection, results (addActivityCallback). */
    private final List<ActivityCallback> activityCallbacks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabContent = (FrameLayout) findViewById(R.id.main_content);
        tabBar = (LinearLayout) findViewById(R.id.main_tab_bar);
        // The loading / failure overlay over the whole screen (showLoadingOverlay and the like).
        getLayoutInflater().inflate(R.layout.main_process_layout,
                (ViewGroup) findViewById(android.R.id.content), true);
        initProcessViews();
        initTabs();
        if (!tabViews.isEmpty()) {
            showTab(0);
        }
    }

    /** Adds each tab with addTab. */
    protected abstract void initTabs();

    /** Adds a tab and returns its index. */
    protected int addTab(String title, View view) {
        final int index = tabViews.size();
        TextView button = new TextView(this);
        button.setText(title);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(index);
            }
        });
        tabBar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        view.setVisibility(View.GONE);
        tabContent.addView(view);
        tabViews.add(view);
        return index;
    }

    public void showTab(int index) {
        if (index < 0 || index >= tabViews.size()) {
            return;
        }
        currentTab = index;
        for (int i = 0; i < tabViews.size(); i++) {
            boolean selected = i == index;
            tabViews.get(i).setVisibility(selected ? View.VISIBLE : View.GONE);
            ((TextView) tabBar.getChildAt(i)).setTextColor(selected ? Color.parseColor("#d0021b") : Color.parseColor("#666666"));
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    @Override
    public void onErrorClick() {
        hideProcessOverlay();
    }

    /** Registers a view to be told of redraws, column selections and results; once per view. */
    public void addActivityCallback(ActivityCallback callback) {
        if (callback != null && !activityCallbacks.contains(callback)) {
            activityCallbacks.add(callback);
        }
    }

    public void removeActivityCallback(ActivityCallback callback) {
        activityCallbacks.remove(callback);
    }

    /** Tells the registered views that the column tagName is now shown. */
    public void selectColumn(String tagName) {
        for (ActivityCallback callback : new ArrayList<>(activityCallbacks)) {
            callback.onTagSelected(tagName);
        }
    }

    /** Redraws the lists on screen, e.g. the column lists after the selected column changed. */
    public void updateColumnSelection() {
        redrawLists(getWindow().getDecorView());
    }

    private void redrawLists(View view) {
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter instanceof BaseAdapter) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                redrawLists(group.getChildAt(i));
            }
        }
    }

    /** Opens the "more" page of the home headline ticker. */
    public void openMarquee() {
        if (!TextUtils.isEmpty(marqueeLink)) {
            LinkRouter.openLink(this, marqueeLink, false, "");
        }
    }

    /**
     * Puts the screen's own native content into a column page of group 99 (createContentView);
     * the base screen has none.
     */
    public void attachContentView(LinearLayout container) {
        View content = createContentView();
        if (content == null) {
            return;
        }
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        container.removeAllViews();
        container.addView(content, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /** The native content of a group-99 column page; null when the screen has none. */
    protected View createContentView() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from an article or a settings screen: the lists redraw their read marks.
        for (ActivityCallback callback : new ArrayList<>(activityCallbacks)) {
            callback.onRefresh();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // E.g. 204: the followed topics changed; the views reload what depends on them.
        for (ActivityCallback callback : new ArrayList<>(activityCallbacks)) {
            if (resultCode == RESULT_OK) {
                callback.onResult(data);
            } else {
                callback.onCancel();
            }
        }
    }
}
