/*
 * A bound service that plays article audio through one static MediaPlayer and is controlled
 * through the PlaybackBinder it returns. onBind registers the service with PlaybackManager,
 * releases any previous player and starts preparing the audio of the "play_model" item. The binder
 * reports preparation to its listener as message what 2 and completion as what 3. It also
 * broadcasts status changes with play_mode codes: 1 pause, 2 start, 11 resume and 3 stop or
 * completion. After start or resume2, a progress task reports the player position every 100 ms for
 * as long as the playing, released and player state allow.
 */
package cn.com.obrafen.views.listening.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.views.listening.PlaybackManager;

import java.io.IOException;
import java.util.List;

public class ListeningService extends Service {
    public PlaybackBinder binder = new PlaybackBinder();
    /**
     * Static, so one player is shared by every instance of this service; onBind releases the
     * previous one before preparing a new item.
     */
    public static MediaPlayer player;
    /**
     * Static list that the binder reads and replaces through getPlaylist and setPlaylist.
     */
    public static List<ArticleItem> playlist;
    public boolean playing = false;
    public boolean looping = false;
    public ArticleItem currentItem;
    /**
     * Set whenever the player is released; reportProgress checks it so that it never queries a
     * released player.
     */
    private boolean released = false;

    public void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the notification with id 0.
        notificationManager.cancel(0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        PlaybackManager.INSTANCE.setService(this);
        if (player != null) {
            player.release();
            playing = false;
            player = null;
            released = true;
        }
        // When the extra is missing or has no audio, the binder is returned without preparing
        // anything.
        currentItem = (ArticleItem) intent.getSerializableExtra("play_model");
        if (currentItem != null && currentItem.getArticleAudio() != null) {
            String filename = getAudioUrl(currentItem);
            binder.playUrl(filename);
        }
        return binder;
    }

    private String getAudioUrl(ArticleItem item) {
        // Users with VIP access to the item get its full audio URL; everyone else gets the non-VIP
        // URL.
        if (LinkRouter.hasVipAccess(getBaseContext(), item)) {
            return item.getArticleAudio().getUrl();
        } else {
            return item.getArticleAudio().getUnvipurl();
        }
    }

    /**
     * onMessage receives what 2 when the audio is prepared and what 3 when playback completes;
     * onProgress receives the position in milliseconds.
     */
    public interface PlaybackListener {
        void onMessage(Message msg);

        void onProgress(int position);
    }

    public class PlaybackBinder extends Binder {
        private PlaybackListener listener;
        public boolean completed = false;

        //Handler task!!!
        Handler handler = new Handler();
        /**
         * Runs reportProgress, which posts this same task again, forming a 100 ms loop.
         */
        Runnable progressTask = new Runnable() {
            @Override
            public void run() {
                reportProgress();
            }
        };


        /**
         * The loop ends on the first run after the player is gone, released or paused. The
         * listener is called without a null check here, so setListener must come before start or
         * resume2.
         */
        private void reportProgress() {
            if (player == null || released || !playing) {
                return;
            }
            int current2 = player.getCurrentPosition();
            listener.onProgress(current2);
            handler.postDelayed(progressTask, 100);
        }

        public void pause() {
            if (player != null && player.isPlaying()) {
                player.pause();
                playing = false;
                broadcastStatus(1);
            }
        }

        public void seek(int p) {
            if (player != null) {
                player.seekTo(p);
            }
        }

