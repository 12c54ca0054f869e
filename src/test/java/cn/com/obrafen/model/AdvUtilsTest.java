package cn.com.obrafen.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.green.GreenTapViewTest;
import cn.com.obrafen.businessweek.green.HeaderGalleryAdapter;
import cn.com.obrafen.request.ServerTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Ads in the Green tab's header gallery: the server's header ad is shown; showing and tapping it
 * ping the server with the macros filled, and the tap opens the ad's link. (An ad outside its
 * schedule stays hidden: PursuitsTabViewTest, where the code checks the schedule.)
 */
@RunWith(RobolectricTestRunner.class)
public class AdvUtilsTest extends ServerTestSupport {

    @Test
    public void headerAdOnScheduleIsShownPingedAndOpensItsLink() throws Exception {
        // The ad list of this server, as the home loader keeps it at the start (not an earlier test's).
        cn.com.obrafen.CommonApplication.advList = await(cb -> requester().fetchAdvList(
                cn.com.drararel.http.DataFetchMode.FetchMode.USE_HTTP_ONLY, cb));
        View tab = GreenTapViewTest.openSlate(context, 4);
        Gallery gallery = tab.findViewById(R.id.green_gallery);
        waitForClock(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() > 0);
        HeaderGalleryAdapter header = (HeaderGalleryAdapter) gallery.getAdapter();
        // The header's items, once round.
        List<ArticleItem> items = new ArrayList<>();
        for (int i = 0; items.isEmpty() || header.getReallyPosition(i) != items.get(0); i++) items.add(header.getReallyPosition(i));
        List<Integer> ads = new ArrayList<>();
        int adPosition = -1;
        for (int i = 0; i < items.size(); i++) {
            if ("bannerAvd".equals(items.get(i).getSourceFromTag())) {
                ads.add(items.get(i).getAdvId());
                adPosition = i;
            }
        }
        assertEquals(java.util.Collections.singletonList(5), ads);

        // The ad becomes the big item: shown, with an impression.
        View cover = tab.findViewById(R.id.header_cover_ll);
        gallery.setSelection(300 - 300 % items.size() + adPosition);
        for (int i = 0; i < 100 && !(cover.getTag() instanceof ArticleItem
                && "bannerAvd".equals(((ArticleItem) cover.getTag()).getSourceFromTag())); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        assertEquals(5, ((ArticleItem) cover.getTag()).getAdvId());
        for (int i = 0; i < 200 && server.getState().counter("adv_5_impression") == 0; i++) Thread.sleep(20);
        assertTrue(server.getState().counter("adv_5_impression") > 0);
        cover.performClick();
        waitForClock(() -> server.getState().counter("adv_5_click") == 1);
        assertEquals(0, server.getState().counter("adv_unfilled"));
        Intent opened = shadowOf((Activity) tab.getContext()).getNextStartedActivity();
        assertEquals(server.getBaseUrl() + "/page/ad/5.html", opened.getDataString());
    }
}
