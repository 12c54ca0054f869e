/*
 * Runs a full-screen player for audio articles on top of the shared PlaybackManager.INSTANCE
 * singleton. onCreate inflates the layout, wires the controls in initViews and then calls
 * loadPlaybackData. That method picks what to play from the launching Intent, from the manager's
 * existing playlist, or from a fresh fetchLatest request. Each time, the local playlist field is
 * rebuilt as a copy of the manager's list and handed back through loadArticles so the two stay in
 * step. The ListeningPlayerView callbacks (cover, title, play state, progress) update the views
 * and re-read the current article from the list controller.
 */
package cn.com.obrafen.views.listening;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.share.SharePopup;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.views.PushArticleActivity;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.listening.controller.ListeningController;
import cn.com.obrafen.views.listening.control.PlayerControlPopup;
import cn.com.obrafen.views.listening.service.ArticleHistory;
import cn.com.obrafen.views.listening.service.ListeningService;
import cn.com.obrafen.views.listening.view.ListeningPlayerView;
import cn.com.obrafen.views.listening.view.ListeningProgressDrawable;
import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.ListUtils;
import cn.com.ralrinix.vip.PlaybackOption;
import cn.jzvd.JZUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 单期制音频播放详情
 */

public class ListeningPlayerActvity extends SlateBaseActivity implements ListeningPlayerView{

    /**
     * Starts the controller's current article when clicked. resetPlayer disables it and dims it to
     * alpha 0.6.
     */
    ImageView playButton;

    ImageView backButton;

    ImageView shareButton;

    View timerView;

    View speedView;

    View playlistView;

    View jumpArticleView;

    TextView timerTextView;

    TextView speedTextView;

    SeekBar progressSeekBar;

    View lastItemView;

    View nextItemView;

    /**
     * Set only when the playlist popup is opened, so setPlayInfoMsg can refresh that popup's
     * selection. onPlayControlDismissed clears it back to null.
     */
    private PlayerControlPopup playControlDialog;

    /**
     * Article that the share and jump actions use. It is set from the Intent and by
     * showArticleItem, and re-read from the controller whenever the cover or title callback fires.
     */
    ArticleItem currentArticleItem;

    boolean isTimerActive = false;

    /**
     * Read from the "autoPlay" extra. When true, loadPlaybackData posts a click on playButton
     * after choosing an article.
     */
    boolean autoPlay = false;
    /**
     * Read from the "SOURCE_PLAYER" extra and defaults to -1 when the extra is absent.
     */
    int sourcePlayer = -1;

    /**
     * Local copy of the manager's playlist. It is cleared and refilled before each loadArticles
     * call.
     */
    private ArrayList<ArticleItem> playlist = new ArrayList<>();

    /**
     * Scans linearly for the first entry with a matching id and shows it. This only changes the
     * title, cover and currentArticleItem, not playback. If no entry matches, the screen stays as
     * it was.
     */
    private void playArticleById(int articleId) {
        int mCount = playlist.size();
        for (int i = 0; i < mCount; i++) {
            ArticleItem mArticleItem = playlist.get(i);
            if (mArticleItem.getArticleId() == articleId) {
                showArticleItem(mArticleItem);
                break;
            }
        }
    }

    TextView titleTextView;

    ImageView coverImageView;

    /**
     * Items that are null or have no audio are ignored, so currentArticleItem keeps its previous
     * value in those cases.
     */
    private void showArticleItem(ArticleItem currentArticleItem) {
        if (currentArticleItem != null && currentArticleItem.getArticleAudio() != null) {
            titleTextView.setText(currentArticleItem.getArticleAudio().getName());
            ImageLoader.getInstance().displayImage(currentArticleItem.getArticleAudio().getCoverimage(), coverImageView);
            // The field is assigned only after both views were updated from the same item.
            this.currentArticleItem = currentArticleItem;
        }
    }

