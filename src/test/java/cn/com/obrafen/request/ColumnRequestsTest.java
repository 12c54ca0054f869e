/*
 * Exercises the column requests against the test server: the app info and its column tree, a
 * column's articles fetched page by page, one article's detail, and the fallback to a cached copy.
 * Small helpers reduce results to lists of tag names or titles, or build a TagInfo naming only a
 * column, so that the asserts compare plain lists. Every request goes through await, which hands
 * back the callback's entry, with null standing for a failed request.
 */
package cn.com.obrafen.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.drararel.http.DataFetchMode.FetchMode;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.model.TagInfoList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Columns and tags, a column's articles page by page, one article, and the cache fallback. */
@RunWith(RobolectricTestRunner.class)
public class ColumnRequestsTest extends ServerTestSupport {

    private static List<String> names(TagInfoList list) {
        List<String> out = new ArrayList<String>();
        for (TagInfoList.TagInfo t : list.getList()) out.add(t.getTagName());
        return out;
    }

    private static List<String> titles(TagArticleList list) {
        List<String> out = new ArrayList<String>();
        for (ArticleItem a : list.getArticleList()) out.add(a.getTitle());
        return out;
    }

    /**
     * Only the tag name is set, and the column requests below are called with nothing else, so
     * every other TagInfo field keeps its default.
     */
    private static TagInfoList.TagInfo column(String tagName) {
        TagInfoList.TagInfo info = new TagInfoList.TagInfo();
        info.setTagName(tagName);
        return info;
    }

    @Test
    public void appInfoColumnTreeAndChildren() throws Exception {
        TagInfoList app = await(cb -> requester().fetchAppInfo(FetchMode.USE_HTTP_ONLY, cb));
        assertEquals(Arrays.asList("cat_app"), names(app));
        assertEquals("cat_15", app.getList().get(0).getAppProperty().getStartTag());

        // The app's tag cat_app and a count of 3 are passed with TREE_CAT. The reply is one flat
        // list in which cat_191's children follow it directly, so index 2 is cat_191 with
        // haveChildren 1 and index 3 names it as parent.
        TagInfoList tree = await(cb -> requester().fetchTagTask("", "cat_app", "3", "",
                BaseTagTask.TaskType.TREE_CAT, FetchMode.USE_HTTP_ONLY, cb));
        assertEquals(Arrays.asList("cat_15", "cat_13", "cat_191", "cat_1911", "cat_1912", "cat_244", "cat_14",
                "cat_1850", "cat_1896", "cat_intelligent_living"), names(tree));
        assertEquals("cat_app", tree.getList().get(0).getParentTagName());
        assertEquals("cat_191", tree.getList().get(3).getParentTagName());
        assertEquals(1, tree.getList().get(2).getHaveChildren());

        // fetchChildCats with cat_191 must give exactly the two children that the tree listed
        // under it, in the same order.
        TagInfoList children = await(cb -> requester().fetchChildCats("cat_191", cb));
        assertEquals(Arrays.asList("cat_1911", "cat_1912"), names(children));
    }

    @Test
    public void columnArticlesPageByOffset() throws Exception {
        TagInfoList.TagInfo col = column("cat_15");
        // Paging is by offset. An empty offset starts at the top, and each later page starts after
        // the offset of the previous page's last article. With a page size of 3, the expected
        // pages hold 3, 3 and then 2 titles, so the third call reaches the end of the column.
        TagArticleList first = await(cb -> requester().fetchColumnArticles(col, "", "3", null, cb));
        assertEquals(Arrays.asList("全球供应链进入重塑期", "央行年内首次降准落地", "新能源汽车出口再创新高"), titles(first));
        String offset = first.getArticleList().get(2).getOffset();
        TagArticleList second = await(cb -> requester().fetchColumnArticles(col, offset, "3", null, cb));
        assertEquals(Arrays.asList("跨境电商迎来监管新规", "城市更新撬动万亿投资", "人工智能重写白领工作"), titles(second));
        String offset2 = second.getArticleList().get(2).getOffset();
        TagArticleList third = await(cb -> requester().fetchColumnArticles(col, offset2, "3", null, cb));
        assertEquals(Arrays.asList("港股通扩容吸引南下资金", "年轻人的消费新逻辑"), titles(third));
        assertEquals("cat_15", third.getArticleList().get(0).getCat_id());
    }

    @Test
    public void oneArticleWithPicturesAudioAndLinks() throws Exception {
        ArticleItem a = await(cb -> requester().fetchArticleDetail(1009, cb));
        assertEquals("一家百年药企的数字化转型", a.getTitle());
        assertEquals("公司", a.getCatName());
        assertEquals(3, a.getPicList().size());
        assertEquals(server.getBaseUrl() + "/img/gallery/1009_0.png", a.getPicList().get(0).getUrl());
        assertEquals(server.getBaseUrl() + "/media/audio/1009.mp3", a.getArticleAudio().getUrl());
        assertEquals(server.getBaseUrl() + "/media/audio/1009_preview.mp3", a.getArticleAudio().getUnvipurl());
        assertTrue(a.getSlateLink().startsWith(server.getBaseUrl() + "/api/article/page?articleid=1009"));

        // The server has no article 4242, so the request fails and await gives null rather than
        // throwing.
        assertNull(await(cb -> requester().fetchArticleDetail(4242, cb)));
    }

    @Test
    public void httpFirstFallsBackToCachedCopyWhenServerIsDown() throws Exception {
        TagInfoList.TagInfo col = column("cat_13");
        // No fetch mode is passed here. The test depends on this call going to HTTP and storing
        // the reply, because the offline call below must return the same titles.
        TagArticleList online = await(cb -> requester().fetchColumnArticles(col, "", "4", null, cb));
        assertEquals(4, online.getArticleList().size());

        server.stop();
        assertNull("not cached, so it fails without the server", await(cb -> requester().fetchArticleDetail(1010, cb)));
        // Same column, offset and count as the online call, so the fallback looks for the copy
        // stored by exactly that request.
        TagArticleList offline = await(cb -> requester().fetchColumnArticles(col, "", "4", null, cb));
        assertNotNull(offline);
        assertEquals(titles(online), titles(offline));
    }
}
