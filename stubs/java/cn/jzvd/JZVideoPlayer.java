/*
 * Stand-in for the JiaoZiVideoPlayer SDK (cn.jzvd, 6.0 API plus the additions of the app's
 * modified build), which no package registry serves. Only the members this app calls are present.
 * It keeps the player's state machine, controls, progress and the shared "current player"
 * bookkeeping; playback goes through Android's MediaPlayer (see JZMediaSystem), shown on a
 * TextureView in textureViewContainer.
 */
package cn.jzvd;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.obrafen.R;

import java.util.LinkedHashMap;

/**
 * Base player view. Subclasses give the layout (getLayoutId) which must hold the views with the
 * ids start, fullscreen, bottom_seek_progress, current, total, layout_top, layout_bottom and
 * surface_container.
 */
public abstract class JZVideoPlayer extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

    public static final String URL_KEY_DEFAULT = "URL_KEY_DEFAULT";
    public static final int THRESHOLD = 80;
    public static final int FULL_SCREEN_NORMAL_DELAY = 300;

    public static final int SCREEN_WINDOW_FULLSCREEN = 2;
    public static final int SCREEN_WINDOW_TINY = 3;

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PREPARING_CHANGING_URL = 2;
    public static final int CURRENT_STATE_PLAYING = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    public static final int VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER = 0;

    public static int VIDEO_IMAGE_DISPLAY_TYPE = VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER;
    public static boolean WIFI_TIP_DIALOG_SHOWED = false;
    public static long CLICK_QUIT_FULLSCREEN_TIME = 0;
    protected static JZUserAction JZ_USER_EVENT;

    private static final int PROGRESS_INTERVAL = 300;

    public int currentState = -1;
    public int currentScreen = -1;
    public Object[] objects = null;
    public LinkedHashMap urlMap;
    public int currentUrlMapIndex = 0;
    public int seekToInAdvance = 0;
    public int positionInList = -1;

    public ImageView startButton;
    public SeekBar progressBar;
    public ImageView fullscreenButton;
    public TextView currentTimeTextView, totalTimeTextView;
    public ViewGroup textureViewContainer;
    public ViewGroup topContainer, bottomContainer;
    /** Shows the video; added to textureViewContainer when playback starts. */
    protected TextureView textureView;

    protected Handler mHandler;
    protected AudioManager mAudioManager;
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected boolean mTouchingProgressBar;
    protected float mDownX;
    protected float mDownY;
    protected boolean mChangeVolume;
    protected boolean mChangePosition;
    protected boolean mChangeBrightness;
    protected int mGestureDownPosition;
    protected int mGestureDownVolume;
    protected float mGestureDownBrightness;
    protected int mSeekTimePosition;

    // Additions of the app's modified build.
    /** Ad image shown over the player (start-ad countdown and pause ad); set by subclasses. */
    public ImageView floatAdvImage;
    /** Where the video is shown ("from_video_course", ...), used for tracking. */
    protected String videoSource;
    /** Category id of the video, used for tracking and read history. */
    protected String videoCatId;
    /** True when the video is an ad whose click opens cityLabAdvLink. */
    protected boolean cityLabAdv;
    protected String cityLabAdvLink;
    /** True when the video is a banner video whose click opens its article. */
    protected boolean bannerVideo;
    /** Whether a click on a banner video may open the article. */
    protected boolean bannerVideoOpensArticle;
    /** Start ad: image (landscape), image (portrait) and link. */
    protected String startAdvImageUrl, startAdvImageUrlV, startAdvLink;
    /** Pause ad: image (portrait), image (landscape) and link. */
    protected String pauseAdvImageUrl, pauseAdvImageUrlV, pauseAdvLink;
    /** Seconds of the start-ad countdown. */
    protected int advCountdownSeconds = 5;

    /**
     * Runs the progress updates. Kept apart from mHandler, which
     * subclasses may clear.
     */
    private final Handler engineHandler = new Handler(Looper.getMainLooper());

    // Parent and place of the view before it went fullscreen.
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalLayoutParams;
    private int normalScreen;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE) {
                int position = getCurrentPositionWhenPlaying();
                int duration = getDuration();
                int progress = duration <= 0 ? 0 : (int) (position * 100L / duration);
                setProgressAndText(progress, position, duration);
                engineHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public JZVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    public void init(Context context) {
        View.inflate(context, getLayoutId(), this);
        startButton = findViewById(R.id.start);
        fullscreenButton = findViewById(R.id.fullscreen);
        progressBar = findViewById(R.id.bottom_seek_progress);
        currentTimeTextView = findViewById(R.id.current);
        totalTimeTextView = findViewById(R.id.total);
        bottomContainer = findViewById(R.id.layout_bottom);
        textureViewContainer = findViewById(R.id.surface_container);
        topContainer = findViewById(R.id.layout_top);

        startButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
        progressBar.setOnTouchListener(this);
        bottomContainer.setOnClickListener(this);
        textureViewContainer.setOnClickListener(this);
        textureViewContainer.setOnTouchListener(this);

        mScreenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mHandler = new Handler(Looper.getMainLooper());
    }

    // ---- static controls ----

    public static void setJzUserAction(JZUserAction jzUserEvent) {
        JZ_USER_EVENT = jzUserEvent;
    }

    public static void setVideoImageDisplayType(int type) {
        // Only the static value is stored here. The plain TextureView that this stub adds never
        // reads it, whereas the library's resizing texture view lays the picture out by this
        // display type.
        VIDEO_IMAGE_DISPLAY_TYPE = type;
    }

    /**
     * Stops the playing player and frees the engine. Ignored right after leaving fullscreen, so
     * the back press that closed fullscreen does not also stop playback.
     */
    public static void releaseAllVideos() {
        if ((System.currentTimeMillis() - CLICK_QUIT_FULLSCREEN_TIME) > FULL_SCREEN_NORMAL_DELAY) {
            JZVideoPlayerManager.completeAll();
            JZMediaManager.instance().positionInList = -1;
            JZMediaManager.instance().releaseMediaPlayer();
        }
    }

    /**
     * Pauses the playing player (for example when the screen goes to the background). A player
     * that is not playing or paused is released instead.
     */
    public static void goOnPlayOnPause() {
        JZVideoPlayer player = JZVideoPlayerManager.getCurrentJzvd();
        if (player == null) {
            return;
        }
        if (player.currentState == CURRENT_STATE_AUTO_COMPLETE
                || player.currentState == CURRENT_STATE_NORMAL
                || player.currentState == CURRENT_STATE_ERROR) {
            releaseAllVideos();
        } else {
            JZMediaManager.instance().jzMediaInterface.pause();
            player.onStatePause();
        }
    }

    /**
     * Leaves fullscreen if a player is fullscreen. Returns true when the back press was used.
     */
    public static boolean backPress() {
        if ((System.currentTimeMillis() - CLICK_QUIT_FULLSCREEN_TIME) < FULL_SCREEN_NORMAL_DELAY) {
            return false;
        }
        JZVideoPlayer player = JZVideoPlayerManager.getFirstFloor();
        if (player != null && (player.currentScreen == SCREEN_WINDOW_FULLSCREEN
                || player.currentScreen == SCREEN_WINDOW_TINY)) {
            CLICK_QUIT_FULLSCREEN_TIME = System.currentTimeMillis();
            quitFullscreenOrTinyWindow();
            return true;
        }
        return false;
    }

    /**
     * For a scrolling list of players: releases the playing video once its row has left the
     * visible rows (firstVisibleItem .. firstVisibleItem + visibleItemCount - 1).
     */
    public static void onScrollReleaseAllVideos(android.widget.AbsListView view, int firstVisibleItem,
                                                int visibleItemCount, int totalItemCount) {
        int lastVisibleItem = firstVisibleItem + visibleItemCount;
        int currentPlayPosition = JZMediaManager.instance().positionInList;
        if (currentPlayPosition >= 0
                && (currentPlayPosition < firstVisibleItem || currentPlayPosition > lastVisibleItem - 1)) {
            releaseAllVideos();
        }
    }

    public static void quitFullscreenOrTinyWindow() {
        JZVideoPlayer player = JZVideoPlayerManager.getFirstFloor();
        if (player != null) {
            player.clearFullscreenLayout();
        }
    }

    // ---- set up ----

    public void setUp(String url, int screen, Object... objects) {
        LinkedHashMap map = new LinkedHashMap();
        map.put(URL_KEY_DEFAULT, url);
        setUp(map, 0, screen, objects);
    }

    /**
     * Setting the url the player already has keeps its state.
     */
    public void setUp(LinkedHashMap urlMap, int defaultUrlMapIndex, int screen, Object... objects) {
        if (this.urlMap != null && !TextUtils.isEmpty(JZUtils.getCurrentUrlFromMap(urlMap, defaultUrlMapIndex))
                && TextUtils.equals(JZUtils.getCurrentUrlFromMap(this.urlMap, currentUrlMapIndex),
                JZUtils.getCurrentUrlFromMap(urlMap, defaultUrlMapIndex))) {
            return;
        }
        if (isCurrentJZVD()) {
            // This player is bound to new data: the old playback stops.
            releaseAllVideos();
        }
        this.urlMap = urlMap;
        this.currentUrlMapIndex = defaultUrlMapIndex;
        this.currentScreen = screen;
        this.objects = objects;
        onStateNormal();
    }

    public Object getCurrentUrl() {
        return JZUtils.getCurrentUrlFromMap(urlMap, currentUrlMapIndex);
    }

    public boolean isCurrentJZVD() {
        return JZVideoPlayerManager.getCurrentJzvd() == this;
    }

    // ---- clicks ----

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.start) {
            String url = JZUtils.getCurrentUrlFromMap(urlMap, currentUrlMapIndex);
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(getContext(), getResources().getString(R.string.no_url), Toast.LENGTH_SHORT).show();
                return;
            }
            if (currentState == CURRENT_STATE_NORMAL) {
                if (!url.startsWith("file") && !url.startsWith("/")
                        && !JZUtils.isWifiConnected(getContext()) && !WIFI_TIP_DIALOG_SHOWED) {
                    showWifiDialog(JZUserAction.ON_CLICK_START_ICON);
                    return;
                }
                startVideo();
                onEvent(JZUserAction.ON_CLICK_START_ICON);
            } else if (currentState == CURRENT_STATE_PLAYING) {
                onEvent(JZUserAction.ON_CLICK_PAUSE);
                JZMediaManager.instance().jzMediaInterface.pause();
                onStatePause();
            } else if (currentState == CURRENT_STATE_PAUSE) {
                onEvent(JZUserAction.ON_CLICK_RESUME);
                JZMediaManager.instance().jzMediaInterface.start();
                onStatePlaying();
            } else if (currentState == CURRENT_STATE_AUTO_COMPLETE || currentState == CURRENT_STATE_ERROR) {
                startVideo();
            }
        } else if (i == R.id.fullscreen) {
            if (currentState == CURRENT_STATE_AUTO_COMPLETE) {
                return;
            }
            if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
                backPress();
            } else {
                onEvent(JZUserAction.ON_ENTER_FULLSCREEN);
                startWindowFullscreen();
            }
        }
    }

    public void onEvent(int type) {
        if (JZ_USER_EVENT != null && isCurrentJZVD() && urlMap != null) {
            JZ_USER_EVENT.onEvent(type, getCurrentUrl(), currentScreen, objects);
        }
    }

    /** Asks before playing over a mobile network. The stand-in base shows nothing. */
    public void showWifiDialog(int event) {
    }

    // ---- playback ----

    /**
     * Stops any other player, makes this one current and prepares its url; the engine calls
     * onPrepared when the MediaPlayer is ready.
     */
    public void startVideo() {
        JZVideoPlayerManager.completeAll();
        JZVideoPlayerManager.setFirstFloor(this);
        JZMediaManager.instance().positionInList = positionInList;
        addTextureView();
        onStatePreparing();
        JZMediaManager.instance().prepare(getCurrentUrl());
    }

    /** A TextureView in textureViewContainer, whose surface the engine draws the video on. */
    private void addTextureView() {
        textureViewContainer.removeView(textureView);
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                if (isCurrentJZVD() && JZMediaManager.instance().jzMediaInterface instanceof JZMediaSystem) {
                    ((JZMediaSystem) JZMediaManager.instance().jzMediaInterface).setSurface(new Surface(texture));
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (isCurrentJZVD() && JZMediaManager.instance().jzMediaInterface instanceof JZMediaSystem) {
                    ((JZMediaSystem) JZMediaManager.instance().jzMediaInterface).setSurface(null);
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        textureViewContainer.addView(textureView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** The engine is ready: playback starts (at seekToInAdvance) if this player still waits for it. */
    public void onPrepared() {
        if (currentState != CURRENT_STATE_PREPARING && currentState != CURRENT_STATE_PREPARING_CHANGING_URL) {
            return;
        }
        JZMediaInterface media = JZMediaManager.instance().jzMediaInterface;
        if (seekToInAdvance > 0) {
            media.seekTo(seekToInAdvance);
            seekToInAdvance = 0;
        }
        media.start();
        onStatePlaying();
    }

    /** Hook of the modified build, run when a start is tracked. */
    protected void trackVideoStart() {
    }

    /** Tiny floating windows are not supported by the stand-in. */
    public void startWindowTiny() {
    }

    /**
     * Moves this view into the activity's content view, filling it. clearFullscreenLayout puts it
     * back.
     */
    public void startWindowFullscreen() {
        Activity activity = findActivity(getContext());
        if (activity == null || !(getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalLayoutParams = getLayoutParams();
        normalScreen = currentScreen;
        // This stub moves this same view into the content view and sets only FLAG_FULLSCREEN. The
        // library instead adds a new player instance of the same class to the content view for
        // fullscreen, and turns the activity to landscape.
        normalParent.removeView(this);
        content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        currentScreen = SCREEN_WINDOW_FULLSCREEN;
    }

    /** Leaves fullscreen: the view goes back to where it was. */
    public void clearFullscreenLayout() {
        if (normalParent == null) {
            return;
        }
        Activity activity = findActivity(getContext());
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        normalParent.addView(this, Math.min(normalIndex, normalParent.getChildCount()), normalLayoutParams);
        if (activity != null) {
            // Only the fullscreen flag is cleared here. The library also sets the activity back to
            // its normal orientation when fullscreen ends.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        currentScreen = normalScreen;
        normalParent = null;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Playback reached the end. */
    public void onAutoCompletion() {
        onStateAutoComplete();
        if (currentScreen == SCREEN_WINDOW_FULLSCREEN || currentScreen == SCREEN_WINDOW_TINY) {
            backPress();
        }
        JZMediaManager.instance().releaseMediaPlayer();
    }

    /** Playback of this player is over (another one started, or all were released). */
    public void onCompletion() {
        cancelProgressTimer();
        onStateNormal();
        dismissBrightnessDialog();
        dismissProgressDialog();
        dismissVolumeDialog();
        clearFullscreenLayout();
        textureViewContainer.removeView(textureView);
        textureView = null;
        JZMediaManager.instance().jzMediaInterface.release();
    }

    // ---- states ----

    public void onStateNormal() {
        currentState = CURRENT_STATE_NORMAL;
        cancelProgressTimer();
    }

    public void onStatePreparing() {
        currentState = CURRENT_STATE_PREPARING;
        resetProgressAndTime();
    }

    /** Switches to another url of the map (clarity) and continues at seekToInAdvance. */
    public void onStatePreparingChangingUrl(int urlMapIndex, int seekToInAdvance) {
        currentState = CURRENT_STATE_PREPARING_CHANGING_URL;
        this.currentUrlMapIndex = urlMapIndex;
        this.seekToInAdvance = seekToInAdvance;
        JZMediaManager.instance().prepare(getCurrentUrl());
    }

    public void onStatePlaying() {
        currentState = CURRENT_STATE_PLAYING;
        startProgressTimer();
    }

    public void onStatePause() {
        currentState = CURRENT_STATE_PAUSE;
        startProgressTimer();
        showPauseAdv();
    }

    /** Hook of the modified build: shows the pause ad. */
    protected void showPauseAdv() {
    }

    public void onStateError() {
        currentState = CURRENT_STATE_ERROR;
        cancelProgressTimer();
    }

    public void onStateAutoComplete() {
        currentState = CURRENT_STATE_AUTO_COMPLETE;
        cancelProgressTimer();
        progressBar.setProgress(100);
        currentTimeTextView.setText(totalTimeTextView.getText());
    }

    // ---- progress ----

    public void startProgressTimer() {
        cancelProgressTimer();
        engineHandler.postDelayed(progressTask, PROGRESS_INTERVAL);
    }

    public void cancelProgressTimer() {
        engineHandler.removeCallbacks(progressTask);
    }

    public void setProgressAndText(int progress, int position, int duration) {
        if (!mTouchingProgressBar && progress != 0) {
            progressBar.setProgress(progress);
        }
        if (position != 0) {
            currentTimeTextView.setText(JZUtils.stringForTime(position));
        }
        totalTimeTextView.setText(JZUtils.stringForTime(duration));
    }

    public void setBufferProgress(int bufferProgress) {
        if (bufferProgress != 0) {
            progressBar.setSecondaryProgress(bufferProgress);
        }
    }

    public void resetProgressAndTime() {
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        currentTimeTextView.setText(JZUtils.stringForTime(0));
        totalTimeTextView.setText(JZUtils.stringForTime(0));
    }

    public int getCurrentPositionWhenPlaying() {
        if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE) {
            return JZMediaManager.instance().jzMediaInterface.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        return JZMediaManager.instance().jzMediaInterface.getDuration();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        cancelProgressTimer();
        mTouchingProgressBar = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mTouchingProgressBar = false;
        startProgressTimer();
        if (currentState != CURRENT_STATE_PLAYING && currentState != CURRENT_STATE_PAUSE) {
            return;
        }
        int time = seekBar.getProgress() * getDuration() / 100;
        JZMediaManager.instance().jzMediaInterface.seekTo(time);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            currentTimeTextView.setText(JZUtils.stringForTime(progress * getDuration() / 100));
        }
    }

    // ---- gestures (fullscreen): horizontal seeks, vertical changes volume (right) or brightness (left) ----

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() != R.id.surface_container) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchingProgressBar = true;
                mDownX = x;
                mDownY = y;
                mChangeVolume = false;
                mChangePosition = false;
                mChangeBrightness = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = x - mDownX;
                float deltaY = y - mDownY;
                if (currentScreen == SCREEN_WINDOW_FULLSCREEN && !mChangePosition && !mChangeVolume && !mChangeBrightness) {
                    if (Math.abs(deltaX) > THRESHOLD || Math.abs(deltaY) > THRESHOLD) {
                        cancelProgressTimer();
                        if (Math.abs(deltaX) >= THRESHOLD) {
                            if (currentState != CURRENT_STATE_ERROR) {
                                mChangePosition = true;
                                mGestureDownPosition = getCurrentPositionWhenPlaying();
                            }
                        } else if (mDownX < mScreenWidth * 0.5f) {
                            mChangeBrightness = true;
                            WindowManager.LayoutParams lp = windowAttributes();
                            mGestureDownBrightness = lp == null || lp.screenBrightness < 0 ? 0.5f : lp.screenBrightness;
                        } else if (mAudioManager != null) {
                            mChangeVolume = true;
                            mGestureDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        }
                    }
                }
                if (mChangePosition) {
                    int totalTime = getDuration();
                    mSeekTimePosition = (int) (mGestureDownPosition + deltaX * totalTime / mScreenWidth);
                    mSeekTimePosition = Math.max(0, Math.min(mSeekTimePosition, totalTime));
                    showProgressDialog(deltaX, JZUtils.stringForTime(mSeekTimePosition), mSeekTimePosition,
                            JZUtils.stringForTime(totalTime), totalTime);
                }
                if (mChangeVolume && mAudioManager != null) {
                    int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int volume = (int) (mGestureDownVolume - deltaY * 3 * max / mScreenHeight);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(volume, max)), 0);
                    int percent = max == 0 ? 0 : (int) (mGestureDownVolume * 100 / max - deltaY * 3 * 100 / mScreenHeight);
                    showVolumeDialog(-deltaY, percent);
                }
                if (mChangeBrightness) {
                    WindowManager.LayoutParams lp = windowAttributes();
                    float brightness = Math.max(0.01f, Math.min(1f, mGestureDownBrightness - deltaY * 3 / mScreenHeight));
                    if (lp != null) {
                        lp.screenBrightness = brightness;
                        findActivity(getContext()).getWindow().setAttributes(lp);
                    }
                    showBrightnessDialog((int) (brightness * 100));
                }
                break;
            case MotionEvent.ACTION_UP:
                mTouchingProgressBar = false;
                dismissProgressDialog();
                dismissVolumeDialog();
                dismissBrightnessDialog();
                if (mChangePosition) {
                    JZMediaManager.instance().jzMediaInterface.seekTo(mSeekTimePosition);
                    int duration = getDuration();
                    progressBar.setProgress(duration <= 0 ? 0 : mSeekTimePosition * 100 / duration);
                }
                startProgressTimer();
                break;
        }
        return false;
    }

    private WindowManager.LayoutParams windowAttributes() {
        Activity activity = findActivity(getContext());
        return activity == null ? null : activity.getWindow().getAttributes();
    }

    public void showProgressDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
    }

    public void dismissProgressDialog() {
    }

    public void showVolumeDialog(float deltaY, int volumePercent) {
    }

    public void dismissVolumeDialog() {
    }

    public void showBrightnessDialog(int brightnessPercent) {
    }

    public void dismissBrightnessDialog() {
    }

    // ---- additions of the modified build ----

    /** Marks the video as an ad whose click opens link. */
    public void setCityLabAdv(boolean cityLabAdv, String link) {
        this.cityLabAdv = cityLabAdv;
        this.cityLabAdvLink = link;
    }

    /** Marks the video as a banner video, whose click opens its article. */
    public void setBannerVideo(boolean bannerVideo) {
        this.bannerVideo = bannerVideo;
    }
}
