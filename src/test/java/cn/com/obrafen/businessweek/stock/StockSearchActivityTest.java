/*
 * Robolectric tests of stock search, opened from the Markets tab's search icon or from the Nasdaq
 * detail page's icon. search types a query, taps the search button and idles the looper. It then
 * returns the stock names listed, or an empty list when the result list is hidden, so "no match"
 * compares equal to an empty list. The scope test shows that searching from the tab covers every
 * market, while searching from the Nasdaq page returns Nasdaq stocks only.
 */
package cn.com.obrafen.businessweek.stock;

import static cn.com.obrafen.businessweek.market.MarketScreens.idle;
import static cn.com.obrafen.businessweek.market.MarketScreens.textsOf;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.market.MarketScreens;
import cn.com.obrafen.businessweek.market.MarketTapView;
import cn.com.obrafen.model.StockListEntry;
import cn.com.obrafen.request.ServerTestSupport;

/** Stock search, opened by the search icons of the Markets tab and of a market's detail page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StockSearchActivityTest extends ServerTestSupport {

    /**
     * Keeps the MainActivity opened for the Markets tab. Later steps read its started Intents and
     * look up its MarketTapView again.
     */
    private final MarketScreens.ActivityHolder main = new MarketScreens.ActivityHolder();

    /** Types the text, taps "search" and returns the names listed (empty when the list is hidden). */
    private static List<String> search(StockSearchActivity activity, String text) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.search_edit)).setText(text);
        // The search runs against the server, so the looper is idled before the result list is
        // read.
        activity.findViewById(R.id.search_done).performClick();
        idle(40);
        ListView list = activity.findViewById(R.id.search_result_listview);
        // When there is no match the result list is hidden rather than emptied, so its visibility
        // decides the result.
        if (list.getVisibility() != View.VISIBLE) {
            return Collections.emptyList();
        }
        return textsOf(list, R.id.stock_title_tv);
    }

    private StockSearchActivity openFromMarketsTab() throws Exception {
        MarketTapView market = MarketScreens.openMarketTab(main);
        market.findViewById(R.id.stock_search_im).performClick();
        // The icon only records an Intent; its component is checked before the activity is built
        // from it.
        Intent intent = shadowOf(main.activity).getNextStartedActivity();
        assertEquals(StockSearchActivity.class.getName(), intent.getComponent().getClassName());
        return MarketScreens.launch(StockSearchActivity.class, intent);
    }

    @Test
    public void searchFromMarketsTabFindsStockAndOpensIt() throws Exception {
        StockSearchActivity search = openFromMarketsTab();
        // "腾讯" matches exactly one stock.
        assertEquals(Collections.singletonList("腾讯控股"), search(search, "腾讯"));

        ListView list = search.findViewById(R.id.search_result_listview);
        // Clicks row 0 through the list, which calls the item-click listener just as a tap would.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals("cn.com.obrafen.businessweek.singlestock.launch.action", open.getAction());
        // The chosen stock travels as the serializable extra "stockEntry"; its allCode is the Hong
        // Kong code 00700.HKM.
        StockListEntry.StockEntry stock = (StockListEntry.StockEntry) open.getSerializableExtra("stockEntry");
        assertEquals("00700.HKM", stock.allCode);

        // Building the single-stock page from this Intent shows the extra is enough to open it.
        SingleStockDetailActivity detail = MarketScreens.launch(SingleStockDetailActivity.class, open);
        assertEquals("腾讯控股", ((android.widget.TextView) detail.findViewById(R.id.stock_detail_title)).getText().toString());
    }

    @Test
    public void searchWithNoMatchShowsTheNoResultTip() throws Exception {
        StockSearchActivity search = openFromMarketsTab();
        assertEquals(Collections.emptyList(), search(search, "不存在的股票"));
        // Alongside the hidden list, the no-result tip is shown.
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_no_tip).getVisibility());
        // A later search that matches brings the list back.
        assertEquals(Arrays.asList("阿里巴巴-SW"), search(search, "09988"));
        // The tip is hidden again once a search matches, here by the code 09988.
        assertEquals(View.GONE, search.findViewById(R.id.search_no_tip).getVisibility());
    }

    @Test
    public void searchFromUsDetailKeepsToItsMarket() throws Exception {
        // The tab searches every market: "A" is in AAPL.O, TSLA.O, BA.N and DXF.A.
        assertEquals(Arrays.asList("苹果", "特斯拉", "波音", "大象未来"), search(openFromMarketsTab(), "A"));

        // The Nasdaq page ("更多美股") searches Nasdaq only.
        MarketTapView market = (MarketTapView) MarketScreens.find(main.activity.getWindow().getDecorView(), MarketTapView.class);
        // Reuses the Markets tab that openFromMarketsTab opened in main; its US "more" tile opens
        // the Nasdaq page.
        market.findViewById(R.id.usa_stock_list_bottom_more_view).performClick();
        StockDetailActivity nasdaq = MarketScreens.launch(StockDetailActivity.class, shadowOf(main.activity).getNextStartedActivity());
        nasdaq.findViewById(R.id.stock_search_im).performClick();
        // The detail page's own search icon starts the search activity, read back from the Nasdaq
        // page rather than from main.
        StockSearchActivity search = MarketScreens.launch(StockSearchActivity.class, shadowOf(nasdaq).getNextStartedActivity());
        // Only the .O codes are kept (AAPL.O and TSLA.O); BA.N and DXF.A, which also contain "A",
        // are left out.
        assertEquals(Arrays.asList("苹果", "特斯拉"), search(search, "A"));
    }
}
