package cn.com.obrafen.businessweek;

import android.os.Bundle;
import android.widget.LinearLayout;

import cn.com.obrafen.businessweek.tab.share.view.ShareTapView;
import cn.com.obrafen.views.ViewsMainActivity;

/**
 * The app's main screen. Its tab views join in initTabs as their areas come into the build.
 */
public class MainActivity extends ViewsMainActivity {
    /** Whether the FM audio plays. */
    public boolean audioPlaying;
    /** Full-screen overlay for the floating ad and the guide images. */
    public LinearLayout floatLayout;
    /** The shop ("精选") and bookstore tabs and their indexes: each loads when it is shown. */
    private cn.com.obrafen.businessweek.jingxuan.JingxuanTabView jingxuanTabView;
    private cn.com.obrafen.businessweek.tab.share.view.BookStoreView bookStoreView;
    private int jingxuanTab = -1;
    private int bookStoreTab = -1;
    /** The Markets tab and its index: told when it is shown, hidden, tapped again and resumed. */
    private cn.com.obrafen.businessweek.market.MarketTapView marketTapView;
    private int marketTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        floatLayout = (LinearLayout) findViewById(R.id.float_layout);
    }

    /**
     * The loaded ads (CommonApplication.advList) that are on schedule now and meant for every user
     * or for one of the user's tags (tags: the user's tag list, as AppValue.advTagList holds it).
     */
    public java.util.List<cn.com.obrafen.model.AdvList.AdvItem> getAdvItemsByTags(String tags) {
        java.util.List<cn.com.obrafen.model.AdvList.AdvItem> items = new java.util.ArrayList<>();
        if (cn.com.obrafen.CommonApplication.advList == null) {
            return items;
        }
        for (java.util.List<cn.com.obrafen.model.AdvList.AdvItem> group
                : cn.com.obrafen.CommonApplication.advList.getAdvMap().values()) {
            for (cn.com.obrafen.model.AdvList.AdvItem item : group) {
                if (item == null || cn.com.obrafen.util.AdvHelper.isOutsideSchedule(item.getStartTime(), item.getEndTime())) {
                    continue;
                }
                String target = item.getTargetTag();
                if (android.text.TextUtils.isEmpty(target)
                        || (!android.text.TextUtils.isEmpty(tags) && tags.contains(target))) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /** The in-app ("站内") ads of items: those whose first link opens a page of the app (slate://). */
    public java.util.List<cn.com.obrafen.model.AdvList.AdvItem> filterAdvItems(
            java.util.List<cn.com.obrafen.model.AdvList.AdvItem> items) {
        java.util.List<cn.com.obrafen.model.AdvList.AdvItem> inApp = new java.util.ArrayList<>();
        for (cn.com.obrafen.model.AdvList.AdvItem item : items) {
            if (!item.getSourceList().isEmpty() && item.getSourceList().get(0).getLink() != null
                    && item.getSourceList().get(0).getLink().startsWith("slate://")) {
                inApp.add(item);
            }
        }
        return inApp;
    }

    /** An ad of a tab was opened: the floating ad over the screen is closed. */
    public void onAdvClick() {
        if (floatLayout != null) {
            floatLayout.removeAllViews();
            floatLayout.setVisibility(android.view.View.GONE);
        }
    }

    @Override
    protected void initTabs() {
        addTab(getString(R.string.tab_share), new ShareTapView(this));
        marketTapView = new cn.com.obrafen.businessweek.market.MarketTapView(this);
        marketTab = addTab(getString(R.string.tab_market), marketTapView);
        jingxuanTabView = new cn.com.obrafen.businessweek.jingxuan.JingxuanTabView(this);
        jingxuanTab = addTab(getString(R.string.tab_jingxuan), jingxuanTabView);
        bookStoreView = new cn.com.obrafen.businessweek.tab.share.view.BookStoreView(this);
        bookStoreTab = addTab(getString(R.string.tab_bookstore), bookStoreView);
        // The user centre ("我的"): its fragment is put into the tab's container.
        android.widget.FrameLayout userCenter = new android.widget.FrameLayout(this);
        userCenter.setId(R.id.main_usercenter_container);
        addTab(getString(R.string.tab_user_center), userCenter);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_usercenter_container,
                new cn.com.obrafen.businessweek.usercenter.UserCenterFragment(this)).commit();
    }

    /** The shop tab reloads what changed; the bookstore checks its rows and shows its floating ad (once a day). */
    @Override
    public void showTab(int index) {
        boolean reselected = index == getCurrentTab();
        super.showTab(index);
        if (marketTapView != null) {
            if (index != marketTab) {
                marketTapView.onHide();
            } else if (reselected) {
                marketTapView.refreshTabs();
            } else {
                marketTapView.onShow();
            }
        }
        if (index == jingxuanTab && jingxuanTabView != null) {
            jingxuanTabView.loadData();
        } else if (index == bookStoreTab && bookStoreView != null) {
            bookStoreView.checkUpdate();
            bookStoreView.showFloatAdv();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (marketTapView != null && getCurrentTab() == marketTab) {
            marketTapView.onRefresh();
        }
    }
}
