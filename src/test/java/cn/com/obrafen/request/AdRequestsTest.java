/*
 * Checks the ad list request against the test server and then against the cache it leaves behind.
 * An HTTP-only fetch is checked for the splash ad's id, image and link URLs built on the server's
 * base URL, its show type and tracker, and for the columns of two other ad slots. The server is
 * then stopped, so a cache-only fetch can only succeed if the first fetch stored its reply.
 */
package cn.com.obrafen.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.drararel.http.DataFetchMode.FetchMode;
import cn.com.obrafen.model.AdvList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad list from the server, and the same list from the cache once the server is gone. */
@RunWith(RobolectricTestRunner.class)
public class AdRequestsTest extends ServerTestSupport {

    @Test
    public void adsByTypeThenFromCacheOnly() throws Exception {
        AdvList ads = await(cb -> requester().fetchAdvList(FetchMode.USE_HTTP_ONLY, cb));
        AdvList.AdvItem splash = ads.getAdvMap().get(AdvList.RU_BAN).get(0);
        assertEquals(1, splash.getAdvId());
        assertEquals(server.getBaseUrl() + "/img/ad/splash.png", splash.getSourceList().get(0).getUrl());
        assertEquals(server.getBaseUrl() + "/page/ad/1.html", splash.getSourceList().get(0).getLink());
        assertEquals(Integer.valueOf(1), splash.getShowType());
        // Only the prefix is compared, so any further query parameters after advid and os are left
        // unchecked.
        assertTrue(splash.getTracker().getImpressionUrl().startsWith(server.getBaseUrl() + "/api/adv/track?advid=1&os=0"));
        // An ad between articles without a column is shown in every column.
        assertEquals("all", ads.getAdvMap().get(AdvList.BETWEEN_ARTICLE).get(0).getTagname());
        assertEquals("cat_15", ads.getAdvMap().get(AdvList.IN_CAT).get(0).getTagname());

        server.stop();
        AdvList cached = await(cb -> requester().fetchAdvList(FetchMode.USE_CACHE_ONLY, cb));
        // Equal key sets show that the cached copy keeps every ad slot of the online reply, not
        // just the splash slot.
        assertEquals(ads.getAdvMap().keySet(), cached.getAdvMap().keySet());
        assertEquals(server.getBaseUrl() + "/img/ad/splash.png",
                cached.getAdvMap().get(AdvList.RU_BAN).get(0).getSourceList().get(0).getUrl());
    }
}
