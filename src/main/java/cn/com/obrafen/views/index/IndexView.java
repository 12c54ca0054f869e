package cn.com.obrafen.views.index;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.com.drararel.SlateApplication;
import cn.com.drararel.util.DeviceInfo;
import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.CommonMainActivity;
import cn.com.obrafen.home.HomeEventBus;
import cn.com.obrafen.home.HomeLoader;
import cn.com.obrafen.model.AppValue;
import cn.com.obrafen.model.TagInfoList.TagInfo;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.adapter.ListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The home index (the first tab of the main screen): a bar of the shown columns from the server's
 * column tree over a pager of the column pages. It starts the home loading (HomeLoader) and builds
 * the columns when the loading posts SHOW_INDEX_PAGER; a failed loading shows a tap-to-retry
 * message. open(true) shows the list of all columns to jump to one.
 */
public class IndexView extends FrameLayout implements Observer {
    /** List offset of a column page's rows below the nav bar. */
    public static int defaultTop;
    /** Height of the nav bar (the column bar), and the part of it now on screen. */
    public static int navHeight;
    public static int currentHeight;
    /** Height of a template nav bar (NavBarView) and the part of it now on screen. */
    public static int navBarHeight;
    public static int currentNavBarHeight;

    private final Context context;
    private final LinearLayout navBar;
    private final HorizontalScrollView barScroll;
    private final LinearLayout barTabs;
    private final ViewPager viewPager;
    private final ListView columnMenu;
    private final ProgressBar loadingView;
    private final TextView errorView;
    private final HomeLoader homeLoader;
    private final List<TextView> tabs = new ArrayList<TextView>();
    private final List<TagInfo> columns = new ArrayList<TagInfo>();
    private ListAdapter adapter;

