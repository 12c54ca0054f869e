/*
 * Opens BookListActivity against the test server with the extras that pick its mode:
 * booklist_tagname for a tag list or mylibrary, keyword for a search. It waits for rows or the
 * empty-state text, then checks the title, row texts, rank numbers, the empty state and opening a
 * book. Rows are read from the RecyclerView after a forced layout.
 */
package cn.com.obrafen.businessweek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.businessweek.epub.EpubActivity;
import cn.com.obrafen.request.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** BookListActivity in its three modes (a tag's list, search results, my library), against the server. */
@RunWith(RobolectricTestRunner.class)
public class BookListActivityTest extends ServerTestSupport {


    private static RecyclerView list(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.bookstore_rv);
        // Measures and lays out the list at a fixed 1080 by 20000, so the rows the tests read
        // exist as child views; the large height keeps them from being cut off.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    /**
     * row is a child index, which matches the adapter position because the list is laid out from
     * its top without scrolling.
     */
    private static String text(RecyclerView rv, int row, int id) {
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    private BookListActivity open(Intent intent) throws InterruptedException {
        BookListActivity activity = Robolectric.buildActivity(BookListActivity.class, intent).setup().get();
        // Either outcome ends the wait: at least one row, or the empty-state text shown. The list
        // is laid out again on each check, so rows that arrive later become children.
        waitUntil("list loaded", () -> list(activity).getChildCount() > 0
                || activity.findViewById(R.id.no_data_tv).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * A tag list with a name and position 2 numbers its rows with two-digit ranks, 01 and 02, and
     * shows the rank view.
     */
    @Test
    public void aRankedTagListNumbersItsBooks() throws Exception {
        // As the bookstore's "More" of its third row passes it.
        Intent intent = new Intent(context, BookListActivity.class)
                .putExtra("booklist_tagname", "book_hot").putExtra("booklist_name", "畅销排行").putExtra("position", 2);
        BookListActivity activity = open(intent);
        RecyclerView rv = list(activity);
        assertEquals("畅销排行", ((TextView) activity.findViewById(R.id.bookstore_title)).getText().toString());
        assertTrue(rv.getAdapter().getItemCount() >= 2);
        assertEquals("01", text(rv, 0, R.id.book_num));
        assertEquals("02", text(rv, 1, R.id.book_num));
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.book_num).getVisibility());
    }

    @Test
    public void searchFindsByTitleWithoutRanksAndSaysWhenNothingMatches() throws Exception {
        // A keyword puts the activity in search mode, where the one matching title is listed and
        // the rank view is GONE.
        BookListActivity found = open(new Intent(context, BookListActivity.class).putExtra("keyword", "财富"));
        RecyclerView rv = list(found);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("财富的逻辑", text(rv, 0, R.id.book_name));
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.book_num).getVisibility());

        // A search with no match shows the no-data text with its search message.
        BookListActivity none = open(new Intent(context, BookListActivity.class).putExtra("keyword", "没有这本书"));
        TextView noData = none.findViewById(R.id.no_data_tv);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals("未搜到相关结果", noData.getText().toString());
    }

    @Test
    public void myLibraryListsOwnedBooksAndOpensOneInTheReader() throws Exception {
        // A fresh server user owning one book is saved as the logged-in user, so the mylibrary
        // list loads that user's purchases.
        String uid = server.addUser("0086", "13900000019", "secret1");
        server.setPurchased(uid, "5003");
        UserInfo user = signedInUser(uid);
        UserUtils.saveLoginUser(context, user);

        BookListActivity activity = open(new Intent(context, BookListActivity.class)
                .putExtra("booklist_tagname", "mylibrary").putExtra("booklist_name", "我的图书馆").putExtra("position", 0));
        RecyclerView rv = list(activity);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("数字时代的商业模式", text(rv, 0, R.id.book_name));

        // Clicking the row opens the reader; the wait allows for the start arriving later.
        rv.getChildAt(0).performClick();
        waitUntil("reader opened", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(EpubActivity.class.getName(), reader.getComponent().getClassName());
        // The reader receives the book's title as epub_name.
        assertEquals("数字时代的商业模式", reader.getStringExtra("epub_name"));
    }

    @Test
    public void aTagListOpenedWithoutANameShowsTheColumnName() throws Exception {
        // With no booklist_name extra, the title shown is still the column's name.
        BookListActivity activity = open(new Intent(context, BookListActivity.class)
                .putExtra("booklist_tagname", "book_new").putExtra("position", 1));
        assertEquals("新书上架", ((TextView) activity.findViewById(R.id.bookstore_title)).getText().toString());
        assertTrue(list(activity).getAdapter().getItemCount() >= 2);
    }

    @Test
    public void anEmptyTagListSaysSoAndStopsLoading() throws Exception {
        // A tag with no books ends with the no-data text shown and the loading layout hidden.
        BookListActivity activity = open(new Intent(context, BookListActivity.class)
                .putExtra("booklist_tagname", "book_none").putExtra("booklist_name", "即将上架").putExtra("position", 1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data_tv).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.process_layout_activity).getVisibility());
    }

    @Test
    public void anEmptyLibrarySaysSoAndStopsLoading() throws Exception {
        // A signed-in user with no purchases gets an empty adapter and the same empty state.
        UserUtils.saveLoginUser(context, signedInUser(server.addUser("0086", "13900000020", "secret1")));
        BookListActivity activity = open(new Intent(context, BookListActivity.class)
                .putExtra("booklist_tagname", "mylibrary").putExtra("booklist_name", "我的图书馆").putExtra("position", 0));
        assertEquals(0, list(activity).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data_tv).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.process_layout_activity).getVisibility());
    }
}
