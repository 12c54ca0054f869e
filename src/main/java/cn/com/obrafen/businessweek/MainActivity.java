package cn.com.obrafen.businessweek;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.widget.LinearLayout;

import cn.com.obrafen.businessweek.tab.share.view.ShareTapView;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.ViewsMainActivity;
import cn.com.obrafen.views.listening.PlaybackManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.businessweek.citylab.CityLabTapView;
import cn.com.obrafen.businessweek.green.GreenTapView;
import cn.com.obrafen.businessweek.jingxuan.JingxuanTabView;
import cn.com.obrafen.businessweek.jingxuan.WangqiView;
import cn.com.obrafen.businessweek.market.MarketTapView;
import cn.com.obrafen.businessweek.pursuits.PursuitsTabView;
import cn.com.obrafen.businessweek.tab.share.view.BookStoreView;
import cn.com.obrafen.businessweek.usercenter.UserCenterFragment;
import cn.com.obrafen.model.AdvList;
import cn.com.obrafen.request.AdvArticleBase;
import cn.com.obrafen.util.AdvHelper;
import cn.com.obrafen.util.AppUpdater;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's main screen. Its tab views join in initTabs as their areas come into the build.
 */
public class MainActivity extends ViewsMainActivity {
    /**
     * Started by the home feed's "more" buttons, with extra from_slate: 3 CityLab, 4 Green, 5
     * Pursuits (declared on this screen, singleTop: onNewIntent shows that tab).
     */
    public static final String ACTION_SHOW_SLATE = "cn.com.obrafen.businessweek.citylab.action";
    /** Plays (or pauses) the shop's FM item play_model through MusicService; from_where names the page. */
    public static final String ACTION_AUDIO = "cn.com.obrafen.audio";

