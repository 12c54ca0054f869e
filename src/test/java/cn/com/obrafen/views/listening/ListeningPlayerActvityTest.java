package cn.com.obrafen.views.listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.R;

/** Issue 5, job 1: the player screen opens on the chosen article, with the list's articles in its playlist. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListeningPlayerActvityTest {
    private static ArticleItem article(int id, String title) {
        ArticleItem item = new ArticleItem();
        item.setArticleId(id);
        item.setTitle(title);
        ArticleItem.ArticleAudio audio = new ArticleItem.ArticleAudio();
        audio.setName("音频·" + title);
        audio.setUrl("http://audio.test/" + id + ".mp3");
        audio.setUnvipurl("http://audio.test/" + id + "_p.mp3");
        item.setArticleAudio(audio);
        return item;
    }

    @Test
    public void opensOnArticleAndPlaylistPopupListsTheArticles() throws Exception {
        PlaybackManager.INSTANCE.resetAll();
        PlaybackManager.INSTANCE.updateArticle(article(1001, "第一篇"));
        Intent intent = new Intent().putExtra("currentItem", article(1002, "第二篇"));
        ListeningPlayerActvity player = Robolectric.buildActivity(ListeningPlayerActvity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("音频·第二篇", ((TextView) player.findViewById(R.id.player_title_tv)).getText().toString());

        savePng(player.getWindow().getDecorView());

        player.findViewById(R.id.play_list_item_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        ListView list = popup.getContentView().findViewById(R.id.play_control_list);
        assertEquals(2, list.getAdapter().getCount());
    }

    /** The screen as drawn, for a look by eye (outside the repo). */
    private static void savePng(android.view.View root) throws java.io.IOException {
        new java.io.File("/tmp/png-t5").mkdirs();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("/tmp/png-t5/player.png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
