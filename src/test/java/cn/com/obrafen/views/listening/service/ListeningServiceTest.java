/*
 * Checks which audio source the listening service gives its player for an article. A signed-in
 * non-member gets the preview URL, and the same user gets the full URL after the server makes them
 * a member and they log in again; an article without audio gets no source at all. Each check
 * builds the service with the article in its intent, binds it by hand and reads the source from
 * the static player through Robolectric's media shadow. That static field outlives a single
 * service, so a test that expects no player must clear it first.
 */
package cn.com.obrafen.views.listening.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.request.ServerTestSupport;
import cn.com.ralrinix.request.UserApiManager;

/** ListeningService plays the full audio to a member and the preview to anyone else. */
@RunWith(RobolectricTestRunner.class)
public class ListeningServiceTest extends ServerTestSupport {
    private static final String FULL = "http://audio.test/full.mp3";
    private static final String PREVIEW = "http://audio.test/preview.mp3";

    /**
     * Article 1003 at level 1 with both a full and a preview URL, so the two assertions of the
     * first test differ only in the user's membership.
     */
    private static ArticleItem paidArticle() {
        ArticleItem item = new ArticleItem();
        item.setArticleId(1003);
        item.getProperty().setLevel(1);
        ArticleItem.ArticleAudio audio = new ArticleItem.ArticleAudio();
        audio.setName("听文章");
        audio.setUrl(FULL);
        audio.setUnvipurl(PREVIEW);
        item.setArticleAudio(audio);
        return item;
    }

    /** Binds the service to the item as the controller does; returns the source its player got. */
    private static DataSource boundSource(ArticleItem item) {
        // The shadow player uses registered media info for any source it is given: here 60 s for
        // the full audio and 10 s for the preview, each with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FULL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PREVIEW), new ShadowMediaPlayer.MediaInfo(10000, 0));
        Intent intent = new Intent().putExtra("play_model", item);
        ListeningService service = Robolectric.buildService(ListeningService.class, intent).create().get();
        // create() alone does not bind, so onBind is called with the same intent, as the
        // controller's binding would.
        service.onBind(intent);
        return ListeningService.player == null ? null : shadowOf(ListeningService.player).getDataSource();
    }

    @Test
    public void nonMemberGetsPreviewAndMemberSetOnServerGetsFullAudio() throws Exception {
        String uid = server.addUser("0086", "13912345670", "pass1234");
        UserInfo plain = await(cb -> UserApiManager.getInstance(context).login(context, "0086", "13912345670", "pass1234", cb));
        UserUtils.saveLoginUser(context, plain);
        assertEquals(DataSource.toDataSource(PREVIEW), boundSource(paidArticle()));

        // Member level 1 until 30 days from now in epoch seconds, that is now plus 2,592,000.
        // Logging in again is what brings this change into the saved user.
        server.setMember(uid, 1, System.currentTimeMillis() / 1000 + 30 * 86400L);
        UserInfo member = await(cb -> UserApiManager.getInstance(context).login(context, "0086", "13912345670", "pass1234", cb));
        UserUtils.saveLoginUser(context, member);
        assertEquals(DataSource.toDataSource(FULL), boundSource(paidArticle()));
    }

    @Test
    public void articleWithoutAudioLeavesThePlayerIdle() {
        // Drops a player left by an earlier test; otherwise the null check in boundSource would
        // see that player instead.
        ListeningService.player = null;
        ArticleItem silent = new ArticleItem();
        silent.setArticleId(5);
        assertNull(boundSource(silent));
    }
}
