/*
 * Starts screens directly with hand-built intents and checks what they show against the test
 * server: the author centre, a shop section, an issue list, the new-book column grids and the
 * floating service's overlay window. texts() and shown() flatten a window into its visible texts,
 * including adapter rows that are off screen. Several tests poll with waitUntil because the
 * screens fill asynchronously. The floating-service tests count views in the shadow window manager
 * against a starting count, so windows already present do not skew the result.
 */
package cn.com.obrafen.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.obrafen.businessweek.MainActivity;
import cn.com.obrafen.businessweek.jingxuan.ShangchengListActivity;
import cn.com.obrafen.model.AppValue;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.TagInfoList;
import cn.com.obrafen.request.ServerTestSupport;
import cn.com.obrafen.util.ArticleLinkOpener;
import cn.com.obrafen.views.column.book.NewBookActivity;
import org.robolectric.android.controller.ServiceController;

/** Screens that nothing in the app opens yet run when started with the extras they read. */
@RunWith(RobolectricTestRunner.class)
public class StartedWithExtrasTest extends ServerTestSupport {


    /**
     * Walks the view tree like a plain text collector, but a TextView counts only when its own
     * visibility is VISIBLE; the visibility of its parents is not checked. Adapter rows are built
     * anew from the adapter for each position.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) texts(list.getAdapter().getView(i, null, list), out);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static String shown(android.app.Activity a) {
        List<String> out = new ArrayList<String>();
        texts(a.getWindow().getDecorView(), out);
        // The list printed as one string, for example "[a, b]", so callers can search it with
        // contains.
        return String.valueOf(out);
    }

    @Test
    public void authorCenterShowsTheAuthorAndListsTheirArticles() throws Exception {
        ArticleItem.ZhuanlanAuthor author = new ArticleItem.ZhuanlanAuthor();
        author.setId("author_1");
        author.setName("王芳");
        author.setDesc("本刊资深记者");
        ArticleItem item = new ArticleItem();
        item.setZhuanlanAuthor(author);
        // The author reaches the screen inside an ArticleItem under the author_info extra.
        Intent intent = new Intent(context, AuthorCenterActivity.class).putExtra("author_info", item);
        AuthorCenterActivity page = Robolectric.buildActivity(AuthorCenterActivity.class, intent).setup().get();
        assertEquals("王芳", ((TextView) page.findViewById(R.id.author_center_name)).getText().toString());
        assertEquals("本刊资深记者", ((TextView) page.findViewById(R.id.author_center_desc)).getText().toString());
        // detail_list holds a single child, and the article ListView is later found inside it.
        assertTrue(((ViewGroup) page.findViewById(R.id.detail_list)).getChildCount() == 1);
        // The author gave no colour: the header under the white name is still opaque, not white.
        int header = ((ColorDrawable) page.findViewById(R.id.author_center_info).getBackground()).getColor();
        int name = ((TextView) page.findViewById(R.id.author_center_name)).getCurrentTextColor();
        // The header's background must be a ColorDrawable for the cast above. This check passes
        // when its alpha is 255 and its colour differs from the name's text colour, with the hex
        // colour as the failure message.
        assertTrue(Integer.toHexString(header), Color.alpha(header) == 255 && header != name);

        // The list: the articles of 王芳 on the server, none of another author; a tap on a row opens it.
        View detail = page.findViewById(R.id.detail_list);
        waitUntil("the author's articles", () -> find(detail, ListView.class) != null
                && shownTexts(find(detail, ListView.class)).contains("港股通扩容吸引南下资金"));
        ListView list = find(detail, ListView.class);
        List<String> rows = new ArrayList<String>(shownTexts(list));
        // Scrolls half a list height at a time while the list can move down, for at most 30 steps,
        // idling the looper so new rows are bound, and gathers the texts of each pass. Rows seen
        // twice only repeat in the list, which contains and containsAll ignore.
        for (int step = 0; step < 30 && list.canScrollList(1); step++) {
            list.scrollListBy(list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
            rows.addAll(shownTexts(list));
        }
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("保险资金加仓权益资产", "黄金还能涨多久")));
        assertFalse(rows.toString(), rows.contains("央行年内首次降准落地"));
        tapRow(list, "黄金还能涨多久");
        Intent article = shadowOf(page).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        // The article is passed as an ArticleParams under transferarticle, and its tag name is the
        // author's id, author_1, not a column tag.
        ArticleLinkOpener.ArticleParams params = (ArticleLinkOpener.ArticleParams) article.getSerializableExtra("transferarticle");
        assertEquals(1037, params.getArticleId());
        assertEquals("author_1", params.getTagName());
    }

    @Test
    public void shopSectionListsItsTagsArticles() throws Exception {
        // The section is picked by the ShangchengList_senid extra; the list then shows that
        // section's title and its articles.
        Intent intent = new Intent(context, ShangchengListActivity.class).putExtra("ShangchengList_senid", "app1_pay_2019_android");
        ShangchengListActivity page = Robolectric.buildActivity(ShangchengListActivity.class, intent).setup().get();
        ListView list = page.findViewById(R.id.shang_list_view);
        waitUntil("the section's articles", () -> shownTexts(list).contains("央行年内首次降准落地"));
        assertEquals("电子刊", ((TextView) page.findViewById(R.id.shang_list_title)).getText().toString());
        // cat_15 (the section's cms_tag_id) only: an article of cat_13 is not among them, nor the home feed's blocks.
        assertFalse(shownTexts(list).contains("一家百年药企的数字化转型"));
        assertFalse(shownTexts(list).contains("城市实验室"));
        tapRow(list, "央行年内首次降准落地");
        Intent article = shadowOf(page).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        // The tapped row's id reaches the article screen as a string extra, not an int.
        assertEquals("1002", article.getStringExtra("key_push_article_id"));
    }

    @Test
    public void issueListShowsTheIssuesArticles() throws Exception {
        TagInfoList.TagInfo issue = new TagInfoList.TagInfo();
        issue.setTagName("issue_2026_12");
        // The issue carries its tag name and a start and end time, and the page is expected to
        // list articles from within that span.
        issue.getIssueProperty().setStartTime(1795395200L);
        issue.getIssueProperty().setEndTime(1796000000L);
        Intent intent = new Intent(context, IssueListDetailActivity.class).putExtra("issue_taginfo", issue);
        IssueListDetailActivity page = Robolectric.buildActivity(IssueListDetailActivity.class, intent).setup().get();
        waitUntil("articles of the issue's days", () -> shown(page).contains("全球供应链进入重塑期"));
    }

    @Test
    public void newBookListsTheColumns() throws Exception {
        // MainActivity runs here only to load AppValue.defaultColumnList, and the wait below
        // confirms it is filled before NewBookActivity is built.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("column tree loaded", () -> !AppValue.defaultColumnList.getList().isEmpty());
        NewBookActivity page = Robolectric.buildActivity(NewBookActivity.class).setup().get();
        // The cells laid out in the two grids, not what their adapters could give.
        List<String> cells = new ArrayList<String>();
        // On each poll, cells are gathered again from the laid-out children of both grids, each
        // read from its book_column_name view.
        waitUntil("columns shown", () -> {
            cells.clear();
            for (int id : new int[]{R.id.booked_gridview, R.id.booking_gridview}) {
                ViewGroup grid = page.findViewById(id);
                for (int i = 0; i < grid.getChildCount(); i++) cells.add(((TextView) grid.getChildAt(i).findViewById(R.id.book_column_name)).getText().toString());
            }
            return cells.contains("公司");
        });
    }

    @Test
    public void floatingServiceAddsItsWindowOnlyWithPermission() {
        ReadingHistoryActivity history = Robolectric.buildActivity(ReadingHistoryActivity.class).setup().get();
        // Without the overlay permission the settings screen is asked for it.
        ShadowSettings.setCanDrawOverlays(false);
        history.startFloatingService(null);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(history).getNextStartedActivity().getAction());

        // With overlays allowed, the same call starts FloatingService; building the service from
        // that intent and starting it adds one window to the shadow window manager.
        ShadowSettings.setCanDrawOverlays(true);
        history.startFloatingService(null);
        Intent started = shadowOf(history).getNextStartedService();
        assertNotNull(started);
        assertEquals(FloatingService.class.getName(), started.getComponent().getClassName());
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(wm);
        int before = windows.getViews().size();
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(FloatingService.class, started).create().startCommand(0, 1);
        assertEquals(before + 1, windows.getViews().size());
    }

    @Test
    public void floatingServiceShowsOneWindowAndTakesItAwayWhenStopped() {
        ShadowSettings.setCanDrawOverlays(true);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(wm);
        int before = windows.getViews().size();
        ServiceController<FloatingService> service =
                Robolectric.buildService(FloatingService.class, new Intent(context, FloatingService.class)).create();
        // Started twice (the button tapped again): still one floating window.
        service.startCommand(0, 1);
        // Start id 2 differs from the first call's 1, as a real second start would.
        service.startCommand(0, 2);
        assertEquals(before + 1, windows.getViews().size());
        // Stopped: its window goes.
        service.destroy();
        assertEquals(before, windows.getViews().size());
    }
}