        /**
         * A new player is created only when none exists and nothing is playing; otherwise the
         * existing player is reused. Playback does not begin here: the caller should call start
         * once the what 2 message arrives.
         */
        public void playUrl(String path) {
            if (player == null && !playing) {
                player = new MediaPlayer();
                released = false;
            }
            try {
                player.setDataSource(path);
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Message msg = new Message();
                        msg.what = 2;
                        if (listener != null) {
                            listener.onMessage(msg);
                        }
                    }
                });
                player.prepareAsync();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playing = false;
                        // completed is set here, and looping is cleared, so a later getLoopState
                        // reports 0 until setLooping is called again.
                        completed = true;
                        looping = false;
                        Message msg = new Message();
                        msg.what = 3;
                        if (listener != null) {
                            listener.onMessage(msg);
                        }
                        broadcastStatus(3);
                    }
                });
                player.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                    @Override
                    public boolean onInfo(MediaPlayer arg0, int arg1, int arg2) {
                        // Returning false leaves every info event unhandled.
                        return false;
                    }
                });
            } catch (IllegalArgumentException e) {
                Log.e("hhjj", "onPrepared  IllegalArgumentException");
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        /**
         * Works like start but posts the progress task before setting playing and broadcasts code
         * 11 instead of 2.
         */
        public void resume2() {
            if (player == null || playing) {
                return;
            }
            Log.e("resume()", "点击重新播放");
            player.start();
            handler.post(progressTask);
            playing = true;
            broadcastStatus(11);
        }

        /**
         * Does nothing when there is no player or it is already playing, so repeated calls do not
         * start a second progress loop.
         */
        public void start() {
            if (player != null && !playing) {
                player.start();
                playing = true;
                broadcastStatus(2);
                handler.post(progressTask);
            }
        }

        public void setSpeed2(float speeds) {
            // Playback parameters exist only from API 23 onward; on older versions the speed is
            // left unchanged.
            if (Build.VERSION.SDK_INT >= 23) {
                if (player.isPlaying()) {
                    player.setPlaybackParams(player.getPlaybackParams().setSpeed(speeds));
                } else {
                    player.setPlaybackParams(player.getPlaybackParams().setSpeed(speeds));
                    // Pausing after the speed change keeps a player that was not playing from
                    // being left running.
                    player.pause();
                }
            } else {
                return;
            }


        }

        public void onConnect() {
        }

        public void onDisconnect() {

        }

        public void setListener(PlaybackListener listener) {
            this.listener = listener;
        }

        public List<ArticleItem> getPlaylist() {
            return playlist;
        }

        public void setPlaylist(List<ArticleItem> playlist) {
            ListeningService.playlist = playlist;
        }

        public void setReleased() {
            released = true;
        }

        public ArticleItem getCurrentItem() {
            return currentItem;
        }

        /**
         * The flag is stored even without a player, so getLoopState reflects it; the player itself
         * gets it only if one exists now.
         */
        public void setLooping(boolean loop) {
            looping = loop;
            if (player != null) {
                player.setLooping(loop);
            }
            Log.e("改变循环状态", looping ? "循环" : "不循环");
        }

        public int getLoopState() {
            return looping ? 1 : 0;
        }

        /**
         * Returns the duration only while playing and 0 when paused, missing or when the call
         * throws.
         */
        public int getDuration() {
            try {
                if (player != null && player.isPlaying()) {
                    return player.getDuration();
                }
            } catch (Exception e) {
                return 0;
            }
            return 0;
        }

        protected boolean isCompleted() {
            return completed;
        }

        public boolean isPlaying() {
            return playing;
        }

        @SuppressLint("UseValueOf")
        public void broadcastStatus(int status) {
            Intent intent = new Intent("cn.com.obrafen.articlelistening.music_change");
            intent.putExtra("playing_status", playing);
            intent.putExtra("playing_item", currentItem);
            intent.putExtra("playing_title", currentItem.getTitle());
            intent.putExtra("playing_title_id", currentItem.getArticleId());
            intent.putExtra("play_mode", status);
            sendBroadcast(intent);
        }

        /**
         * Releases the player and sets it to null, so the next playUrl creates a fresh one.
         */
        public void stop() {
            if (player != null) {
                player.release();
                released = true;
                player = null;
                playing = false;
                broadcastStatus(3);
            }
        }
    }
}
