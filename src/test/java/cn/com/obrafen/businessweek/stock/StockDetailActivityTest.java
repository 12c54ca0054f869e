/*
 * Robolectric tests of a market's detail page, opened from a "more" tile of the Markets tab.
 * openHongKong clicks the Hong Kong tile, checks the launch action and builds the activity from
 * the recorded Intent. stockNames, tab and rows read the page's stock list, its tab buttons and
 * its data-row count. Some tests change the server's state (extra stocks, hidden panels) before
 * opening the page. The page reads that state when it loads, so the order matters. After each
 * click the tests idle the looper so the server's reply can reach the views.
 */
package cn.com.obrafen.businessweek.stock;

import static cn.com.obrafen.businessweek.market.MarketScreens.idle;
import static cn.com.obrafen.businessweek.market.MarketScreens.texts;
import static cn.com.obrafen.businessweek.market.MarketScreens.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.market.MarketScreens;
import cn.com.obrafen.businessweek.market.MarketTapView;
import cn.com.obrafen.request.ServerTestSupport;
import cn.com.ralrinix.widget.StockShareTabBtn;
import android.os.Looper;
import android.widget.ListView;
import cn.com.obrafen.businessweek.green.GreenTapViewTest;
import cn.com.obrafen.widget.newrefresh.PullToRefreshLayout;
import java.time.Duration;

