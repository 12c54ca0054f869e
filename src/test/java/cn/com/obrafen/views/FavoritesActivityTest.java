/*
 * Checks that an article favourited from its pushed-article page shows up in the favourites list,
 * and that favouriting a second article leaves the pay_for_fav toast and keeps that article out of
 * the list. favourite() opens PushArticleActivity with the article id extra, polls until the
 * detail widget holds loaded data, calls buyFavorite and drains the main looper. FavoritesActivity
 * is then opened, and its window is walked with texts() on each poll until the expected title
 * appears.
 */
package cn.com.obrafen.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.com.obrafen.request.ServerTestSupport;
import cn.com.obrafen.widget.ArticleDetailItem;

/** Favourites: an article favourited on its page is listed; a paid article is refused for a non-member. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class FavoritesActivityTest extends ServerTestSupport {


    /**
     * Collects the text of each TextView under v, depth first, hidden ones included. An
     * AdapterView with an adapter is read through that adapter, one newly built row per position,
     * so rows off screen count too. An AdapterView without an adapter falls to the ViewGroup
     * branch, where only its laid-out children are read.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) texts(list.getAdapter().getView(i, null, list), out);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Opens the article by id, waits for its page and presses "favourite". */
    private void favourite(int id) throws Exception {
        Intent intent = new Intent(context, PushArticleActivity.class);
        intent.putExtra(ArticleActivity.KEY_ARTICLE_ID, id);
        PushArticleActivity article = Robolectric.buildActivity(PushArticleActivity.class, intent).setup().get();
        View root = article.getWindow().getDecorView();
        waitUntil("article " + id, () -> find(root, ArticleDetailItem.class) != null
                && find(root, ArticleDetailItem.class).getDetail() != null);
        article.buyFavorite();
        // Runs the tasks queued on the main thread, so the favourite's outcome, such as a toast,
        // has landed before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void favouritedArticleIsListedAndPaidOneRefused() throws Exception {
        favourite(1002);
        favourite(1010); // level 1: nobody here may read it
        assertEquals(context.getString(R.string.pay_for_fav), ShadowToast.getTextOfLatestToast());

        FavoritesActivity favs = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        List<String> shown = new ArrayList<String>();
        // The list is cleared on every poll so texts from earlier rounds do not pile up; after the
        // wait it holds one full pass, which the next assertion reads.
        waitUntil("favourites listed", () -> { shown.clear(); texts(favs.getWindow().getDecorView(), shown); return shown.contains("央行年内首次降准落地"); });
        assertFalse(String.valueOf(shown), shown.contains("芯片设计公司冲刺科创板"));
    }
}