    /**
     * Clears the local list, resets the manager and unbinds the playback service. It then dims and
     * disables the controls, blanks the title and cover, and erases the saved article history.
     * removePlaylistItem calls it when the last remaining entry is removed.
     */
    public void resetPlayer() {
        playlist.clear();
        PlaybackManager.INSTANCE.resetAll();
        PlaybackManager.INSTANCE.getListPlayer().unbindPlaybackService();
            playButton.setEnabled(false);
            playButton.setAlpha(0.6f);
            lastItemView.setEnabled(false);
            lastItemView.setAlpha(0.6f);
            nextItemView.setEnabled(false);
            nextItemView.setAlpha(0.6f);
            shareButton.setEnabled(false);
            shareButton.setAlpha(0.6f);
            titleTextView.setText("");
            coverImageView.setImageResource(R.drawable.new_img_holder_fang);
            // The thumb is a ListeningProgressDrawable only because initViews installed one, so
            // the instanceof check guards the cast.
            Drawable dra = progressSeekBar.getThumb();
            if (dra != null && dra instanceof ListeningProgressDrawable) {
                ListeningProgressDrawable mProgressDrawable = (ListeningProgressDrawable) dra;
                mProgressDrawable.reset();
            }
            jumpArticleView.setEnabled(false);
            timerView.setEnabled(false);
            speedView.setEnabled(false);
            playlistView.setEnabled(false);
            // Pairs with saveHistory in onPause, so a reset player leaves no history to restore.
            ArticleHistory.clearHistory(this);
    }

    /**
     * Removes an entry from the manager's list in place, then copies that list into the local
     * playlist and reloads it. A position outside 0..size-1 changes nothing and returns 0.
     * Removing the only entry resets the player and returns the given position. Otherwise the
     * return value is the controller's position after the reload.
     */
    public int removePlaylistItem(int position) {
        List<ArticleItem> playlist1 = PlaybackManager.INSTANCE.getPlaylist();
        int mCurrentPosition = 0;
        int count = playlist1.size();
        if (position >= 0 && position < count) {
            if (playlist1.size() == 1) {
                resetPlayer();
                mCurrentPosition = position;
            } else {
                ArticleItem mRemoveItem = playlist1.get(position);
                ArticleItem mCurrentArticle = PlaybackManager.INSTANCE.getServiceListener().getCurrentItem();
                // Items are compared by article id, not by object identity. For example, with
                // [A,B,C] playing B, removing 1 leaves [A,C] and playAtPosition(1) moves playback
                // to C, the entry that slid into the removed slot.
                if (mCurrentArticle.getArticleId() == mRemoveItem.getArticleId()) {
                    playlist1.remove(position);
                    playlist.clear();
                    playlist.addAll(PlaybackManager.INSTANCE.getPlaylist());
                    PlaybackManager.INSTANCE.loadArticles(playlist);
                    PlaybackManager.INSTANCE.playAtPosition(position);
                    showArticleItem(PlaybackManager.INSTANCE.getListPlayer().getCurrentArticle());
                } else {
                    // The removed item was not playing, so the current article is played again by
                    // id. Removing A from [A,B,C] while B plays therefore keeps B as the current
                    // article in [B,C].
                    playlist1.remove(position);
                    playlist.clear();
                    playlist.addAll(PlaybackManager.INSTANCE.getPlaylist());
                    PlaybackManager.INSTANCE.loadArticles(playlist);
                    PlaybackManager.INSTANCE.playArticle(mCurrentArticle.getArticleId());
                }
                mCurrentPosition = PlaybackManager.INSTANCE.getListPlayer().getPosition();
            }
        }
        return mCurrentPosition;
    }

    /**
     * 获取当前正在播放的播放列表
     */
    public List<ArticleItem> getPlaylist() {
        // Returns the live field rather than a copy, so callers see the list that loadPlaybackData
        // and removePlaylistItem rebuild.
        return playlist;
    }

