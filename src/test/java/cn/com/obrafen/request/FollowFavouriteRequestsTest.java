/*
 * Tests following columns and uploading favourites, using a user who is created and signed in
 * directly on the test server. The follow test follows cat_244 and checks the count, the
 * per-column flags and the followed articles. It then unfollows, and finally shows that a wrong
 * token is refused and leaves the server's follow set empty. The favourites test uploads two
 * articles and then one, reading the server's stored list each time.
 */
package cn.com.obrafen.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.FollowArticlesEntry;
import cn.com.obrafen.model.FollowEntry;
import cn.com.obrafen.model.FollowListEntry;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Following columns (and their articles) and uploading favourites, as a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class FollowFavouriteRequestsTest extends ServerTestSupport {

    /**
     * Scans the follow list for the column with this catid and returns its followed flag. A
     * missing column fails the test instead of returning a default such as 0.
     */
    private static int followed(FollowListEntry list, String catid) {
        for (FollowListEntry.FollowListEntryReal.Column c : list.getRealEntry().getList()) {
            if (c.getCatid().equals(catid)) return c.getFollowed();
        }
        throw new AssertionError("no column " + catid);
    }

    @Test
    public void followUnfollowAndFollowedArticles() throws Exception {
        String uid = server.addUser("0086", "13800000001", "secret1");
        String token = server.signIn(uid);

        // The fourth argument picks the action. Here 1 follows, and the later call with 2
        // unfollows, as the count of 0 after it shows.
        FollowEntry follow = await(cb -> requester().fetchFollowStatus(uid, token, "cat_244", 1, cb));
        assertEquals(0, follow.getEntryReal().getError().getCode());
        assertTrue(follow.getEntryReal().getUpdatetime().length() > 0);

        FollowListEntry list = await(cb -> requester().fetchFollowCount(uid, token, cb));
        assertEquals(1, list.getRealEntry().getCount());
        assertEquals(1, followed(list, "cat_244"));
        assertEquals(0, followed(list, "cat_15"));

        // Page 0 of the followed articles must hold the articles of cat_244 only, in the server's
        // order, since that is the one column followed.
        FollowArticlesEntry articles = await(cb -> requester().fetchFollowList(uid, token, 0, cb));
        List<String> titles = new ArrayList<String>();
        for (FollowArticlesEntry.FollowArticlesEntryReal.ListBean a : articles.getData().getList()) titles.add(a.getTitle());
        assertEquals(Arrays.asList("大模型价格战背后的算力账", "卫星互联网的商业化拐点", "机器人走进汽车总装车间",
                "国产操作系统的生态突围", "量子计算离产业还有多远"), titles);

        await(cb -> requester().fetchFollowStatus(uid, token, "cat_244", 2, cb));
        FollowListEntry after = await(cb -> requester().fetchFollowCount(uid, token, cb));
        assertEquals(0, after.getRealEntry().getCount());

        // This call comes after the unfollow, so the server's follow set is already empty. A
        // follow that got through with the bad token would make it hold one column.
        FollowEntry refused = await(cb -> requester().fetchFollowStatus(uid, "wrong-token", "cat_15", 1, cb));
        assertNotEquals(0, refused.getEntryReal().getError().getCode());
        assertEquals(0, server.user(uid).follows.size());
    }

    @Test
    public void favouritesUploadReplacesTheServersList() throws Exception {
        String uid = server.addUser("0086", "13800000002", "secret2");
        List<ArticleItem> favs = new ArrayList<ArticleItem>();
        for (int id : new int[]{1001, 1009}) {
            ArticleItem a = new ArticleItem();
            a.setArticleId(id);
            a.setTitle("t" + id);
            favs.add(a);
        }
        // Only a non-null reply is checked here. The effect is checked by reading the favourites
        // the server stored, in upload order.
        assertTrue(await(cb -> requester().submitArticles(uid, 1, favs, cb)) != null);
        List<Integer> ids = new ArrayList<Integer>();
        for (JsonElement e : server.user(uid).favourites) ids.add(e.getAsJsonObject().get("articleId").getAsInt());
        assertEquals(Arrays.asList(1001, 1009), ids);

        // Removing 1001 and uploading again leaves one favourite on the server, which shows that
        // an upload replaces the list rather than adding to it.
        favs.remove(0);
        await(cb -> requester().submitArticles(uid, 1, favs, cb));
        assertEquals(1, server.user(uid).favourites.size());
    }
}
