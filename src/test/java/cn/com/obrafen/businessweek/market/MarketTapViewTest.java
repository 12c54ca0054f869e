package cn.com.obrafen.businessweek.market;

import static cn.com.obrafen.businessweek.market.MarketScreens.find;
import static cn.com.obrafen.businessweek.market.MarketScreens.idle;
import static cn.com.obrafen.businessweek.market.MarketScreens.texts;
import static cn.com.obrafen.businessweek.market.MarketScreens.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.market.basicinfo.CommpanyHighLightsActivity;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.request.ServerTestSupport;
import cn.com.obrafen.views.ArticleActivity;
import cn.com.ralrinix.widget.MarketShareTabBtn;

/** The Markets tab of MainActivity: its sub-tabs come from the server, and each shows its data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketTapViewTest extends ServerTestSupport {

    private final MarketScreens.ActivityHolder main = new MarketScreens.ActivityHolder();

    /** The visible view of the tab content (one tab view shows at a time). */
    private static View shownTab(MarketTapView market) {
        ViewGroup content = market.findViewById(R.id.tab_content_view);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                return content.getChildAt(i);
            }
        }
        return null;
    }

    private static View selectTab(MarketTapView market, int index) throws InterruptedException {
        find(market, MarketShareTabBtn.class).getRadioGroup().getChildAt(index).performClick();
        idle(60);
        return shownTab(market);
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void overviewShowsIndexesHighlightsAndTopFiveHotStocks() throws Exception {
        MarketTapView market = MarketScreens.openMarketTab(main);
        // The sub-tabs in the server's order (data.json market_sort).
        List<String> tabs = texts(find(market, MarketShareTabBtn.class));
        assertEquals(Arrays.asList("概览", "机构观点", "读报", "财富", "理财"), tabs);

        List<String> overview = texts(shownTab(market));
        // Each index row with its price and its linked article.
        assertTrue(overview.toString(), overview.containsAll(Arrays.asList("恒生指数", "19864.6", "早盘：科技股领涨大市",
                "恒生科技指数", "4380.2", "午评：资金流向消费板块")));
        // The five HK and five US stocks, dearest first.
        assertEquals(Arrays.asList("腾讯控股", "美团-W", "阿里巴巴-SW", "恒生中国企业", "汇丰控股"),
                textsOf(market.findViewById(R.id.hk_hot_stock_listview), R.id.stock_title_tv));
        assertEquals(Arrays.asList("特斯拉", "苹果", "波音", "宝洁", "大象未来"),
                textsOf(market.findViewById(R.id.usa_hot_stock_listview), R.id.stock_title_tv));

        // Three company highlights and the "more" row, which opens the highlights page.
        ViewGroup highlights = market.findViewById(R.id.company_stock_highlight_list);
        assertEquals(4, highlights.getChildCount());
        assertTrue(texts(highlights.getChildAt(3)).toString().contains("更多公司要闻"));
        highlights.getChildAt(3).performClick();
        Intent next = shadowOf(main.activity).getNextStartedActivity();
        assertEquals(CommpanyHighLightsActivity.class.getName(), next.getComponent().getClassName());
        CommpanyHighLightsActivity page = MarketScreens.launch(CommpanyHighLightsActivity.class, next);
        assertTrue(texts(page.findViewById(R.id.highlight_list)).contains("收评：三大指数窄幅震荡"));
    }

    @Test
    public void overviewBannersShowImageGifAndVideo() throws Exception {
        MarketTapView market = MarketScreens.openMarketTab(main);
        // The server's overview ads: the top one an image, the middle one a GIF, the HK one a video.
        ViewGroup top = market.findViewById(R.id.markets_basic_top_banner_adv_im);
        ViewGroup middle = market.findViewById(R.id.markets_basic_middle_banner_adv_im);
        ViewGroup hk = market.findViewById(R.id.markets_basic_hk_hot_banner_adv_im);
        assertTrue(top.getChildAt(0) instanceof android.widget.ImageView);
        assertTrue(middle.getChildAt(0) instanceof cn.com.obrafen.widget.GifView);
        assertTrue(hk.getChildAt(0) instanceof cn.com.obrafen.widget.FullVideoView);
        // The GIF, once loaded, takes its picture's height at the full width.
        waitUntil("GIF shown", () -> middle.getChildAt(0).getHeight() > 0);
    }

    @Test
    public void analysisPagesTenAndDubaoPagesByYear() throws Exception {
        // 25 back articles in each column: 29 in all, 30 days apart, back to 2024.
        server.addArticles("cat_1896", 25);
        server.addArticles("cat_1850", 25);
        MarketTapView market = MarketScreens.openMarketTab(main);

        View analysis = selectTab(market, 1);
        ListView list = find(analysis, ListView.class);
        assertEquals(10, rows(list));
        for (int expected : new int[] {20, 29, 29}) {
            cn.com.obrafen.businessweek.green.GreenTapViewTest.pullUp(find(analysis, cn.com.obrafen.widget.newrefresh.PullToRefreshLayout.class), list);
            idle(40);
            assertEquals(expected, rows(list));
        }

        // Dubao: the first 20 fall in 2026 and 2025; the next page reaches into 2024.
        View dubao = selectTab(market, 2);
        ExpandableListView years = find(dubao, ExpandableListView.class);
        assertEquals(texts(dubao).toString(), 20, children(years));
        assertEquals(texts(dubao).toString(), 2, years.getExpandableListAdapter().getGroupCount());
        years.smoothScrollToPosition(years.getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        idle(40);
        assertEquals(3, years.getExpandableListAdapter().getGroupCount());
        assertEquals(29, children(years));
    }

    private static int children(ExpandableListView list) {
        int n = 0;
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            n += list.getExpandableListAdapter().getChildrenCount(g);
        }
        return n;
    }

    @Test
    public void overviewReloadsEveryMinute() throws Exception {
        MarketTapView market = MarketScreens.openMarketTab(main);
        stubserver.ServerState state = server.getState();
        int loads = state.counter("/api/market/basic");
        int highlights = state.counter("/api/stock/highlight");
        int quotes = state.counter("/api/stock/quote");
        assertTrue(loads >= 1);
        for (int minute = 1; minute <= 3; minute++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
            idle(40);
            // One reload a minute, no more: the indexes, the highlights and the two hot-stock lists once each.
            assertEquals("overview loads after minute " + minute, loads + minute, state.counter("/api/market/basic"));
            assertEquals("highlight loads after minute " + minute, highlights + minute, state.counter("/api/stock/highlight"));
            assertEquals("quote loads after minute " + minute, quotes + 2 * minute, state.counter("/api/stock/quote"));
        }
        assertTrue(texts(shownTab(market)).contains("恒生指数"));
    }

    @Test
    public void otherSubTabsShowAnalysisDubaoCaifuAndWebPage() throws Exception {
        MarketTapView market = MarketScreens.openMarketTab(main);

        // 机构观点 (template list): the analysis articles of the server.
        View analysis = selectTab(market, 1);
        List<String> analysisTexts = texts(analysis);
        assertTrue(analysisTexts.toString(), analysisTexts.containsAll(Arrays.asList("高净值人群的资产再配置", "养老金第三支柱怎么选",
                "黄金还能涨多久", "家族信托的十个误区")));
        assertEquals(4, rows(find(analysis, ListView.class)));
        // A tap on a row opens its article (the list clicks once the pressed state has shown).
        tapRow(find(analysis, ListView.class), "养老金第三支柱怎么选");
        Intent article = shadowOf(main.activity).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("养老金第三支柱怎么选", ((ArticleItem) article.getSerializableExtra("key_push_article")).getTitle());

        // 读报 (rdg): the market daily grouped by year.
        View dubao = selectTab(market, 2);
        ExpandableListView years = find(dubao, ExpandableListView.class);
        assertEquals(1, years.getExpandableListAdapter().getGroupCount());
        assertEquals(4, years.getExpandableListAdapter().getChildrenCount(0));
        assertTrue(texts(dubao).toString(), texts(dubao).get(0).startsWith("2026"));

        // 财富 (fri): the wealth column.
        View caifu = selectTab(market, 3);
        assertEquals(4, rows(find(caifu, ListView.class)));
        assertTrue(texts(caifu).contains("黄金还能涨多久"));

        // 理财 (webview): the server's page for the tab.
        View web = selectTab(market, 4);
        String url = shadowOf(find(web, WebView.class)).getLastLoadedUrl();
        assertEquals(server.getBaseUrl() + "/page/licai.html", url);
    }
}