    public IndexView(Context context) {
        super(context);
        this.context = context;
        navHeight = DeviceInfo.dpToPx(context, 44);
        currentHeight = navHeight;
        boolean floating = SlateApplication.settings.getNavHide() == 1;
        defaultTop = floating ? navHeight : 0;

        viewPager = new ViewPager(context);
        viewPager.setId(R.id.index_view_pager);
        LayoutParams pagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // A floating nav bar lies over the pages (they keep a placeholder row); otherwise the pages
        // start below it.
        pagerParams.topMargin = floating ? 0 : navHeight;
        addView(viewPager, pagerParams);

        navBar = new LinearLayout(context);
        navBar.setOrientation(LinearLayout.HORIZONTAL);
        navBar.setBackgroundColor(Color.WHITE);
        barScroll = new HorizontalScrollView(context);
        barScroll.setHorizontalScrollBarEnabled(false);
        barTabs = new LinearLayout(context);
        barTabs.setOrientation(LinearLayout.HORIZONTAL);
        barScroll.addView(barTabs);
        navBar.addView(barScroll, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        TextView menuButton = new TextView(context);
        menuButton.setText("☰");
        menuButton.setGravity(Gravity.CENTER);
        menuButton.setTextSize(20);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                open(columnMenu.getVisibility() != View.VISIBLE);
            }
        });
        navBar.addView(menuButton, new LinearLayout.LayoutParams(navHeight, LinearLayout.LayoutParams.MATCH_PARENT));
        addView(navBar, new LayoutParams(LayoutParams.MATCH_PARENT, navHeight));

        columnMenu = new ListView(context);
        columnMenu.setBackgroundColor(Color.WHITE);
        columnMenu.setVisibility(View.GONE);
        columnMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(false);
                viewPager.setCurrentItem(position, false);
            }
        });
        LayoutParams menuParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        menuParams.topMargin = navHeight;
        addView(columnMenu, menuParams);

        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new TextView(context);
        errorView.setText(R.string.index_load_failed);
        errorView.setGravity(Gravity.CENTER);
        errorView.setVisibility(View.GONE);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showColumn(position);
            }
        });

        homeLoader = new HomeLoader(context, new HomeLoader.LoaderCallback() {
            @Override
            public void onHomeLoaded(boolean success) {
                if (!success && columns.isEmpty()) {
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });
        CommonApplication.homeEventBus.addObserverByName(this, getClass().getSimpleName());
        load();
    }

    /** Starts (or retries) the home loading. */
    public void load() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        homeLoader.dispatch();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof HomeEventBus.HomeEvent
                && ((HomeEventBus.HomeEvent) data).what == HomeEventBus.SHOW_INDEX_PAGER) {
            setColumns(topColumns());
        }
    }

    /** The shown top-level columns (their children are sub-columns of the pages). */
    private static List<TagInfo> topColumns() {
        List<TagInfo> list = new ArrayList<TagInfo>();
        for (TagInfo info : AppValue.ensubscriptColumnList.getList()) {
            if (info.getTagLevel() == 1) {
                list.add(info);
            }
        }
        return list;
    }

    /** Rebuilds the bar and the pages for the columns, keeping the shown column when it stays. */
    private void setColumns(List<TagInfo> list) {
        String shown = currentColumnName();
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        if (adapter != null) {
            adapter.destroy();
        }
        columns.clear();
        columns.addAll(list);
        barTabs.removeAllViews();
        tabs.clear();
        int padding = DeviceInfo.dpToPx(context, 12);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < columns.size(); i++) {
            final int index = i;
            TextView tab = new TextView(context);
            tab.setText(titleOf(columns.get(i)));
            titles.add(titleOf(columns.get(i)));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(16);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager.getCurrentItem() == index && adapter != null) {
                        // A tap on the shown column brings its list back to the top.
                        IndexPagerItem item = adapter.getItem(index);
                        if (item.getPageList() != null) {
                            item.getPageList().scrollToTop();
                        }
                    }
                    viewPager.setCurrentItem(index, false);
                }
            });
            barTabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            tabs.add(tab);
        }
        columnMenu.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, titles));
        adapter = new ListAdapter(context, columns);
        viewPager.setAdapter(adapter);
        int start = 0;
        for (int i = 0; i < columns.size(); i++) {
            if (TextUtils.equals(columns.get(i).getTagName(), shown)) {
                start = i;
            }
        }
        if (!columns.isEmpty()) {
            viewPager.setCurrentItem(start, false);
            showColumn(start);
        }
    }

    private String currentColumnName() {
        int i = viewPager.getCurrentItem();
        return i >= 0 && i < columns.size() ? columns.get(i).getTagName() : null;
    }

    /** The column of position is shown: its tab is marked and its page loads. */
    private void showColumn(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(i == position ? Color.parseColor("#d0021b") : Color.parseColor("#333333"));
        }
        if (position >= 0 && position < tabs.size()) {
            final View tab = tabs.get(position);
            barScroll.post(new Runnable() {
                @Override
                public void run() {
                    barScroll.smoothScrollTo(Math.max(0, tab.getLeft() - barScroll.getWidth() / 3), 0);
                }
            });
        }
        if (adapter != null) {
            adapter.onPageSelected(position);
        }
        if (context instanceof CommonMainActivity && position >= 0 && position < columns.size()) {
            ((CommonMainActivity) context).selectColumn(columns.get(position).getTagName());
        }
    }

    private static String titleOf(TagInfo info) {
        String title = info.getColumnProperty().getCname();
        if (TextUtils.isEmpty(title)) {
            title = info.getColumnProperty().getName();
        }
        return TextUtils.isEmpty(title) ? info.getTagName() : title;
    }

    /** true: shows (or hides again) the list of all columns; false: closes it. */
    public void open(boolean showColumns) {
        columnMenu.setVisibility(showColumns ? View.VISIBLE : View.GONE);
    }

    /**
     * In nav-hiding mode the nav bar follows the list: padding 0 shows it all, -navHeight hides
     * it; the pages are told the height now on screen.
     */
    public void setShadowPadding(int padding) {
        if (SlateApplication.settings.getNavHide() != 1) {
            return;
        }
        int offset = Math.max(-navHeight, Math.min(0, padding));
        navBar.setTranslationY(offset);
        currentHeight = navHeight + offset;
    }

    /** Releases the pages and stops listening to the home loading. */
    public void destroy() {
        CommonApplication.homeEventBus.deleteObserver(this);
        if (adapter != null) {
            adapter.destroy();
        }
    }
}
