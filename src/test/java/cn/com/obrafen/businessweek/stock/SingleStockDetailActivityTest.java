/*
 * Robolectric tests open the Markets tab, tap a row of a hot-stock list and launch the
 * single-stock page from the Intent that tap starts. openHotStock also checks that the Intent
 * carries the single-stock launch action. Each test then checks the title, and the quote URL the
 * page's WebView loaded: the Hong Kong or US quote path, depending on which list the row came
 * from.
 */
package cn.com.obrafen.businessweek.stock;

import static cn.com.obrafen.businessweek.market.MarketScreens.find;
import static cn.com.obrafen.businessweek.market.MarketScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.market.MarketScreens;
import cn.com.obrafen.businessweek.market.MarketTapView;
import cn.com.obrafen.request.ServerTestSupport;

/** One stock's page, opened from a hot-stock row of the Markets tab: its quote page and related articles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SingleStockDetailActivityTest extends ServerTestSupport {

    /**
     * Holds the MainActivity that openMarketTab creates, so the started Intent can be read back
     * from that activity.
     */
    private final MarketScreens.ActivityHolder main = new MarketScreens.ActivityHolder();

    /**
     * list is the view id of a hot-stock list and row is a child index within it, so both market
     * lists can be driven by one helper.
     */
    private SingleStockDetailActivity openHotStock(int list, int row) throws Exception {
        MarketTapView market = MarketScreens.openMarketTab(main);
        ((ViewGroup) market.findViewById(list)).getChildAt(row).performClick();
        // The row click starts an activity; Robolectric records the Intent instead of running it.
        Intent intent = shadowOf(main.activity).getNextStartedActivity();
        assertEquals("cn.com.obrafen.businessweek.singlestock.launch.action", intent.getAction());
        return MarketScreens.launch(SingleStockDetailActivity.class, intent);
    }

    @Test
    public void hotStockRowOpensQuoteAndRelatedArticles() throws Exception {
        // Row 0 of the Hong Kong hot list is the stock code 00700.HKM.
        SingleStockDetailActivity detail = openHotStock(R.id.hk_hot_stock_listview, 0);
        assertEquals("腾讯控股", ((TextView) detail.findViewById(R.id.stock_detail_title)).getText().toString());
        // The Hong Kong quote page of the stock.
        assertEquals(server.getBaseUrl() + "/page/stock/hk/?code=00700.HKM",
                shadowOf(find(detail.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        // Its related articles.
        assertEquals(4, ((ViewGroup) detail.findViewById(R.id.stock_recommed_list)).getChildCount());
        // The texts are collected from the list view as laid out, so the check covers what is
        // actually bound on screen.
        List<String> shown = texts(detail.findViewById(R.id.stock_recommed_list));
        assertTrue(shown.toString(), shown.contains("早盘：科技股领涨大市"));
    }

    @Test
    public void usStockUsesTheUsQuotePage() throws Exception {
        // Row 1 of the US hot list; a US code such as AAPL.O selects the "/page/stock/us/" quote
        // path instead of the Hong Kong one.
        SingleStockDetailActivity detail = openHotStock(R.id.usa_hot_stock_listview, 1);
        assertEquals("苹果", ((TextView) detail.findViewById(R.id.stock_detail_title)).getText().toString());
        assertEquals(server.getBaseUrl() + "/page/stock/us/?code=AAPL.O",
                shadowOf(find(detail.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }
}