    /**
     * Chooses one of three sources in order: an article passed in the Intent, then a network fetch
     * when the manager's playlist is empty, then the manager's existing playlist. It must run
     * after initViews because it writes to playButton and to the title and cover views.
     */
    void loadPlaybackData() {

        Intent mIntent =  getIntent();
        if (mIntent != null) {
            // Expects "currentItem" to hold a serialized ArticleItem. A missing extra leaves the
            // field null and falls through to the other two cases.
            this.currentArticleItem = (ArticleItem) mIntent.getSerializableExtra("currentItem");
            this.autoPlay = mIntent.getBooleanExtra("autoPlay", false);
            this.sourcePlayer = mIntent.getIntExtra("SOURCE_PLAYER", -1);
        }

        final List<ArticleItem> playlist1 = PlaybackManager.INSTANCE.getPlaylist();

        // first entry receives an article entity, judging whether the list player is playing
        if (currentArticleItem != null) {

            //service  playing state
            boolean isMediaPlaying = false;

            // The playing state is read before updateArticle and playArticle change anything. This
            // way autoPlay does not click play on a service that was already playing.
            final ListeningController mediaPlayer = PlaybackManager.INSTANCE.getListPlayer();
            if (mediaPlayer != null && mediaPlayer.getService() != null) {
                isMediaPlaying = mediaPlayer.getService().isPlaying();
            }

            PlaybackManager.INSTANCE.updateArticle(currentArticleItem);
            playlist.clear();
            playlist.addAll(PlaybackManager.INSTANCE.getPlaylist());
            PlaybackManager.INSTANCE.loadArticles(playlist);

            // The Intent article is selected by id after it has been merged into the manager's
            // list and reloaded.
            PlaybackManager.INSTANCE.playArticle(currentArticleItem.getArticleId());
            showArticleItem(currentArticleItem);

            final boolean finalIsMediaPlaying = isMediaPlaying;

            if (autoPlay && !finalIsMediaPlaying) {
                // post defers the click to the view's message queue, so it runs after onCreate and
                // the rest of this setup have finished.
                playButton.post(new Runnable() {
                    @Override
                    public void run() {
                        playButton.performClick();
                    }
                });
            }

        } else if(playlist1.isEmpty()){
            showLoading(true);
            // The playlist is filled only when the reply is a TagArticleList with a non-empty
            // article list. Any other reply plays nothing and just hides the loading indicator.
            DataRequester.getInstance(this).fetchLatest(new DataCallback() {
                @Override
                public void setData(Entry entry) {
                    if (entry instanceof TagArticleList) {
                        TagArticleList tagArticleList = (TagArticleList) entry;
                        if (ListUtils.isNotEmpty(tagArticleList.getArticleList())) {
                            playlist.clear();
                            playlist.addAll(tagArticleList.getArticleList());
                            // The manager receives this same list object, and then playback starts
                            // at index 0.
                            PlaybackManager.INSTANCE.setPlaylist(playlist);
                            PlaybackManager.INSTANCE.loadArticles(playlist);
                            PlaybackManager.INSTANCE.playAtPosition(0);
                            showArticleItem(playlist.get(0));

                            if (autoPlay) {
                                ListeningPlayerActvity.this.playButton.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ListeningPlayerActvity.this.playButton.performClick();
                                    }
                                });
                            }
                        }
                    }
                    // Runs for every reply, including ones that filled nothing, so the loading
                    // indicator is always hidden.
                    showLoading(false);
                }
            });
        } else {
            playlist.clear();
            playlist.addAll(PlaybackManager.INSTANCE.getPlaylist());
            PlaybackManager.INSTANCE.loadArticles(playlist);
            // Resumes the controller's current article when there is one. Only the fallback to
            // index 0 honours autoPlay, so a resumed article is never auto-clicked.
            ArticleItem currentItem = PlaybackManager.INSTANCE.getListPlayer().getCurrentArticle();
            if (currentItem != null) {
                PlaybackManager.INSTANCE.playArticle(currentItem.getArticleId());
                showArticleItem(currentItem);
            }else {

                PlaybackManager.INSTANCE.playAtPosition(0);
                showArticleItem(playlist.get(0));

                if (autoPlay) {
                    playButton.post(new Runnable() {
                        @Override
                        public void run() {
                            playButton.performClick();
                        }
                    });
                }

            }
        }
    }

    void initViews() {

        titleTextView = (TextView) this.findViewById(R.id.player_title_tv);
        coverImageView = (ImageView) this.findViewById(R.id.player_cover_im);

        playButton = (ImageView) findViewById(R.id.play_item_im);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same "SingleListeningPlayer" string is passed when a playlist entry is
                // chosen.
                PlaybackManager.INSTANCE.getListPlayer().playCurrentArticle("SingleListeningPlayer");
            }
        });

        backButton = (ImageView) findViewById(R.id.back_im);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareButton = (ImageView) findViewById(R.id.share_im);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rewrites "_1.html" to "_16.html" and stores the result on the item. Because
                // "_16.html" does not contain "_1.html", a second share leaves the URL unchanged.
                String urlString = currentArticleItem.getWeburl();
                if (urlString.contains("_1.html")) {
                    urlString = urlString.replace("_1.html", "_16.html");
                    currentArticleItem.setWeburl(urlString);
                }

                new SharePopup(ListeningPlayerActvity.this, currentArticleItem);
            }
        });

        playlistView = findViewById(R.id.play_list_item_view);
        playlistView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in playControlDialog so that title changes can refresh the highlighted
                // entry while this popup is open.
                playControlDialog = new PlayerControlPopup(ListeningPlayerActvity.this, 21, new PlayerControlPopup.OnPopItemClickListener() {
                    @Override
                    public void onItemSelected(int position, PlaybackOption item) {
                        PlaybackManager mPlaybackManager = PlaybackManager.INSTANCE;
                        ListeningController mediaPlayer = mPlaybackManager.getListPlayer();
                        // actionClicked is parsed as an article id, with -1 as the fallback. The
                        // title and cover update first, then the manager switches to that id and
                        // playback starts.
                        playArticleById(ListUtils.parseInt(item.actionClicked, -1));
                        mPlaybackManager.playArticle(ListUtils.parseInt(item.actionClicked, -1));
                        mediaPlayer.playCurrentArticle("SingleListeningPlayer");
                    }
                });
            }
        });

        timerTextView = (TextView) findViewById(R.id.play_timer_item_title_tv);

        timerView = findViewById(R.id.play_timer_item_view);
        timerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PlayerControlPopup(ListeningPlayerActvity.this, 22, new PlayerControlPopup.OnPopItemClickListener() {
                    @Override
                    public void onItemSelected(int position, PlaybackOption item) {
                        // The chosen option's actionClicked is passed straight to startTiming.
                        // Each tick shows the remaining time, and a negative value closes this
                        // screen.
                        PlaybackManager.INSTANCE.startTiming(item.actionClicked, new PlaybackManager.CountDownListener() {
                            @Override
                            public void onCountDownTick(long millisUntilFinished) {
                                if (millisUntilFinished >= 0) {
                                    timerTextView.setText(JZUtils.stringForTime((int) millisUntilFinished));
                                } else {
                                    finish();
                                }
                            }

                            @Override
                            public void onCountDownCancelled() {
                                // Cancelling the timer restores the default timer label in place
                                // of the countdown.
                                timerTextView.setText("定时");
                            }
                        });
                    }
                });
            }
        });

        PlaybackManager mPlaybackManager = PlaybackManager.INSTANCE;

        // listener countdown events
        if (!"-1".equals(mPlaybackManager.getClock()) && mPlaybackManager.isPlaying()) {
            mPlaybackManager.bindCountDownListener(new PlaybackManager.CountDownListener() {
                @Override
                public void onCountDownTick(long millisUntilFinished) {
                    if (millisUntilFinished >= 0) {
                        timerTextView.setText(JZUtils.stringForTime((int) millisUntilFinished));
                    } else {
                        finish();
                    }
                }

                @Override
                public void onCountDownCancelled() {
                    timerTextView.setText("定时");
                }
            });
        }

        speedTextView = (TextView) findViewById(R.id.play_speed_item_tv);

        speedView = findViewById(R.id.play_speed_item_view);
        speedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PlayerControlPopup(ListeningPlayerActvity.this, 23, new PlayerControlPopup.OnPopItemClickListener() {
                    @Override
                    public void onItemSelected(int position, PlaybackOption item) {
                        // Speed comes from actionClicked, while the label shows actionName from
                        // the same option.
                        PlaybackManager.INSTANCE.setPlaybackSpeed(item.actionClicked);
                        speedTextView.setText(item.actionName);
                    }
                });
            }
        });

        jumpArticleView = findViewById(R.id.play_jump_acticle_item_view);
        jumpArticleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(ListeningPlayerActvity.this, PushArticleActivity.class);
                // Passes the current article and the "PLAYER_NEED_AUTO" flag, both read by the
                // article screen.
                mIntent.putExtra("PLAYER_NEED_AUTO", true);
                mIntent.putExtra("key_push_article", currentArticleItem);
                startActivity(mIntent);
            }
        });

        lastItemView = findViewById(R.id.change_last_item_im);
        lastItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackManager.INSTANCE.getListPlayer().playPrevious();
            }
        });

        nextItemView = findViewById(R.id.change_next_item_im);
        nextItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackManager.INSTANCE.getListPlayer().playNext();
            }
        });

        progressSeekBar = findViewById(R.id.seek_progress);
        // Replacing the thumb lets setProgress draw the time text on it and lets resetPlayer clear
        // it.
        progressSeekBar.setThumb(new ListeningProgressDrawable(this));
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar runs 0..100: the playing audio jumps to that share of its length.
                ListeningService.PlaybackBinder binder = PlaybackManager.INSTANCE.getListPlayer().getService();
                if (binder != null && binder.getDuration() > 0) {
                    // The multiplication happens before the division, so integer math keeps
                    // precision. For example, a 200000 ms track dropped at 25 of 100 seeks to
                    // 50000 ms. Without a bound service or a known duration, the drag is ignored.
                    binder.seek(binder.getDuration() * seekBar.getProgress() / seekBar.getMax());
                }
            }
        });

        // onResume repeats this call with the same arguments.
        PlaybackManager.INSTANCE.showPlayer(this, 3, null);
    }

    @Override
    public void initView() {
    }

    public void onPlayControlDismissed() {
        playControlDialog = null;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before initViews looks up views, and initViews must run
        // before loadPlaybackData uses them.
        setContentView(R.layout.activity_listening_player_layout);
        initViews();
        loadPlaybackData();

        ActivityHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves history on every pause. resetPlayer erases what is stored here.
        ArticleHistory.saveHistory(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        PlaybackManager.INSTANCE.showPlayer(this, 3, null);
        // Runs on every resume, including the first one right after onCreate.
        PlaybackManager.INSTANCE.stopPlayer();
    }

    @Override
    public void setCoverIm(@Nullable final Bitmap bitmap) {
        // A null bitmap clears the cover image.
        coverImageView.setImageBitmap(bitmap);
        final ListeningController mediaPlayer = PlaybackManager.INSTANCE.getListPlayer();
        if (mediaPlayer != null) {
            currentArticleItem = mediaPlayer.getCurrentArticle();
        }
    }

    @Override
    public void setPlayInfoMsg(@Nullable String msg) {
        titleTextView.setText(msg);
        final ListeningController mediaPlayer = PlaybackManager.INSTANCE.getListPlayer();
        if (mediaPlayer != null) {
            currentArticleItem = mediaPlayer.getCurrentArticle();
        }
        // Only refreshes the playlist popup while it is still referenced.
        if (playControlDialog != null) {
            playControlDialog.refreshSelection();
        }
    }

    @Override
    public void setPlayPauseImState(int playback, int defautResId) {

        // A value of 11 switches the button to the pause image and resumes the countdown. Any
        // other value shows the play image.
        if (playback == 11) {
            playButton.setImageResource(R.drawable.player_change_pause_item_im);

            // while playing, resume the countdown
            PlaybackManager.INSTANCE.resumeCountDown();
        } else {
            playButton.setImageResource(R.drawable.player_change_play_item_im);
        }
    }


    @Override
    public void setProgress(float progress, int playBackPosition) {

        // Builds the thumb label as position text, then "/" and the duration text. A position of 0
        // leaves the left part empty, giving just "/" plus the duration.
        String mCurrentTimeString = "";
        if (playBackPosition != 0) {
            mCurrentTimeString = JZUtils.stringForTime(playBackPosition);
        }

        final ListeningController mediaPlayer = PlaybackManager.INSTANCE.getListPlayer();
        if (mediaPlayer.getService() != null) {
            int mTotalTimeInMillisecond = mediaPlayer.getService().getDuration();

            if (mTotalTimeInMillisecond != 0) {
                mCurrentTimeString = mCurrentTimeString + "/" + JZUtils.stringForTime(mTotalTimeInMillisecond);
            }
        }

        if (progressSeekBar != null) {
            // progress is a 0..1 fraction scaled to the bar, so for example 0.37 becomes 37.
            progressSeekBar.setProgress((int) (progress * 100));
        }

        final Drawable dra = progressSeekBar.getThumb();
        if (dra != null && dra instanceof ListeningProgressDrawable) {
            ListeningProgressDrawable mProgressDrawable = (ListeningProgressDrawable) dra;

            // Zero or negative progress clears the thumb text instead of drawing an empty or
            // negative position.
            if (progress <= 0) {
                mProgressDrawable.reset();
            } else {
                mProgressDrawable.setProgress(progress, mCurrentTimeString);
            }
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * These interface callbacks need no work on this screen.
     */
    @Override
    public void reset() {
    }

    @Override
    public void setDataForHead() {
    }

    @Override
    public String getPageName() {
        // Fixed page name reported through the base activity.
        return "ListeningPlayerActvity";
    }

    @Override
    public void setVisibility(boolean show) {
    }
}
