package cn.com.obrafen.businessweek;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.media.MediaPlayer;
import android.text.TextUtils;

import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.LogUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.model.ArticleItem;

import java.io.IOException;

/**
 * The bound audio service; MusicConnection keeps the bound instance in MyApplication. It plays the
 * shop's FM items (MainActivity gets them by the broadcast "cn.com.obrafen.audio"): an FM member gets
 * the full audio, anyone else the preview. When an audio ends it sends "cn.com.obrafen.audio.stop".
 */
public class MusicService extends Service {
    public static final String ACTION_STOP = "cn.com.obrafen.audio.stop";
    private final IBinder binder = new MusicBinder();
    private MediaPlayer player;
    /** The FM item that plays or is paused; null when stopped. */
    private ArticleItem item;
    /** Playing or about to play (preparing); false while paused or stopped. */
    private boolean playing;

    /** Plays the item's audio; the item that is already on pauses or resumes instead. */
    public void play(ArticleItem article) {
        if (article == null) {
            return;
        }
        if (player != null && item != null && item.getArticleId() == article.getArticleId()) {
            if (playing) {
                player.pause();
            } else {
                player.start();
            }
            playing = !playing;
            return;
        }
        stop();
        String url = getAudioUrl(article);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        item = article;
        playing = true;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (playing) {
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                sendBroadcast(new Intent(ACTION_STOP).setPackage(getPackageName()));
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            LogUtils.logException(e);
            stop();
        }
    }

    /** The full audio for a member of read level 3 (the level the shop grants FM by), otherwise the preview. */
    private String getAudioUrl(ArticleItem article) {
        ArticleItem.ArticleAudio audio = ListUtils.isNotEmpty(article.getAudioList())
                ? article.getAudioList().get(0) : article.getArticleAudio();
        if (audio == null) {
            return null;
        }
        return UserUtils.hasReadLevel(this, 3) ? audio.getUrl() : audio.getUnvipurl();
    }

    /** Stops and forgets the item. */
    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        playing = false;
        item = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** The FM item that plays or is paused; null when stopped. */
    public ArticleItem getItem() {
        return item;
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static class MusicConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (!(service instanceof MusicBinder)) {
                return; // no binder: the service is not available
            }
            MyApplication.musicService = ((MusicBinder) service).getService();
            MyApplication.isMusicBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MyApplication.musicService = null;
            MyApplication.isMusicBound = false;
        }
    }
}
