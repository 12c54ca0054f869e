/*
 * Exercises the card screens against the test server with two accounts: a writer who owns two
 * cards and a reader who views them. Before each test the card caches are reset through their
 * static sInstance fields and the cards are posted through UserApiManager, so each screen starts
 * with nothing cached. Tests save the reader or the writer as signed in, open an activity, poll
 * with waitFor until its list fills, and inspect rows by asking the adapter for views directly.
 * Two tests stop the server to see what is shown without it, then start a new one so teardown has
 * a server to stop.
 */
package cn.com.ralrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.request.ServerTestSupport;
import cn.com.ralrinix.model.Card;
import cn.com.ralrinix.request.UserApiManager;
import cn.com.ralrinix.widget.UserCardInfoPage;
import cn.com.ralrinix.widget.UserListPage;

/** Cards between users: the square (and its local cache), a user's card page, fans, card detail, one's own cards. */
@RunWith(RobolectricTestRunner.class)
public class CardScreensTest extends ServerTestSupport {
    /**
     * Server uids of the two accounts, created anew in each setup.
     */
    private String writer;
    private String reader;

    /** The card caches are singletons: a fresh database per test. */
    @Before
    public void freshCaches() throws Exception {
        // Each cache class keeps a static sInstance, and setting it to null by reflection forces a
        // new instance that holds none of the last test's data. A renamed field makes
        // getDeclaredField throw.
        for (Class<?> c : new Class<?>[]{cn.com.ralrinix.database.CardStore.class,
                cn.com.ralrinix.database.UserCardInfoDatabase.class, cn.com.ralrinix.database.TimelineDatabase.class,
                cn.com.ralrinix.database.UserCardDatabase.class, cn.com.ralrinix.database.UserManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        writer = server.addUser("0086", "13912345678", "pass1234");
        server.user(writer).nickname = "小红";
        reader = server.addUser("0086", "13912345679", "pass1234");
        server.user(reader).nickname = "小明";
        // Two cards by the writer, posted in order; the square lists the second one first. Their
        // times are epoch seconds.
        for (String text : new String[]{"第一张名片", "第二张名片"}) {
            Card.CardItem card = new Card.CardItem();
            card.setUid(writer);
            card.setContents(text);
            card.setTime(String.valueOf(System.currentTimeMillis() / 1000));
            // await blocks until the API callback fires, so both cards exist before any test
            // begins.
            await(cb -> UserApiManager.getInstance(context).addCardAction(card, cb));
        }
    }

    private void signIn(String uid, String nickname) {
        UserInfo user = signedInUser(uid);
        user.setNickName(nickname);
        UserUtils.saveLoginUser(context, user);
    }

    private static ListAdapter items(ListView list) {
        ListAdapter a = list.getAdapter();
        // Unwraps a header or footer wrapper so that counts and positions refer to the cards
        // alone.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Signs the reader in and opens the square once its two cards are listed. */
    private ListView squareOfReader() throws Exception {
        signIn(reader, "小明");
        SquareActivity square = Robolectric.buildActivity(SquareActivity.class).setup().get();
        ListView list = square.findViewById(R.id.square_list_view);
        // A count of two means both setup cards have arrived.
        waitFor(() -> items(list).getCount() == 2);
        return list;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void squareShowsEveryonesCardsAndKeepsThemWhenOffline() throws Exception {
        ListView list = squareOfReader();
        // Asks the adapter for row 0 with no convert view, so the row is built fresh.
        View newest = items(list).getView(0, null, list);
        assertEquals("第二张名片", text(newest, R.id.item_card_content));
        assertEquals("小红", text(newest, R.id.item_user_name));

        // With the server stopped, a new square still shows both cards from its local cache.
        server.stop();
        SquareActivity offline = Robolectric.buildActivity(SquareActivity.class).setup().get();
        ListView cached = offline.findViewById(R.id.square_list_view);
        assertEquals(2, items(cached).getCount());
        // A new server on a free port (port 0), so the teardown's stop has a server to act on.
        server = new stubserver.SlateServer().start(0); // for stopServer
    }

    @Test
    public void deletedCardShowsNoTextInARecycledRow() throws Exception {
        // Card id 1 is the writer's first card, as the detail test shows, and it is deleted before
        // the square opens.
        await(cb -> UserApiManager.getInstance(context).deleteCard(writer, "1", cb));
        ListView list = squareOfReader();
        View row = items(list).getView(0, null, list);
        assertEquals("第二张名片", text(row, R.id.item_card_content));
        // Row 1 is built by reusing row 0 as its convert view, so the first row's text must be
        // cleared for the deleted card.
        assertEquals("", text(items(list).getView(1, row, list), R.id.item_card_content));
    }

    @Test
    public void userCardPageFollowsAndListsTheFan() throws Exception {
        signIn(reader, "小明");
        UserInfo shown = new UserInfo();
        shown.setUid(writer);
        shown.setNickName("小红");
        UserCardActivity page = Robolectric.buildActivity(UserCardActivity.class,
                new Intent(context, UserCardActivity.class).putExtra(UserCardInfoPage.USER_EXTRA, shown)).setup().get();
        TextView cards = page.findViewById(R.id.card_number);
        TextView follow = page.findViewById(R.id.button_follow);
        // Waits until both the card count and the follow label show the writer's state.
        waitFor(() -> "2".equals(cards.getText().toString())
                && "关注".equals(follow.getText().toString()));
        assertEquals("0", text(page.getWindow().getDecorView(), R.id.fan_number));
        follow.performClick();
        waitFor(() -> "已关注".equals(follow.getText().toString()));
        // The follow must be recorded on the server, not just shown in the label.
        assertTrue(server.getState().followsUser(reader, writer));

        page.findViewById(R.id.card_info_layout_fans).performClick();
        Intent fans = shadowOf(page).getNextStartedActivity();
        assertEquals(RecommendUserActivity.class.getName(), fans.getComponent().getClassName());
        // The fans entry opens the user list in its fans mode.
        assertEquals(UserListPage.TYPE_FANS, fans.getIntExtra(UserListPage.PAGE_TYPE_KEY, -1));
        RecommendUserActivity list = Robolectric.buildActivity(RecommendUserActivity.class, fans).setup().get();
        ListView users = list.findViewById(R.id.recommend_user_list_view);
        // The one fan listed is the reader who has just followed.
        waitFor(() -> items(users).getCount() == 1);
        assertEquals("他的粉丝", text(list.getWindow().getDecorView(), R.id.recommend_user_bar_title));
        assertEquals("小明", text(items(users).getView(0, null, users), R.id.recommend_user_name));
    }

    @Test
    public void recommendedUsersFollowAllAndOwnCardsOnHomePage() throws Exception {
        signIn(reader, "小明");
        RecommendUserActivity recommend = Robolectric.buildActivity(RecommendUserActivity.class,
                new Intent(context, RecommendUserActivity.class).putExtra(UserListPage.PAGE_TYPE_KEY, 0)).setup().get();
        ListView users = recommend.findViewById(R.id.recommend_user_list_view);
        waitFor(() -> items(users).getCount() == 1);
        recommend.findViewById(R.id.button_follow_all).performClick();
        waitFor(() -> server.getState().followsUser(reader, writer));

        // Signs the writer in instead; their home page lists both of their own cards and hides the
        // empty tip.
        signIn(writer, "小红");
        MyHomePageActivity home = Robolectric.buildActivity(MyHomePageActivity.class).setup().get();
        ListView mine = home.findViewById(R.id.square_list_view);
        waitFor(() -> items(mine).getCount() == 2);
        assertEquals(View.GONE, home.findViewById(R.id.square_no_tip).getVisibility());
    }

    @Test
    public void followAllBeforeAnyUserIsListedFollowsNobody() throws Exception {
        signIn(reader, "小明");
        // The server is stopped before the page opens, so the recommend list stays empty;
        // follow-all on it must do nothing and leave the screen open.
        server.stop();
        RecommendUserActivity recommend = Robolectric.buildActivity(RecommendUserActivity.class,
                new Intent(context, RecommendUserActivity.class).putExtra(UserListPage.PAGE_TYPE_KEY, 0)).setup().get();
        awaitAppThreads();
        recommend.findViewById(R.id.button_follow_all).performClick();
        awaitAppThreads();
        assertEquals(0, items(recommend.findViewById(R.id.recommend_user_list_view)).getCount());
        assertTrue(!recommend.isFinishing());
        server = new stubserver.SlateServer().start(0); // for stopServer
    }

    @Test
    public void cardDetailTakesACommentAndAnUnknownCardShowsNothing() throws Exception {
        signIn(reader, "小明");
        CardDetailActivity detail = Robolectric.buildActivity(CardDetailActivity.class,
                new Intent(context, CardDetailActivity.class).putExtra(CardDetailActivity.EXTRA_CARD_ID, "1")).setup().get();
        // Waits until the pager has built the comment page and the head shows the text of card 1.
        waitFor(() -> commentList(detail) != null
                && "第一张名片".equals(text(detail.getWindow().getDecorView(), R.id.card_detail_head_content)));
        ((EditText) detail.findViewById(R.id.card_detail_comment_input)).setText("写得好");
        detail.findViewById(R.id.card_detail_comment_send).performClick();
        waitFor(() -> items(commentList(detail)).getCount() == 1);
        // Sending the comment clears the input box.
        assertEquals("", ((EditText) detail.findViewById(R.id.card_detail_comment_input)).getText().toString());

        CardDetailActivity unknown = Robolectric.buildActivity(CardDetailActivity.class,
                new Intent(context, CardDetailActivity.class).putExtra(CardDetailActivity.EXTRA_CARD_ID, "99")).setup().get();
        // The unknown id 99 is answered with the no_data toast.
        waitFor(() -> unknown.getString(R.string.no_data)
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /** The comment list of the card page shown, once the pager has built it. */
    private static ListView commentList(CardDetailActivity detail) {
        // The pager builds its pages on the next frame.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        // Each call advances the looper by 50 ms, so polling this inside waitFor also drives the
        // pager. Returns null until the page exists, or if the view found is not a ListView.
        View list = detail.findViewById(R.id.card_detail_comment_list);
        return list instanceof ListView ? (ListView) list : null;
    }
}