    /** Whether the FM audio plays. */
    public boolean audioPlaying;
    /** Full-screen overlay for the floating ad and the guide images. */
    public LinearLayout floatLayout;
    /** Tab index by from_slate number; a tab joins with slateTabs.put(number, addTab(title, view)). */
    private final SparseIntArray slateTabs = new SparseIntArray();
    /**
     * FM audio: ACTION_AUDIO plays it (the article audio pauses), MusicService.ACTION_STOP (sent
     * before an article audio plays, or when the FM ends) stops it; the shop tab shows which plays.
     */
    private final BroadcastReceiver audioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MusicService music = MyApplication.musicService;
            if (music == null) {
                return;
            }
            ArticleItem before = music.getItem();
            if (ACTION_AUDIO.equals(intent.getAction())) {
                PlaybackManager.INSTANCE.getListPlayer().pausePlayback();
                music.play((ArticleItem) intent.getSerializableExtra("play_model"));
            } else {
                music.stop();
            }
            audioPlaying = music.isPlaying();
            ArticleItem now = music.getItem();
            if (jingxuanTabView != null) {
                if (before != null && before != now) {
                    jingxuanTabView.setFmGif(false, String.valueOf(before.getArticleId()));
                }
                if (now != null) {
                    jingxuanTabView.setFmGif(audioPlaying, String.valueOf(now.getArticleId()));
                }
            }
        }
    };
    /** The shop ("精选") and bookstore tabs and their indexes: each loads when it is shown. */
    private JingxuanTabView jingxuanTabView;
    private BookStoreView bookStoreView;
    private int jingxuanTab = -1;
    private int bookStoreTab = -1;
    private int shareTab = -1;
    private ShareTapView shareTapView;
    /** The Markets tab and its index: told when it is shown, hidden, tapped again and resumed. */
    private MarketTapView marketTapView;
    private int marketTab = -1;
    /**
     * The CityLab, Green and Pursuits tabs (from_slate 3, 4, 5). Green loads when the screen starts,
     * CityLab on each resume, Pursuits when it is shown (and then shows its floating ad once).
     */
    private CityLabTapView cityLabTapView;
    private GreenTapView greenTapView;
    private PursuitsTabView pursuitsTabView;
    /** The back issues ("往期"), made on first use by setIssueListData. */
    private WangqiView wangqiView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        floatLayout = (LinearLayout) findViewById(R.id.float_layout);
        if (!MyApplication.isMusicBound) {
            if (MyApplication.serviceConnection == null) {
                MyApplication.serviceConnection = new MusicService.MusicConnection();
            }
            getApplicationContext().bindService(new Intent(getApplicationContext(), MusicService.class),
                    MyApplication.serviceConnection, Context.BIND_AUTO_CREATE);
        }
        IntentFilter filter = new IntentFilter(ACTION_AUDIO);
        filter.addAction(MusicService.ACTION_STOP);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(audioReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(audioReceiver, filter);
        }
        onNewIntent(getIntent());
        // The version check of each start: a newer version on the server offers its dialog.
        new AppUpdater(this, () -> { }).checkUpdate();
    }

    /** ACTION_SHOW_SLATE: shows the tab of from_slate, when that tab is present. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && ACTION_SHOW_SLATE.equals(intent.getAction())) {
            showTab(slateTabs.get(intent.getIntExtra("from_slate", -1), -1));
        }
    }

    @Override
    protected void onDestroy() {
        if (greenTapView != null) {
            greenTapView.onDestroy();
        }
        if (cityLabTapView != null) {
            cityLabTapView.onDestroy();
        }
        unregisterReceiver(audioReceiver);
        super.onDestroy();
    }

    /**
     * The loaded ads (CommonApplication.advList) that are on schedule now and meant for every user
     * or for one of the user's tags (tags: the user's tag list, as AppValue.advTagList holds it).
     */
    public List<AdvList.AdvItem> getAdvItemsByTags(String tags) {
        List<AdvList.AdvItem> items = new ArrayList<>();
        if (CommonApplication.advList == null) {
            return items;
        }
        for (List<AdvList.AdvItem> group
                : CommonApplication.advList.getAdvMap().values()) {
            for (AdvList.AdvItem item : group) {
                if (item == null || AdvHelper.isOutsideSchedule(item.getStartTime(), item.getEndTime())) {
                    continue;
                }
                String target = item.getTargetTag();
                if (TextUtils.isEmpty(target)
                        || (!TextUtils.isEmpty(tags) && AdvArticleBase.containsWholeTag(tags, target))) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /** The in-app ("站内") ads of items: those whose first link opens a page of the app (slate://). */
    public List<AdvList.AdvItem> filterAdvItems(
            List<AdvList.AdvItem> items) {
        List<AdvList.AdvItem> inApp = new ArrayList<>();
        for (AdvList.AdvItem item : items) {
            if (!item.getSourceList().isEmpty() && item.getSourceList().get(0).getLink() != null
                    && item.getSourceList().get(0).getLink().startsWith("slate://")) {
                inApp.add(item);
            }
        }
        return inApp;
    }

    /**
     * The back issues (the nav bar's "issue_list" button): this app shows them as WangqiView, over
     * the screen where the views module puts its issue list; back closes them.
     */
    @Override
    public void setIssueListData() {
        if (wangqiView == null) {
            wangqiView = new WangqiView(this);
            wangqiView.getView().setClickable(true);
            wangqiView.getView().setBackgroundColor(getResources().getColor(R.color.white_bg));
            ((ViewGroup) findViewById(android.R.id.content)).addView(wangqiView.getView());
        }
        wangqiView.getView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (wangqiView != null && wangqiView.getView().getVisibility() == View.VISIBLE) {
            wangqiView.getView().setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    /** An ad of a tab was opened: the floating ad over the screen is closed. */
    public void onAdvClick() {
        if (floatLayout != null) {
            floatLayout.removeAllViews();
            floatLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initTabs() {
        addTab(getString(R.string.tab_home), getMainView());
        shareTab = addTab(getString(R.string.tab_share), shareTapView = new ShareTapView(this));
        marketTapView = new MarketTapView(this);
        marketTab = addTab(getString(R.string.tab_market), marketTapView);
        jingxuanTabView = new JingxuanTabView(this);
        jingxuanTab = addTab(getString(R.string.tab_jingxuan), jingxuanTabView);
        bookStoreView = new BookStoreView(this);
        bookStoreTab = addTab(getString(R.string.tab_bookstore), bookStoreView);
        cityLabTapView = new CityLabTapView(this);
        slateTabs.put(3, addTab(getString(R.string.tab_citylab), cityLabTapView));
        greenTapView = new GreenTapView(this);
        slateTabs.put(4, addTab(getString(R.string.tab_green), greenTapView));
        pursuitsTabView = new PursuitsTabView(this);
        slateTabs.put(5, addTab(getString(R.string.tab_pursuits), pursuitsTabView));
        // The user centre ("我的"): its fragment is put into the tab's container.
        FrameLayout userCenter = new FrameLayout(this);
        userCenter.setId(R.id.main_usercenter_container);
        addTab(getString(R.string.tab_user_center), userCenter);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_usercenter_container,
                new UserCenterFragment(this)).commit();
    }

    /** The shop tab reloads what changed; the bookstore checks its rows and shows its floating ad (once a day). */
    @Override
    public void showTab(int index) {
        boolean reselected = index == getCurrentTab();
        super.showTab(index);
        if (pursuitsTabView != null) {
            if (getCurrentTab() == slateTabs.get(5, -1)) {
                pursuitsTabView.startPursuitsView();
            } else {
                pursuitsTabView.stopPursuitsView();
            }
        }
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
        } else if (index == shareTab && shareTapView != null) {
            shareTapView.refreshVideoViews();
        } else if (index == bookStoreTab && bookStoreView != null) {
            bookStoreView.checkUpdate();
            bookStoreView.showFloatAdv();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (greenTapView != null) {
            greenTapView.onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (greenTapView != null) {
            greenTapView.onPause();
        }
        if (cityLabTapView != null) {
            cityLabTapView.onPause();
        }
        if (pursuitsTabView != null) {
            pursuitsTabView.stopPursuitsView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (greenTapView != null) {
            greenTapView.onResume();
        }
        if (cityLabTapView != null) {
            cityLabTapView.onResume();
        }
        if (pursuitsTabView != null && getCurrentTab() == slateTabs.get(5, -1)) {
            pursuitsTabView.startPursuitsView();
        }
        if (marketTapView != null && getCurrentTab() == marketTab) {
            marketTapView.onRefresh();
        }
        // The floating mini player of the article audio (MainListeningFloatView): shown while one plays.
        PlaybackManager.INSTANCE.showPlayer(this, 1, null);
        PlaybackManager.INSTANCE.stopPlayer();
    }
}
