package cn.com.obrafen.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import cn.com.obrafen.request.ServerTestSupport;
import cn.com.obrafen.widget.ArticleDetailItem;

/** A pushed article opened by its id alone; an id that the server does not hold shows the error view, and the toolbar leads back. */
@RunWith(RobolectricTestRunner.class)
public class PushArticleActivityTest extends ServerTestSupport {


    private PushArticleActivity open(int id) {
        Intent intent = new Intent(context, PushArticleActivity.class);
        intent.putExtra(ArticleActivity.KEY_ARTICLE_ID, id);
        return Robolectric.buildActivity(PushArticleActivity.class, intent).setup().get();
    }

    @Test
    public void pushedArticleOpensByItsId() throws Exception {
        View root = open(1010).getWindow().getDecorView();
        final ArticleDetailItem[] page = new ArticleDetailItem[1];
        waitUntil("article page shown", () -> (page[0] = find(root, ArticleDetailItem.class)) != null
                && page[0].getDetail() != null && page[0].getDetail().getArticleId() == 1010);
        assertEquals("芯片设计公司冲刺科创板", page[0].getDetail().getTitle());
    }

    @Test
    public void unknownIdShowsTheErrorViewAndGoesBack() throws Exception {
        PushArticleActivity activity = open(999999);
        View root = activity.getWindow().getDecorView();
        ProgressBar progress = find(root, ProgressBar.class);
        ViewGroup overlay = (ViewGroup) progress.getParent();
        // The error picture is the overlay's other child.
        waitUntil("error shown", () -> progress.getVisibility() == View.GONE && overlay.isShown()
                && overlay.getChildAt(1).getVisibility() == View.VISIBLE);
        ArticleDetailItem page = find(root, ArticleDetailItem.class);
        assertTrue(page == null || page.getDetail() == null);
        // The error picture is a word, and the toolbar's back button stays within reach (it ignores taps
        // within the first second).
        assertTrue(((ImageView) overlay.getChildAt(1)).getDrawable() instanceof BitmapDrawable);
        View back = ArticleActivityTest.shown(root, null, "返回");
        waitUntil("back leaves", () -> {
            tap(back);
            return activity.isFinishing();
        });
    }
}