/** A market's detail page (opened by "更多港股"): summary, news and its stocks, sorted by the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StockDetailActivityTest extends ServerTestSupport {

    /**
     * Keeps the MainActivity that openMarketTab creates, so the Intents it starts can be read
     * back.
     */
    private final MarketScreens.ActivityHolder main = new MarketScreens.ActivityHolder();

    private StockDetailActivity openHongKong() throws Exception {
        MarketTapView market = MarketScreens.openMarketTab(main);
        market.findViewById(R.id.hk_stock_list_bottom_more_view).performClick();
        Intent intent = shadowOf(main.activity).getNextStartedActivity();
        assertEquals("cn.com.obrafen.businessweek.stock.launch.action", intent.getAction());
        return MarketScreens.launch(StockDetailActivity.class, intent);
    }

    /**
     * Collects each stock_title_tv text inside the page's StockListView in list order. The
     * ordering tests compare this list to the server's sort order.
     */
    private static List<String> stockNames(StockDetailActivity detail) {
        return textsOf(MarketScreens.find(detail.getWindow().getDecorView(), StockListView.class), R.id.stock_title_tv);
    }

    /**
     * Tab buttons are the RadioGroup children of the share tab bar. In these tests index 0 is the
     * summary, 1 is news and 2 is stocks.
     */
    private static View tab(StockDetailActivity detail, int index) {
        return ((StockShareTabBtn) detail.findViewById(R.id.sharetabbtn)).getRadioGroup().getChildAt(index);
    }

    @Test
    public void hongKongStocksSortByPriceAndByChange() throws Exception {
        StockDetailActivity detail = openHongKong();
        // The Hong Kong tile opens the Hang Seng index page.
        assertEquals("恒生指数", ((TextView) detail.findViewById(R.id.stock_detail_title)).getText().toString());
        // The stocks tab (anchor 2): Hong Kong stocks only, dearest first.
        assertEquals(Arrays.asList("腾讯控股", "美团-W", "阿里巴巴-SW", "恒生中国企业", "汇丰控股"), stockNames(detail));

        // Change, highest first.
        detail.findViewById(R.id.change_rate_ll).performClick();
        // Each sort click asks the server for a newly sorted list, so the looper is idled before
        // the order is read.
        idle(40);
        // Sorted by change, highest first: the same five stocks in a new order.
        assertEquals(Arrays.asList("腾讯控股", "汇丰控股", "恒生中国企业", "阿里巴巴-SW", "美团-W"), stockNames(detail));
        // Price again: the order turns to cheapest first.
        detail.findViewById(R.id.last_px_sort_ll).performClick();
        // Pressing price again after change gives the exact reverse of the opening price order:
        // 汇丰控股, which was last, becomes first.
        idle(40);
        assertEquals(Arrays.asList("汇丰控股", "恒生中国企业", "阿里巴巴-SW", "美团-W", "腾讯控股"), stockNames(detail));
    }

    @Test
    public void constituentsLoadTwentyAPage() throws Exception {
        // Adds 25 stocks under HKM.ES on top of the five default Hong Kong stocks, so the market
        // has 30 in all.
        server.addStocks("HKM.ES", 25);
        StockDetailActivity detail = openHongKong();
        StockListView stocks = MarketScreens.find(detail.getWindow().getDecorView(), StockListView.class);
        ListView list = MarketScreens.find(stocks, ListView.class);
        // The first page holds 20 of the 30 stocks.
        assertEquals(20, rows(list));
        // 30 Hong Kong stocks: the second page brings the last ten, down to the cheapest.
        cn.com.obrafen.businessweek.green.GreenTapViewTest.pullUp(
                MarketScreens.find(stocks, cn.com.obrafen.widget.newrefresh.PullToRefreshLayout.class), list);
        idle(40);
        // 20 + 10 = 30: the second page brings the remaining ten and then stops.
        assertEquals(30, rows(list));
        // The position count − footers − 1 is the last data row, which getCount alone would place
        // on the footer. It is bound on its own to read its texts.
        List<String> last = texts(list.getAdapter().getView(list.getCount() - list.getFooterViewsCount() - 1, null, list));
        // In price order, dearest first, the lowest-numbered sample stock comes last.
        assertTrue(last.toString(), last.contains("HKM样本 1"));
    }

    /**
     * A ListView with headers or footers wraps its adapter, so getCount includes them; subtracting
     * both leaves only the stock rows.
     */
    private static int rows(android.widget.ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void usMoreOpensTheNasdaqIndexQuotePage() throws Exception {
        MarketTapView market = MarketScreens.openMarketTab(main);
        // The US "more" tile opens the Nasdaq index page instead of Hang Seng.
        market.findViewById(R.id.usa_stock_list_bottom_more_view).performClick();
        StockDetailActivity detail = MarketScreens.launch(StockDetailActivity.class, shadowOf(main.activity).getNextStartedActivity());
        assertEquals("纳斯达克", ((TextView) detail.findViewById(R.id.stock_detail_title)).getText().toString());
        // Tab 0 (summary) carries the quote WebView, which loads the US quote path for the index
        // code IXIC.USI.
        tab(detail, 0).performClick();
        idle(40);
        assertEquals(server.getBaseUrl() + "/page/stock/us/?code=IXIC.USI",
                shadowOf(MarketScreens.find(detail.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void summaryAndNewsPanelsShowTheMarketArticles() throws Exception {
        StockDetailActivity detail = openHongKong();
        // Switches from the stocks tab the Hong Kong tile opens on to the summary panel.
        tab(detail, 0).performClick();
        idle(40);
        // The summary panel shows a "相关资讯" heading above the market's articles.
        List<String> summary = texts(detail.findViewById(R.id.tab_content_view));
        assertTrue(summary.toString(), summary.containsAll(Arrays.asList("相关资讯", "早盘：科技股领涨大市")));
        // The stock search is offered only on the stocks tab.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.stock_search_im).getVisibility());

        // Tab 1 is the news panel, whose list holds articles from both markets.
        tab(detail, 1).performClick();
        idle(40);
        List<String> news = texts(detail.findViewById(R.id.tab_content_view));
        assertTrue(news.toString(), news.containsAll(Arrays.asList("早盘：科技股领涨大市", "美股前瞻：关注非农数据")));
        // The "相关资讯" heading belongs to the summary; its absence shows the news panel replaced the
        // summary's content.
        assertTrue(news.toString(), !news.contains("相关资讯"));
    }

    @Test
    public void serverDecidesWhichPanelsShow() throws Exception {
        // News hidden: its tab goes, the stocks tab asked for still opens.
        server.getState().marketTabs = new int[] {1, 0, 1};
        StockDetailActivity detail = openHongKong();
        assertEquals(View.GONE, tab(detail, 1).getVisibility());
        // Five names means the stocks panel still opened with the default Hong Kong stocks.
        assertEquals(5, stockNames(detail).size());

        // Stocks hidden: the page falls back to the summary although "更多港股" asked for the stocks.
        server.getState().marketTabs = new int[] {1, 1, 0};
        // The page reads the flags when it opens, so it has to be opened again after they change.
        detail = openHongKong();
        assertEquals(View.GONE, tab(detail, 2).getVisibility());
        // With the stocks panel hidden, no stock list is present and stockNames finds no names.
        assertTrue(stockNames(detail).isEmpty());
        List<String> shown = texts(detail.findViewById(R.id.tab_content_view));
        assertTrue(shown.toString(), shown.contains("相关资讯"));
    }

    @Test
    public void pullingUpPastTheLastStockEndsTheLoad() throws Exception {
        // Five Hong Kong stocks: a short first page, so there is no next one.
        StockDetailActivity detail = openHongKong();
        StockListView stocks = MarketScreens.find(detail.getWindow().getDecorView(), StockListView.class);
        ListView list = MarketScreens.find(stocks, ListView.class);
        PullToRefreshLayout refresh = MarketScreens.find(stocks, PullToRefreshLayout.class);
        // Pulls the list up as a user would to load a further page that does not exist.
        GreenTapViewTest.pullUp(refresh, list);
        idle(20);
        // Two extra seconds of looper time let the footer finish any delayed reset before its text
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The footer does not stay on "loading".
        List<String> shown = texts(refresh);
        // The footer must not still show the "loading" text once the load has ended.
        assertTrue(shown.toString(), !shown.contains(detail.getString(R.string.ptr_loading)));
        // No rows were added or lost by the pull: the list still holds the same five stocks.
        assertEquals(5, rows(list));
    }
}
