/*
 * Extends the JZVideoPlayer base view with its own control layer, touch-gesture dialogs, start and
 * pause ads, a clarity picker, level-gated playback, and a clock and battery readout. setData
 * binds an article and looks up ad settings through loadAdvConfig, then calls setUp with a chosen
 * URL and may auto-start by clicking the start button. startVideo then picks a preview, full,
 * banner or level-checked path, and may run a one-second ad countdown first. Most base state
 * callbacks route into one of the show*Controls methods, and each of those funnels into
 * setAllControlsVisiblity. A static Timer, shared by every instance, hides the controls 2.5
 * seconds after a touch, and the JZMediaManager singleton records which list position owns the ad
 * views.
 */
package cn.com.obrafen.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.obrafen.R;
import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.OnlineVideoActivity;
import cn.com.obrafen.model.AdvList;
import cn.com.obrafen.model.AdvUtils;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.pay.manager.PayManager;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.util.ArticleReadCache;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.listener.OnVideoReleaseListener;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Jzvd的扩展类
 */
public class FullVideoView extends JZVideoPlayer {

    /**
     * Context passed to the constructor. It is used for link routing, starting the article
     * activity, read history, tracking and the level check, while view inflation and dialogs use
     * getContext().
     */
    private Context context;

    public FullVideoView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Constructor used when the view is inflated from XML. It keeps the context like the
     * one-argument form.
     */
    public FullVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Static, so it is shared by all instances. Scheduling a hide on one player cancels the timer
     * last scheduled by any other player.
     */
    protected static Timer hideTimer;

    /**
     * The seek-gesture dialog and its child views are created lazily on the first
     * showProgressDialog call and reused afterwards.
     */
    protected Dialog progressDialog;
    protected ProgressBar durationProgress;
    protected TextView durationCurrentText, durationTotalText;
    protected ImageView durationImageTip;

    /**
     * The volume-gesture dialog and its child views are built lazily in showVolumeDialog and
     * reused.
     */
    protected Dialog volumeDialog;
    protected ProgressBar volumeProgress;
    protected TextView volumeText;
    protected ImageView volumeImageTip;

    /**
     * The brightness-gesture dialog is built lazily in showBrightnessDialog. The text and progress
     * fields below belong to it.
     */
    protected Dialog brightnessDialog;
    protected ProgressBar brightnessProgress;
    protected TextView brightnessText;
    /**
     * currentTimeView shows the HH:mm clock from setSystemTimeAndBattery. retryText is visible
     * only in state 6 (see updatePlayIcon). clarityText shows the key of the current urlMap entry.
     */
    public TextView currentTimeView, retryText, clarityText;
    /**
     * Rebuilt on every clarity click. It is dismissed when an item is picked, on completion, and
     * in resetControlsAfterStop.
     */
    public PopupWindow clarityPopup;
    /**
     * This instance's task, run by the shared hideTimer. It is cancelled together with the timer
     * in cancelHideTimer.
     */
    protected HideControlsTask hideTask;

    /**
     * These views are assigned in init from the layout given by getLayoutId, so they are null
     * until init has run.
     */
    public ImageView backButton;
    public ProgressBar bottomProgressBar;
    public ProgressBar loadingProgress;
    public TextView titleText;
    public TextView advCountdownText;
    public ImageView thumbImage;
    public ImageView openVolumeButton;
    public ImageView videoLinkButton;
    public ImageView backTinyButton;
    public LinearLayout batteryTimeLayout;
    public ImageView batteryLevelImage;

    /**
     * Told true on pause, error and auto-complete, and false on preparing and playing.
     */
    private OnHeadRefreshListener headRefreshListener;
    /**
     * Article bound by setData. trackVideoStart and loadAdvConfig read it without a null check,
     * while the other methods test it first.
     */
    private ArticleItem article;
    /**
     * Notified only with false: when a preview starts, or when startVideo refuses to play.
     */
    private OnVideoStartListener startListener;
    /**
     * needAuto gates the auto-start at the end of setData. addReadHistory gates the PayManager
     * read-history call in startVideo.
     */
    private boolean needAuto = true, addReadHistory = true;
    /**
     * When true, setData hides videoLinkButton even if the article has an ad link or a banner
     * video.
     */
    private boolean hideVideoLinkImage = false;
    /**
     * Captured in setUp when currentScreen is 2, and told onClose before the back button's
     * backPress.
     */
    private OnlineVideoActivity.OnBackListener onlineActivityListener;
    /**
     * Read only by setAllControlsVisiblity, where in state 5 it brings the start button back.
     */
    private boolean needShowVideoStartIcon = false;
    // 是否忽略顶部栏
    private boolean ignoreTopContainer = false;
    // 清晰度
    private int clarityIndex = 0;
    /**
     * Receives onRelease when playback auto-completes.
     */
    private OnVideoReleaseListener advListener;
    /**
     * Copied from setData's playPreview. It lets startVideo's level branch play when the level
     * check fails but the article has a preview URL.
     */
    private boolean ifPreviewPlay;

    /**
     * Handles videoLinkButton. It opens the ad source's link through LinkRouter with an array
     * holding one new ArticleItem, and does nothing when there is no article or ad source.
     */
    private void openAdvLink() {
        if (null != article && article.getAdvSource() != null) {
            LinkRouter.openLink(context,
                    article.getAdvSource().getLink(),
                    new Entry[]{new ArticleItem()}, null);
        }
    }

    /**
     * Shows the start ad over the player and starts the countdown whose last tick calls the base
     * startVideo. The first tick is posted one second later, and the text starts at the current
     * advCountdownSeconds: for example, 5 shows "5s后开始播放".
     */
    private void showAdvCountdown() {
        // The views listed in JZMediaManager.instance().advImageViews and .advCountdownViews may belong to another instance. They are
        // hidden and the lists are reset to hold only this view's, so just one countdown is on
        // screen at a time.
        JZVideoPlayerManager.completeAll();

        for (ImageView itemIv : JZMediaManager.instance().advImageViews) {
            itemIv.setVisibility(View.GONE);

        }
        for (TextView itemText : JZMediaManager.instance().advCountdownViews) {
            itemText.setVisibility(View.GONE);
        }

        JZMediaManager.instance().advImageViews.clear();
        JZMediaManager.instance().advImageViews.add(floatAdvImage);
        JZMediaManager.instance().advCountdownViews.clear();
        JZMediaManager.instance().advCountdownViews.add(advCountdownText);

        // Loads the start-ad image into this instance's floatAdvImage, which was just registered
        // in the shared list.
        ImageLoader.getInstance().displayImage(startAdvImageUrl, floatAdvImage);
        // setData and onStatePlaying compare their positionInList with this value to tell whether
        // the shared ad state belongs to them.
        JZMediaManager.instance().advOwnerPosition = positionInList;
        floatAdvImage.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.GONE);
        // Clears any pending tick before posting a new one, so a second call cannot run two
        // countdown chains at double speed.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(countdownRunnable, 1000);
        advCountdownText.setVisibility(View.VISIBLE);
        advCountdownText.setText(advCountdownSeconds + "s后开始播放");
    }

    /**
     * Ticks once per second and decrements advCountdownSeconds before showing it. For example, starting at 5, the
     * view shows "5s", then "4s" down to "1s". When it reaches 0, the base startVideo starts playback, and
     * advCountdownSeconds is set back to 5 for the next use.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // The pre-decrement means the last pass sets "0s" just before the text view is hidden
            // below.
            advCountdownText.setText(--advCountdownSeconds + "s后开始播放");
            if (advCountdownSeconds == 0) {
                advCountdownText.setVisibility(View.GONE);
                floatAdvImage.setVisibility(View.INVISIBLE);
                startButton.setVisibility(View.VISIBLE);
                FullVideoView.super.startVideo();
                mHandler.removeCallbacksAndMessages(null);
                // Restoring 5 discards any autoClose length set by loadAdvConfig until the next
                // setData runs it again.
                advCountdownSeconds = 5;
                return;
            }
            mHandler.postDelayed(countdownRunnable, 1000);
        }
    };

    /**
     * Handles taps on floatAdvImage, which shows either the pause ad or the start ad. In state 5
     * the tap follows pauseAdvLink; in any other state it follows startAdvLink.
     */
    private void openFloatAdv() {
        if (currentState == 5) {
            if (!TextUtils.isEmpty(pauseAdvLink)) {
                LinkRouter.openLink(context, pauseAdvLink, null, null);
            }
        } else {
            if (!TextUtils.isEmpty(startAdvLink)) {
                LinkRouter.openLink(context, startAdvLink, null, null);
                // Setting advCountdownSeconds to 1 makes the next tick bring it to 0, so playback starts about a
                // second after the ad link is opened.
                advCountdownSeconds = 1;
            }
        }
    }

    /**
     * Left empty, so a call to startWindowTiny on this view does nothing.
     */
    @Override
    public void startWindowTiny() {
    }

    /**
     * super.init runs first. The lookups below then bind this view's extra controls, and their
     * clicks are routed to onClick.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        batteryTimeLayout = findViewById(R.id.battery_time_layout);
        bottomProgressBar = findViewById(R.id.bottom_progress);
        openVolumeButton = (ImageView) findViewById(R.id.open_volume);
        titleText = findViewById(R.id.title);
        backButton = findViewById(R.id.back);
        thumbImage = findViewById(R.id.thumb);
        loadingProgress = findViewById(R.id.loading);
        backTinyButton = findViewById(R.id.back_tiny);
        batteryLevelImage = findViewById(R.id.battery_level);
        currentTimeView = findViewById(R.id.video_current_time);
        retryText = findViewById(R.id.retry_text);
        clarityText = findViewById(R.id.clarity);
        videoLinkButton = findViewById(R.id.video_link);
        advCountdownText = findViewById(R.id.adv_cutdown);

        floatAdvImage = findViewById(R.id.floatIv);
        // A tap on the ad image goes through onClick to openFloatAdv.
        floatAdvImage.setOnClickListener(this);

        thumbImage.setOnClickListener(this);
        backButton.setOnClickListener(this);
        backTinyButton.setOnClickListener(this);
        clarityText.setOnClickListener(this);
        videoLinkButton.setOnClickListener(this);
        openVolumeButton.setOnClickListener(this);
        retryText.setOnClickListener(this);
    }

    /**
     * super.onClick runs before the id dispatch below, so the base class's own click handling
     * always happens first.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.thumb) {
            // With no URL map or an empty current URL, a toast is shown and the click is dropped
            // before any state logic.
            if (urlMap == null || TextUtils.isEmpty(JZUtils.getCurrentUrlFromMap(urlMap, currentUrlMapIndex))) {
                Toast.makeText(getContext(), getResources().getString(R.string.no_url), Toast.LENGTH_SHORT).show();
                return;
            }
            // In state 0 the thumbnail acts as a start button: it reports event 101 and then calls
            // startVideo, unless the network prompt is needed first.
            if (currentState == 0) {
                // Local sources, meaning those starting with "file" or "/", never trigger the
                // network prompt. Once WIFI_TIP_DIALOG_SHOWED is true, set when the prompt is confirmed, the prompt is
                // skipped for later starts.
                if (!JZUtils.getCurrentUrlFromMap(urlMap, currentUrlMapIndex).startsWith("file") && !JZUtils.getCurrentUrlFromMap(urlMap, currentUrlMapIndex).startsWith("/") && !JZUtils.isWifiConnected(getContext()) && !WIFI_TIP_DIALOG_SHOWED) {
                    showWifiDialog(101);
                    return;
                }
                onEvent(101);
                startVideo();
            } else if (currentState == 6) {
                handleAdvOrReplayClick();
            }
        } else if (i == R.id.surface_container) {
            scheduleHideControls();
        } else if (i == R.id.back) {
            if (onlineActivityListener != null) {
                onlineActivityListener.onClose();
            }
            // The listener is notified before the static backPress, so it sees the player still in
            // its current screen.
            JZVideoPlayer.backPress();
        } else if (i == R.id.back_tiny) {
            // In currentScreen state 1 the tiny back button calls quitFullscreenOrTinyWindow. Otherwise it calls backPress.
            if (JZVideoPlayerManager.getFirstFloor().currentScreen == 1) {
                quitFullscreenOrTinyWindow();
            } else {
                backPress();
            }
        } else if (i == R.id.video_link) {
            openAdvLink();
        } else if (i == R.id.clarity) {
            // The clarity picker is inflated again on every click, so the items always reflect the
            // current urlMap and currentUrlMapIndex.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final LinearLayout clarityLayout = (LinearLayout) inflater.inflate(R.layout.jz_layout_clarity, null);

            // Each item carries its index as its tag. Choosing one switches source through onStatePreparingChangingUrl while
            // keeping the current position, then moves the highlight to the item at currentUrlMapIndex.
            View.OnClickListener textViewClck = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag was stored as the Integer index j when the item was built, and it is
                    // unboxed here.
                    int index = (int) v.getTag();
                    // The current playback position is passed as the seek point, so the new source
                    // resumes where the old one was.
                    onStatePreparingChangingUrl(index, getCurrentPositionWhenPlaying());
                    clarityText.setText(JZUtils.getKeyFromLinkedMap(urlMap, currentUrlMapIndex));
                    for (int j = 0; j < clarityLayout.getChildCount(); j++) {
                        if (j == currentUrlMapIndex) {
                            ((TextView) clarityLayout.getChildAt(j)).setTextColor(Color.parseColor("#fff85959"));
                        } else {
                            ((TextView) clarityLayout.getChildAt(j)).setTextColor(Color.parseColor("#ffffff"));
                        }
                    }
                    if (clarityPopup != null) {
                        clarityPopup.dismiss();
                    }
                }
            };

            // Items are built fresh on every open, one per entry in urlMap, and the current currentUrlMapIndex entry
            // starts highlighted.
            for (int j = 0; j < urlMap.size(); j++) {
                String clarityItem = JZUtils.getKeyFromLinkedMap(urlMap, j);
                TextView itemText = (TextView) View.inflate(getContext(), R.layout.jz_layout_clarity_item, null);
                itemText.setText(clarityItem);
                itemText.setTag(j);
                clarityLayout.addView(itemText, j);
                itemText.setOnClickListener(textViewClck);
                if (j == currentUrlMapIndex) {
                    itemText.setTextColor(Color.parseColor("#fff85959"));
                }
            }
            // The popup is created focusable and sized by its content. It is shown first and then
            // resized by update below.
            clarityPopup = new PopupWindow(clarityLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            clarityPopup.setContentView(clarityLayout);
            clarityPopup.showAsDropDown(clarityText);
            clarityLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // After measuring, the popup is moved 40 px left and 46 px down from clarityText and
            // given twice the measured width. For example, content 120 px wide becomes 240 px
            // wide.
            int offsetX = -40;
            int offsetY = +46;
            clarityPopup.update(clarityText, offsetX, offsetY, clarityLayout.getMeasuredWidth() * 2, clarityLayout.getMeasuredHeight());
        } else if (i == R.id.open_volume) {
            // Sets both channels to full volume and clears mutedAutoStart, so onStatePlaying stops
            // offering the button. If setVolume throws IllegalStateException, the rest is skipped
            // and the button stays visible.
            try {
                JZMediaManager.instance().jzMediaInterface.setVolume(1, 1);
                JZMediaManager.instance().mutedAutoStart = false;
                openVolumeButton.setVisibility(View.GONE);
            } catch (IllegalStateException e) {
            }

        } else if (i == R.id.floatIv) {
            openFloatAdv();
        } else if (i == R.id.retry_text) {
            // Retrying goes through this class's startVideo, so the level checks, ads and read
            // history apply again.
            startVideo();
        }
    }

    /**
     * Sets the start button icon from currentState: pause in state 3, error in state 7, replay in
     * state 6 and play otherwise. retryText is visible only with the replay icon.
     */
    public void updatePlayIcon() {
        if (currentState == 3) {
            startButton.setImageResource(R.drawable.jz_click_pause_selector);
            retryText.setVisibility(View.INVISIBLE);
        } else if (currentState == 7) {
            startButton.setImageResource(R.drawable.jz_click_error_selector);
            retryText.setVisibility(View.INVISIBLE);
        } else if (currentState == 6) {
            startButton.setImageResource(R.drawable.jz_click_replay_selector);
            retryText.setVisibility(View.VISIBLE);
        } else {
            startButton.setImageResource(R.drawable.jz_click_play_selector);
            retryText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Re-applies the layout for states 1, 3, 5 and 6, and only while the bottom bar is visible.
     * The gesture dialogs call it after each update; any other state is left as it is.
     */
    public void resetControlsForState() {
        if (currentState == 1) {
            if (bottomContainer.getVisibility() == View.VISIBLE) {
                showLoadingControls();
            }
        } else if (currentState == 3) {
            if (bottomContainer.getVisibility() == View.VISIBLE) {
                showPausedControls();
            }
        } else if (currentState == 5) {
            if (bottomContainer.getVisibility() == View.VISIBLE) {
                showBottomProgressOnly();
            }
        } else if (currentState == 6) {
            if (bottomContainer.getVisibility() == View.VISIBLE) {
                showStartControls();
            }
        }
    }

    /**
     * Shows the top bar, start button and thumbnail and refreshes the icon. Both screen branches
     * pass the same values, and a currentScreen of 3 or any other value changes nothing.
     */
    public void showStartControls() {
        if (currentScreen == 0 || currentScreen == 1) {
            setAllControlsVisiblity(VISIBLE, INVISIBLE, VISIBLE,
                    INVISIBLE, VISIBLE, INVISIBLE);
            updatePlayIcon();
        } else if (currentScreen == 2) {
            setAllControlsVisiblity(VISIBLE, INVISIBLE, VISIBLE,
                    INVISIBLE, VISIBLE, INVISIBLE);
            updatePlayIcon();
        }
    }

    /**
     * Leaves only the start button visible and refreshes its icon. onStateError uses it so the
     * error icon is what remains.
     */
    public void hideStartControls() {
        if (currentScreen == 0 || currentScreen == 1) {
            setAllControlsVisiblity(INVISIBLE, INVISIBLE, VISIBLE,
                    INVISIBLE, INVISIBLE, INVISIBLE);
            updatePlayIcon();
        } else if (currentScreen == 2) {
            setAllControlsVisiblity(INVISIBLE, INVISIBLE, VISIBLE,
                    INVISIBLE, INVISIBLE, INVISIBLE);
            updatePlayIcon();
        }
    }

    /**
     * Shows the loading spinner over the thumbnail. updatePlayIcon is not called because the start
     * button is hidden here.
     */
    public void showLoadingControls() {
        if (currentScreen == 0 || currentScreen == 1) {
            setAllControlsVisiblity(INVISIBLE, INVISIBLE, INVISIBLE,
                    VISIBLE,
                    VISIBLE, INVISIBLE);
        } else if (currentScreen == 2) {
            setAllControlsVisiblity(INVISIBLE, INVISIBLE, INVISIBLE,
                    VISIBLE,
                    VISIBLE, INVISIBLE);
        }
    }

    /**
     * Same visibility set as showStartControls. onStateNormal uses it.
     */
    public void showPlayingControls() {
        if (currentScreen == 0 || currentScreen == 1) {
            setAllControlsVisiblity(VISIBLE, INVISIBLE, VISIBLE,
                    INVISIBLE, VISIBLE, INVISIBLE);
            updatePlayIcon();
        } else if (currentScreen == 2) {
            setAllControlsVisiblity(VISIBLE, INVISIBLE, VISIBLE,
                    INVISIBLE, VISIBLE, INVISIBLE);
            updatePlayIcon();
        }
    }

    /**
     * Leaves only the thin bottomProgressBar visible. onStatePlaying calls it, as do the state-3
     * branches of the tap and gesture handlers.
     */
    public void showPausedControls() {
        if (currentScreen == 0 || currentScreen == 1) {
            setAllControlsVisiblity(INVISIBLE, INVISIBLE, INVISIBLE,
                    INVISIBLE, INVISIBLE, VISIBLE);
        } else if (currentScreen == 2) {
            setAllControlsVisiblity(INVISIBLE, INVISIBLE, INVISIBLE,
                    INVISIBLE, INVISIBLE, VISIBLE);
        }
    }

    /**
     * Same visibility set as showPausedControls. The state-5 branches use it when the bottom bar
     * is already showing.
     */
    public void showBottomProgressOnly() {
        if (currentScreen == 0 || currentScreen == 1) {
            setAllControlsVisiblity(INVISIBLE, INVISIBLE, INVISIBLE,
                    INVISIBLE, INVISIBLE, VISIBLE);
        } else if (currentScreen == 2) {
            setAllControlsVisiblity(INVISIBLE, INVISIBLE, INVISIBLE,
                    INVISIBLE, INVISIBLE, VISIBLE);
        }
    }

    /**
     * Shows the top bar, bottom bar and start button. onStatePause uses it, as does the state-5
     * tap when the bars are hidden.
     */
    public void showTopAndBottomControls() {
        if (currentScreen == 0 || currentScreen == 1) {
            setAllControlsVisiblity(VISIBLE, VISIBLE, VISIBLE,
                    INVISIBLE, INVISIBLE, INVISIBLE);
            updatePlayIcon();
        } else if (currentScreen == 2) {
            setAllControlsVisiblity(VISIBLE, VISIBLE, VISIBLE,
                    INVISIBLE, INVISIBLE, INVISIBLE);
            updatePlayIcon();
        }
    }

    /**
     * Same visibility set as showTopAndBottomControls. The state-3 tap uses it when the bars are
     * hidden.
     */
    public void showTopAndBottomControlsAlt() {
        if (currentScreen == 0 || currentScreen == 1) {
            setAllControlsVisiblity(VISIBLE, VISIBLE, VISIBLE,
                    INVISIBLE, INVISIBLE, INVISIBLE);
            updatePlayIcon();
        } else if (currentScreen == 2) {
            setAllControlsVisiblity(VISIBLE, VISIBLE, VISIBLE,
                    INVISIBLE, INVISIBLE, INVISIBLE);
            updatePlayIcon();
        }
    }

    /**
     * Acts as a tap toggle. When the bottom bar is hidden, the clock, battery and clarity label
     * are refreshed first. In states 3 and 5 a tap flips between the thin progress bar alone and
     * the full bars. In state 1 the loading layout is applied. After the toggle, the ad or article
     * routing below runs.
     */
    public void handleAdvOrReplayClick() {
        // 播放器点击事件
        if (bottomContainer.getVisibility() != View.VISIBLE) {
            setSystemTimeAndBattery();
            clarityText.setText(JZUtils.getKeyFromLinkedMap(urlMap, currentUrlMapIndex));
        }
        if (currentState == 1) {
            showLoadingControls();
            if (bottomContainer.getVisibility() != View.VISIBLE) {
                setSystemTimeAndBattery();
            }
        } else if (currentState == 3) {
            if (bottomContainer.getVisibility() == VISIBLE) {
                showPausedControls();
            } else {
                showTopAndBottomControlsAlt();
            }
        } else if (currentState == 5) {
            if (bottomContainer.getVisibility() == VISIBLE) {
                showBottomProgressOnly();
            } else {
                showTopAndBottomControls();
            }
        }

        // The ad click and the article open are exclusive, and both need cityLabAdv. Opening an article
        // additionally needs bannerVideoOpensArticle. A type 6 article opens the first slate link, so its slate link
        // list must not be empty.
        if (cityLabAdv && !TextUtils.isEmpty(cityLabAdvLink) && !bannerVideo) {
            AdvUtils.onAdvClick(context, cityLabAdvLink);
        } else if (article != null && cityLabAdv && bannerVideo) {
            if (!bannerVideoOpensArticle) {
                return;
            }
            if (article.getProperty().getType() == 6) {
                String url = article.getSlateLinkList().get(0);
                LinkRouter.openLink(
                        context, url, true, "", true);
            } else {
                // Articles other than type 6 open in CommonApplication.articleActivityClass. The
                // extras carry the id as a string, the source label "GREEN" and the article object
                // itself.
                Intent it = new Intent(context, CommonApplication.articleActivityClass);
                it.putExtra("key_push_article_id", article.getArticleId() + "");
                it.putExtra("key_push_article_source",
                        "GREEN");
                it.putExtra("key_push_article", article);
                context.startActivity(it);
            }
        }

    }

    /**
     * Cancels the shared static timer, whichever instance scheduled it, and this instance's task.
     * A cancelled Timer cannot schedule again, which is why scheduleHideControls always builds a
     * new one.
     */
    public void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        if (hideTask != null) {
            hideTask.cancel();
        }
    }

    /**
     * After 2500 ms, HideControlsTask calls resetControlsAfterStop on the Timer's thread. Any
     * earlier pending hide is cancelled first, so only the latest touch counts.
     */
    public void scheduleHideControls() {
        cancelHideTimer();
        hideTimer = new Timer();
        hideTask = new HideControlsTask();
        hideTimer.schedule(hideTask, 2500);
    }

    /**
     * Clamps the value to 0..100 before display, so 130 shows as 100% and -5 as 0%.
     * resetControlsForState then keeps the bars consistent with the current state.
     */
    @Override
    public void showBrightnessDialog(int newBrightnessProgress) {
        super.showBrightnessDialog(newBrightnessProgress);
        if (brightnessDialog == null) {
            View localView = LayoutInflater.from(getContext()).inflate(R.layout.jz_dialog_brightness, null);
            brightnessText = (TextView) localView.findViewById(R.id.tv_brightness);
            brightnessProgress = (ProgressBar) localView.findViewById(R.id.brightness_progressbar);
            brightnessDialog = createCenterDialog(localView);
        }
        if (!brightnessDialog.isShowing()) {
            brightnessDialog.show();
        }
        if (newBrightnessProgress > 100) {
            newBrightnessProgress = 100;
        } else if (newBrightnessProgress < 0) {
            newBrightnessProgress = 0;
        }
        brightnessText.setText(newBrightnessProgress + "%");
        brightnessProgress.setProgress(newBrightnessProgress);
        resetControlsForState();
    }

    /**
     * The bar shows seekTimePosition * 100 / totalTimeDuration, so 30000 of 120000 gives 25. A
     * non-positive duration shows 0. The icon points forward only when moveTime > 0, so zero
     * movement shows the backward icon.
     */
    @Override
    public void showProgressDialog(float moveTime, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
        super.showProgressDialog(moveTime, seekTime, seekTimePosition, totalTime, totalTimeDuration);
        if (progressDialog == null) {
            View localView = LayoutInflater.from(getContext()).inflate(R.layout.jz_dialog_progress, null);
            durationProgress = (ProgressBar) localView.findViewById(R.id.duration_progressbar);
            durationCurrentText = (TextView) localView.findViewById(R.id.tv_current);
            durationTotalText = (TextView) localView.findViewById(R.id.tv_duration);
            durationImageTip = (ImageView) localView.findViewById(R.id.duration_image_tip);
            progressDialog = createCenterDialog(localView);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        durationCurrentText.setText(seekTime);
        durationTotalText.setText(" / " + totalTime);
        durationProgress.setProgress(totalTimeDuration <= 0 ? 0 : (seekTimePosition * 100 / totalTimeDuration));
        if (moveTime > 0) {
            durationImageTip.setBackgroundResource(R.drawable.jz_forward_icon);
        } else {
            durationImageTip.setBackgroundResource(R.drawable.jz_backward_icon);
        }
        resetControlsForState();
    }

    /**
     * The mute icon is chosen before clamping, so any value of 0 or below shows it. The value is
     * then clamped to 0..100 for the text and the bar.
     */
    @Override
    public void showVolumeDialog(float moveY, int screenHeightPercent) {
        super.showVolumeDialog(moveY, screenHeightPercent);
        if (volumeDialog == null) {
            View localView = LayoutInflater.from(getContext()).inflate(R.layout.jz_dialog_volume, null);
            volumeImageTip = (ImageView) localView.findViewById(R.id.volume_image_tip);
            volumeText = (TextView) localView.findViewById(R.id.tv_volume);
            volumeProgress = (ProgressBar) localView.findViewById(R.id.volume_progressbar);
            volumeDialog = createCenterDialog(localView);
        }
        if (!volumeDialog.isShowing()) {
            volumeDialog.show();
        }
        if (screenHeightPercent <= 0) {
            volumeImageTip.setBackgroundResource(R.drawable.jz_close_volume);
        } else {
            volumeImageTip.setBackgroundResource(R.drawable.jz_add_volume);
        }
        if (screenHeightPercent > 100) {
            screenHeightPercent = 100;
        } else if (screenHeightPercent < 0) {
            screenHeightPercent = 0;
        }
        volumeText.setText(screenHeightPercent + "%");
        volumeProgress.setProgress(screenHeightPercent);
        resetControlsForState();
    }

    /**
     * Builds a centered, wrap-content dialog that is not focusable, not touch-modal and not
     * touchable. Touches pass through to the player behind it, so the gesture that opened it can
     * continue.
     */
    public Dialog createCenterDialog(View localView) {
        Dialog dialog = new Dialog(getContext(), R.style.jz_style_dialog_progress);
        dialog.setContentView(localView);
        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        return dialog;
    }

    /**
     * Hides the top bar, bottom bar and start button, dismisses the clarity popup and shows the
     * thin progress bar, except when currentScreen is 3. It does nothing in states 0, 7 and 6. The
     * work is posted with runOnUiThread because HideControlsTask calls it from the Timer thread,
     * so nothing happens when the context is not an Activity.
     */
    public void resetControlsAfterStop() {
        if (currentState == 0 || currentState == 7 || currentState == 6) {
            return;
        }
        if (getContext() != null) {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bottomContainer.setVisibility(View.INVISIBLE);
                        topContainer.setVisibility(View.INVISIBLE);
                        startButton.setVisibility(View.INVISIBLE);
                        if (clarityPopup != null) {
                            clarityPopup.dismiss();
                        }
                        if (currentScreen != 3) {
                            bottomProgressBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void showPauseAdv() {
        // The pause ad is shown only in state 5 and only when setNeedPauseAdv has not turned it
        // off. In currentScreen state 3 nothing is changed.
        if(currentState != 5){
            return;
        }
        if (!needPauseAdv) {
            return;
        }
        // In currentScreen 2 the size follows orientation. In landscape, a SlateApplication.height
        // of 720 gives 600 by 337: 720*9/16 is 405 in integer math, then scaled by 0.8333333.
        if (currentScreen == 2) {
            if (!TextUtils.isEmpty(pauseAdvImageUrl)) {
                floatAdvImage.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        floatAdvImage.getLayoutParams());
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    params.width = (int) (SlateApplication.height * 0.8333333f);
                    params.height = (int) (SlateApplication.height * 9 / 16 * 0.8333333f);
                    floatAdvImage.setLayoutParams(params);
                    ImageLoader.getInstance().displayImage(pauseAdvImageUrlV, floatAdvImage);
                } else {
                    // Portrait uses the screen width instead. For example, a width of 1080 gives
                    // 900 by 505. The landscape image pauseAdvImageUrlV is used only in the branch above.
                    params.width = (int) (SlateApplication.width * 0.8333333f);
                    params.height = (int) (SlateApplication.width * 9 / 16 * 0.8333333f);
                    floatAdvImage.setLayoutParams(params);
                    ImageLoader.getInstance().displayImage(pauseAdvImageUrl, floatAdvImage);
                }
            } else {
                floatAdvImage.setVisibility(View.INVISIBLE);
            }
        } else if (currentScreen != 3) {
            if (!TextUtils.isEmpty(pauseAdvImageUrl)) {
                floatAdvImage.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        floatAdvImage.getLayoutParams());
                params.width = (int) (SlateApplication.width * 0.8333333f);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                params.height = (int) (SlateApplication.width * 9 / 16 * 0.8333333f);
                floatAdvImage.setLayoutParams(params);
                ImageLoader.getInstance().displayImage(pauseAdvImageUrl, floatAdvImage);
            } else {
                floatAdvImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * After the base reset, shows the top bar, start button and thumbnail.
     */
    @Override
    public void onStateNormal() {
        super.onStateNormal();
        showPlayingControls();
    }

    /**
     * The bars stay up while in this state because the pending hide is cancelled. The head
     * listener is told true.
     */
    @Override
    public void onStatePause() {
        super.onStatePause();
        showTopAndBottomControls();
        cancelHideTimer();
        if (headRefreshListener != null) {
            headRefreshListener.onStateChanged(true);
        }
    }

    @Override
    public void showWifiDialog(int type) {
        super.showWifiDialog(type);
        // The alert is created on each call. Its buttons and the cancel listener below decide
        // whether the video starts.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getResources().getString(R.string.tips_not_wifi));
        builder.setPositiveButton(getResources().getString(R.string.tips_not_wifi_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onEvent(101);
                startVideo();
                // WIFI_TIP_DIALOG_SHOWED is set after startVideo, so this start is already in progress. Later thumb clicks
                // bypass the network prompt.
                WIFI_TIP_DIALOG_SHOWED = true;
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.tips_not_wifi_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining or cancelling in currentScreen state 2 also calls clearFullscreenLayout(). In other states only the
                // dialog closes.
                if (currentScreen == 2) {
                    dialog.dismiss();
                    clearFullscreenLayout();
                }
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                if (currentScreen == 2) {
                    dialog.dismiss();
                    clearFullscreenLayout();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Hides any ad image and leaves only the start button, with the error icon set by
     * updatePlayIcon. The head listener is told true.
     */
    @Override
    public void onStateError() {
        super.onStateError();
        floatAdvImage.setVisibility(View.INVISIBLE);
        hideStartControls();
        if (headRefreshListener != null) {
            headRefreshListener.onStateChanged(true);
        }
    }

    @Override
    public void onStatePlaying() {
        // The volume button appears only when the shared player belongs to this instance and was
        // auto-started muted. The check runs before super.onStatePlaying.
        if (JZMediaManager.isPlaying() && positionInList == JZMediaManager.instance().advOwnerPosition && JZMediaManager.instance().mutedAutoStart) {
            openVolumeButton.setVisibility(VISIBLE);
        } else {
            openVolumeButton.setVisibility(GONE);
        }

        // The base transition runs only after the volume-button decision above. Then the ad image
        // is hidden and only the thin progress bar is left.
        super.onStatePlaying();
        floatAdvImage.setVisibility(View.INVISIBLE);
        showPausedControls();
        if (headRefreshListener != null) {
            headRefreshListener.onStateChanged(false);
        }
    }

    /**
     * Shows the loading layout and tells the head listener false.
     */
    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        showLoadingControls();
        if (headRefreshListener != null) {
            headRefreshListener.onStateChanged(false);
        }
    }

    /**
     * While the source changes, the spinner shows and the start button is hidden. These are the
     * only controls changed here.
     */
    @Override
    public void onStatePreparingChangingUrl(int urlMapIndex, int seekToInAdvance) {
        super.onStatePreparingChangingUrl(urlMapIndex, seekToInAdvance);
        loadingProgress.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Both values of the thin bar are reset here because setProgressAndText and setBufferProgress
     * skip zero values.
     */
    @Override
    public void resetProgressAndTime() {
        super.resetProgressAndTime();
        bottomProgressBar.setProgress(0);
        bottomProgressBar.setSecondaryProgress(0);
    }

    /**
     * Shows the start layout with the replay icon, keeps it from auto-hiding and fills the thin
     * bar to 100.
     */
    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        showStartControls();
        cancelHideTimer();
        bottomProgressBar.setProgress(100);
        if (headRefreshListener != null) {
            headRefreshListener.onStateChanged(true);
        }
    }

    /**
     * Stops the hide timer, hides the unmute button and releases through advListener when one is
     * set.
     */
    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        cancelHideTimer();
        openVolumeButton.setVisibility(View.GONE);
        if (advListener != null) {
            advListener.onRelease();
        }
    }

    /**
     * Stops the hide timer, hides the unmute button and closes any open clarity popup.
     */
    @Override
    public void onCompletion() {
        super.onCompletion();
        cancelHideTimer();
        openVolumeButton.setVisibility(View.GONE);
        if (clarityPopup != null) {
            clarityPopup.dismiss();
        }
    }

    /**
     * The dialog may still be null if no brightness gesture has happened yet, hence the check.
     */
    @Override
    public void dismissBrightnessDialog() {
        super.dismissBrightnessDialog();
        if (brightnessDialog != null) {
            brightnessDialog.dismiss();
        }
    }

    @Override
    public void dismissProgressDialog() {
        super.dismissProgressDialog();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void dismissVolumeDialog() {
        super.dismissVolumeDialog();
        if (volumeDialog != null) {
            volumeDialog.dismiss();
        }
    }

    /**
     * Cancelling the hide while the user drags keeps the bars visible during seeking.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);
        cancelHideTimer();
    }

    /**
     * In any state other than 3 the bars hide 2.5 s after release. In state 3 they are hidden at
     * once through resetControlsAfterStop.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        if (currentState != 3) {
            scheduleHideControls();
        } else {
            resetControlsAfterStop();
        }
    }

    /**
     * Makes the start button and the loading spinner squares of the given pixel size by editing
     * their existing layout params.
     */
    public void setStartButtonSize(int height) {
        ViewGroup.LayoutParams playParams = startButton.getLayoutParams();
        playParams.height = height;
        playParams.width = height;
        ViewGroup.LayoutParams loadingParams = loadingProgress.getLayoutParams();
        loadingParams.height = height;
        loadingParams.width = height;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A surface release restarts the hide delay. A release that ended neither a seek nor a
        // volume gesture counts as a tap: it reports event 102 and toggles the controls.
        int i = v.getId();
        if (i == R.id.surface_container) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                scheduleHideControls();
                if (mChangePosition) {
                    int duration = getDuration();
                    // A zero duration is replaced by 1 so the division cannot throw. The result is
                    // 0..100 only while mSeekTimePosition does not exceed duration.
                    int progress = mSeekTimePosition * 100 / (duration == 0 ? 1 : duration);
                    bottomProgressBar.setProgress(progress);
                }
                if (!mChangePosition && !mChangeVolume) {
                    onEvent(102);
                    handleAdvOrReplayClick();
                }
            }
        } else if (i == R.id.bottom_seek_progress) {
            // Pressing the seek bar cancels the hide, and releasing it schedules a new one. The
            // base onTouch still runs for every touch and provides the return value.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    cancelHideTimer();
                    break;
                case MotionEvent.ACTION_UP:
                    scheduleHideControls();
                    break;
            }
        }
        return super.onTouch(v, event);

    }

    /**
     * Analytics run first through trackVideoStart, whatever branch is taken below. needLevel starts at -1. With
     * no article it becomes 0. An article without an adv source uses its own level. A banner video
     * URL forces it back to -1.
     */
    @Override
    public void startVideo() {
        trackVideoStart();
        int needLevel = -1;
        if (null == article) {
            needLevel = 0;
        } else if (null == article.getAdvSource()) {
            needLevel = article.getProperty().getLevel();
        }
        if (null != article && !TextUtils.isEmpty(article.getBannerVideoUrl())) {
            needLevel = -1;
        }
        // isPurchase is 1 when the article id is in the read cache or the article's purchased flag
        // is 1, and 0 otherwise, including when article is null.
        int isPurchase = (null != article && (ArticleReadCache.INSTANCE.isArticleIdRead(String.valueOf(article.getArticleId())) || article.getPurchased() == 1)) ? 1 : 0;
        String previewVideoUrl = "";
        String videoUrl = "";
        // Both course URLs come from the first picture entry. They stay empty when the list is
        // empty or there is no article.
        if (null != article && ListUtils.isNotEmpty(article.getPicList())) {
            previewVideoUrl = article.getPicList().get(0).getPrevideolink();
            videoUrl = article.getPicList().get(0).getVideolink();
        }
        // Course videos with no purchase and a preview URL play the preview, and the listener is
        // told false.
        if ("from_video_course" == videoSource && isPurchase == 0 && !TextUtils.isEmpty(previewVideoUrl)) {
            // 试看
            setUp(previewVideoUrl, 1, false);
            super.startVideo();
            if (startListener != null) {
                startListener.onVideoStart(false);
            }
        } else if ("from_video_course" == videoSource && isPurchase != 0) {
            // 可播放
            setUp(videoUrl, 1, false);
            super.startVideo();
        } else if (null != article && null != article.getBannerVideoUrl() && !"".equals(article.getBannerVideoUrl())) {
            setUp(article.getBannerVideoUrl(), 1, false);
            super.startVideo();
        } else if (needLevel <= 0 || canPlayLevel(needLevel) || (ifPreviewPlay && !canPlayLevel(needLevel) && !TextUtils.isEmpty(article.getPreviewUrl()))) {
            // When startAdvImageUrl is empty, playback starts at once. Otherwise the start-ad countdown runs
            // first, and its last tick starts playback.
            if (TextUtils.isEmpty(startAdvImageUrl)) {
                super.startVideo();
            } else {
                showAdvCountdown();
            }
            // 添加阅读记录
            if (null != article) {
                if (addReadHistory) {
                    // The read record sends the article id, the value 1 and videoCatId. The result
                    // callback ignores the response.
                    PayManager.getInstance(context)
                            .addReadHistory(article.getArticleId(),
                                    1,
                                    videoCatId, new ResponseCallback() {
                                        @Override
                                        public void onResult(boolean isSuccess,
                                                      String data, boolean fromHttp) {
                                        }
                                    });
                }
            }
        } else {
            // The level check failed and no preview applies: nothing plays and the listener is
            // told false.
            if (startListener != null) {
                startListener.onVideoStart(false);
            }
        }

    }

    /**
     * The playback level check shared by startVideo and setData. It delegates to
     * UserUtils.hasReadLevel with the stored context.
     */
    public boolean canPlayLevel(int needLevel) {
        return UserUtils.hasReadLevel(context, needLevel);
    }

    /**
     * Only setData reads this flag, so a change takes effect on the next bind.
     */
    public void setHideVideoLinkImageView(boolean hide) {
        hideVideoLinkImage = hide;
    }

    public boolean isVideoLinkHidden() {
        return hideVideoLinkImage;
    }

    /**
     * Sends a tracking event chosen by the source string set in setData. Every listed case reads
     * article, so article must be set whenever videoSource is one of these values. An empty videoSource skips
     * tracking.
     */
    @Override
    protected void trackVideoStart() {
        if (TextUtils.isEmpty(videoSource)) {
            return;
        }
        switch (videoSource) {
            // The two tracking calls differ only by the page label passed last.
            case "from_special_zhuantipian":
                ActivityHelper.trackChoiceVideo(context, videoCatId,
                        article.getArticleId() + "",
                        article.getTitle(), "choice_home");
                break;
            case "from_recommend_zhuantipian":
            case "from_custom_video":
            case "from_homepage_video":
                ActivityHelper.trackColumnVideo(context, videoCatId,
                        article.getArticleId() + "",
                        article.getTitle(), "column_article_list");
                break;
            case "from_list_zhuantipian":
            case "from_sublist_zhuantipian":
                ActivityHelper.trackChoiceVideo(context, videoCatId,
                        article.getArticleId() + "",
                        article.getTitle(), "choice_article_list");
                break;
        }
    }

    @Override
    public void setUp(LinkedHashMap urlMap, int defaultUrlMapIndex, int screen,
                      Object... objects) {
        // The base setup runs first. With no extras, the method returns before adjusting controls
        // for the screen and before refreshing the clock and battery.
        super.setUp(urlMap, defaultUrlMapIndex, screen, objects);
        if (objects.length == 0)
            return;
        // In currentScreen state 2, an OnBackListener passed as the first extra is kept for the back button.
        // The clarity selector is hidden in every state handled here.
        if (currentScreen == 2) {
            if (objects[0] instanceof OnlineVideoActivity.OnBackListener) {
                onlineActivityListener = (OnlineVideoActivity.OnBackListener) objects[0];
            }
            clarityText.setVisibility(View.GONE);
        } else if (currentScreen == 0 || currentScreen == 1) {
            fullscreenButton.setImageResource(R.drawable.jz_enlarge);
            backButton.setVisibility(View.GONE);
            backTinyButton.setVisibility(INVISIBLE);
            setStartButtonSize((int) getResources().getDimension(R.dimen.jz_start_button_w_h_normal));
            batteryTimeLayout.setVisibility(View.GONE);
            clarityText.setVisibility(View.GONE);
        } else if (currentScreen == 3) {
            // Screen 3 keeps only the tiny back button and hides every control through
            // setAllControlsVisiblity.
            backTinyButton.setVisibility(View.VISIBLE);
            setAllControlsVisiblity(INVISIBLE, INVISIBLE, INVISIBLE,
                    INVISIBLE, INVISIBLE, INVISIBLE);
            batteryTimeLayout.setVisibility(View.GONE);
            clarityText.setVisibility(View.GONE);
        }
        setSystemTimeAndBattery();
    }

    public void setSystemTimeAndBattery() {
        // Shows the current time in 24-hour HH:mm. It then registers the battery receiver, which
        // unregisters itself after one ACTION_BATTERY_CHANGED delivery, so each call yields one
        // battery update.
        SimpleDateFormat dateFormater = new SimpleDateFormat("HH:mm");
        Date date = new Date();
        currentTimeView.setText(dateFormater.format(date));
        if (!batteryReceiverRegistered) {
            getContext().registerReceiver(batteryReceiver, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));
        }
    }

    @Override
    public int getLayoutId() {
        // Layout inflated for this player. init looks up its ids.
        return R.layout.jz_layout_standard;
    }

    /**
     * Runs on the Timer's background thread, which is why resetControlsAfterStop posts its view
     * changes to the UI thread.
     */
    public class HideControlsTask extends TimerTask {
        @Override
        public void run() {
            resetControlsAfterStop();
        }
    }

    /**
     * Defaults to true. setNeedPauseAdv turns the pause ad off in showPauseAdv.
     */
    private boolean needPauseAdv = true;

    /**
     * 设置是否自动开始播放
     */
    public void setNeedAuto(boolean needAuto) {
        this.needAuto = needAuto;
    }

    /**
     * 设置视频数据
     */
    public void setData(String fromSource, String catId, OnVideoReleaseListener advListener, boolean playPreview,
                        ArticleItem article, int needLevel, int screen, OnVideoStartListener listener) {
        // The source, category and article are stored before loadAdvConfig. Its tag matching reads
        // videoSource, so that value must be set first.
        videoSource = fromSource;
        videoCatId = catId;
        this.advListener = advListener;
        ifPreviewPlay = playPreview;
        this.article = article;
        this.startListener = listener;
        loadAdvConfig(article);
        // Each bind hides the countdown text and shows the start button again.
        advCountdownText.setVisibility(View.GONE);
        startButton.setVisibility(View.VISIBLE);
        // positionInList is compared with JZMediaManager.instance().advOwnerPosition, the value showAdvCountdown stores for this
        // instance. floatAdvImage is hidden here only when the two differ, so a countdown image this view
        // registered survives a rebind with new data.
        if (positionInList != JZMediaManager.instance().advOwnerPosition) {
            floatAdvImage.setVisibility(View.INVISIBLE);
        }

        // needLevel -1 picks the URL in priority order: the ad source's video link, then the
        // banner video, then the first picture's video. The thumbnail comes from the same source.
        if (needLevel == -1) {
            String url = "";
            String urlImg = "";

            AdvList.AdvSource advSource = article.getAdvSource();
            if (advSource != null && !TextUtils.isEmpty(article.getAdvSource().getVideolink())) {
                url = article.getAdvSource().getVideolink();
                urlImg = article.getAdvSource().getUrl();
            } else if (!TextUtils.isEmpty(article.getBannerVideoUrl())) {
                url = article.getBannerVideoUrl();
                urlImg = AdvUtils.getImageUrl(article);
            } else if (ListUtils.isNotEmpty(article.getPicList())) {
                url = article.getPicList().get(0).getVideolink();
                urlImg = article.getPicList().get(0).getUrl();
            }

            setUp(url, screen, needLevel);

            // Unless hidden by setHideVideoLinkImageView, the link button shows when the ad source
            // has a link or a banner video exists.
            if (hideVideoLinkImage) {
                videoLinkButton.setVisibility(View.INVISIBLE);
            } else {
                if (article.getAdvSource() != null && !TextUtils.isEmpty(article.getAdvSource().getLink())) {
                    videoLinkButton.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(article.getBannerVideoUrl())) {
                    videoLinkButton.setVisibility(View.VISIBLE);
                } else {
                    videoLinkButton.setVisibility(View.INVISIBLE);
                }
            }
            // The placeholder and a light background show until ImageLoader replaces them. The
            // scale_type tag is set on the view for later readers.
            thumbImage.setTag(R.id.scale_type, "centerCrop");
            thumbImage.setImageResource(R.drawable.new_img_holder_fang);
            thumbImage.setBackgroundColor(Color.parseColor("#f9f9f9"));
            ImageLoader.getInstance().displayImage(urlImg, thumbImage);
        } else if (!canPlayLevel(needLevel) && !TextUtils.isEmpty(article.getPreviewUrl())) {
            setUp(article.getPreviewUrl(), screen, needLevel);

            thumbImage.setTag(R.id.scale_type, "centerCrop");
            thumbImage.setImageResource(R.drawable.new_img_holder_fang);
            thumbImage.setBackgroundColor(Color.parseColor("#f9f9f9"));
            ImageLoader.getInstance().displayImage(article.getPicList().get(0).getUrl(), thumbImage);
        } else if (ListUtils.isNotEmpty(article.getPicList())) {
            setUp(article.getPicList().get(0).getVideolink(), screen, needLevel);

            thumbImage.setTag(R.id.scale_type, "centerCrop");
            thumbImage.setImageResource(R.drawable.new_img_holder_fang);
            thumbImage.setBackgroundColor(Color.parseColor("#f9f9f9"));
            ImageLoader.getInstance().displayImage(article.getPicList().get(0).getUrl(), thumbImage);
        }
        // 可播放的自动播放
        if (needAuto && positionInList == 0 && !CommonApplication.videoAutoPlayed
                && canPlayLevel(needLevel)) {
            startButton.performClick();
            CommonApplication.videoAutoPlayed = true;
            JZMediaManager.instance().mutedAutoStart = true;
        } else if (needAuto && cityLabAdv) {
            startButton.performClick();
            CommonApplication.videoAutoPlayed = true;
            JZMediaManager.instance().mutedAutoStart = true;
        }

    }

    /**
     * When true, setAllControlsVisiblity leaves topContainer unchanged, though an ad-source
     * article still hides it.
     */
    public void setIgnoreTopContainer(boolean ignoreTopContainer) {
        this.ignoreTopContainer = ignoreTopContainer;
    }

    /**
     * Takes effect on the next setAllControlsVisiblity call in state 5.
     */
    public void setNeedShowVideoStartIcon(boolean needShowVideoStartIcon) {
        this.needShowVideoStartIcon = needShowVideoStartIcon;
    }

    /**
     * Later overrides win in order. ignoreTopContainer leaves topContainer untouched. An adv-source article
     * then forces topContainer, bottomContainer and startButton invisible whatever was passed. Finally, needShowVideoStartIcon in
     * state 5 brings startButton back.
     */
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn,
                                        int loadingPro, int thumbImg, int bottomPro) {
        // The arguments apply in order to top bar, bottom bar, start button, loading spinner,
        // thumbnail and thin progress bar.
        if (!ignoreTopContainer) {
            topContainer.setVisibility(topCon);
        }
        bottomContainer.setVisibility(bottomCon);
        startButton.setVisibility(startBtn);
        loadingProgress.setVisibility(loadingPro);
        thumbImage.setVisibility(thumbImg);
        bottomProgressBar.setVisibility(bottomPro);
        if (article != null && article.getAdvSource() != null) {
            bottomContainer.setVisibility(INVISIBLE);
            topContainer.setVisibility(INVISIBLE);
            startButton.setVisibility(INVISIBLE);
        }
        if (needShowVideoStartIcon && currentState == 5) {
            startButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checked before registering the battery receiver and cleared after the receiver unregisters
     * itself.
     */
    private boolean batteryReceiverRegistered = false;

    /**
     * The percentage is level * 100 / scale, with scale defaulting to 100; for example, 45 of 50
     * gives 90 and picks the 80..94 image. The bands are below 15, 15..39, 40..59, 60..79, 80..94
     * and 95..100. A value above 100 leaves the image unchanged, and a missing level reads as 0,
     * the lowest band.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int status = intent.getIntExtra("level", 0);
                int batteryLevel = status * 100
                        / intent.getIntExtra("scale", 100);

                if (batteryLevel < 15) {
                    batteryLevelImage
                            .setBackgroundResource(R.drawable.jz_battery_level_10);
                } else if (batteryLevel >= 15 && batteryLevel < 40) {
                    batteryLevelImage
                            .setBackgroundResource(R.drawable.jz_battery_level_30);
                } else if (batteryLevel >= 40 && batteryLevel < 60) {
                    batteryLevelImage
                            .setBackgroundResource(R.drawable.jz_battery_level_50);
                } else if (batteryLevel >= 60 && batteryLevel < 80) {
                    batteryLevelImage
                            .setBackgroundResource(R.drawable.jz_battery_level_70);
                } else if (batteryLevel >= 80 && batteryLevel < 95) {
                    batteryLevelImage
                            .setBackgroundResource(R.drawable.jz_battery_level_90);
                } else if (batteryLevel >= 95 && batteryLevel <= 100) {
                    batteryLevelImage
                            .setBackgroundResource(R.drawable.jz_battery_level_100);
                }
                // Unregistering after one update stops further battery broadcasts.
                // setSystemTimeAndBattery registers the receiver again when it needs a new
                // reading.
                getContext().unregisterReceiver(batteryReceiver);
                if (batteryReceiverRegistered) {
                    batteryReceiverRegistered = false;
                }
            }
        }
    };

    /**
     * refresh is true after pause, error and auto-complete, and false when preparing or playing.
     */
    public interface OnHeadRefreshListener {
        void onStateChanged(boolean refresh);
    }

    public void setOnHeadRefreshListener(OnHeadRefreshListener listener) {
        this.headRefreshListener = listener;
    }

    /**
     * A zero value is not pushed to bottomProgressBar, so it keeps its last buffer value. resetProgressAndTime resets
     * it explicitly.
     */
    @Override
    public void setBufferProgress(int bufferProgress) {
        super.setBufferProgress(bufferProgress);
        if (bufferProgress != 0) {
            bottomProgressBar.setSecondaryProgress(bufferProgress);
        }
    }

    /**
     * Zero progress is not pushed, so the 100 set by onStateAutoComplete stays after completion. resetProgressAndTime is the place that
     * resets it to 0.
     */
    @Override
    public void setProgressAndText(int progress, int position, int duration) {
        super.setProgressAndText(progress, position, duration);
        if (progress != 0) {
            bottomProgressBar.setProgress(progress);
        }
    }

    /**
     * Read by showPauseAdv. False stops the pause ad from being shown.
     */
    public void setNeedPauseAdv(boolean needPauseAdv) {
        this.needPauseAdv = needPauseAdv;
    }

    /**
     * Read by startVideo. False skips the read-history call to PayManager.
     */
    public void setAddReadHistory(boolean addReadHistory) {
        this.addReadHistory = addReadHistory;
    }

    public void loadAdvConfig(ArticleItem article) {
        String keyword;
        // Start-ad lookup. The first matching item wins. An item matches if its article id string
        // contains this article's id, or if it is "all" with tagname "all", or if it is "all" and
        // shares a comma-separated tag with the article. A non-zero autoClose overrides the
        // countdown length in advCountdownSeconds. Any non-empty advList dereferences article, so article must be
        // non-null here.
        if (null != CommonApplication.advList) {
            if (ListUtils.isNotEmpty(CommonApplication.advList.getAdvMap().get(AdvList.VIDEO_START_ADV))) {
                startAdvLoop:
                for (AdvList.AdvItem item : CommonApplication.advList.getAdvMap().get(AdvList.VIDEO_START_ADV)) {
                    if (item.getArticleId().contains(article.getArticleId() + "")) {
                        if (ListUtils.isNotEmpty(item.getSourceList())) {
                            // The horizontal source sets the image and link, then the vertical
                            // source sets its image and the link again. When both lists exist, the
                            // link from sourceListV wins. An item id "101,205" matches article 205
                            // by substring.
                            startAdvImageUrl = item.getSourceList().get(0).getUrl();
                            startAdvLink = item.getSourceList().get(0).getLink();
                        }
                        if (ListUtils.isNotEmpty(item.getSourceListV())) {
                            startAdvLink = item.getSourceListV().get(0).getLink();
                            startAdvImageUrlV = item.getSourceListV().get(0).getUrl();
                        }
                        if (item.getAutoClose() != 0) {
                            advCountdownSeconds = item.getAutoClose();
                        }
                        break;
                    } else if ("all".equals(item.getArticleId())) {
                        keyword = item.getTagname();
                        if ("all".equals(keyword)) {
                            if (ListUtils.isNotEmpty(item.getSourceList())) {
                                startAdvImageUrl = item.getSourceList().get(0).getUrl();
                                startAdvLink = item.getSourceList().get(0).getLink();
                            }
                            if (ListUtils.isNotEmpty(item.getSourceListV())) {
                                startAdvImageUrlV = item.getSourceListV().get(0).getUrl();
                                startAdvLink = item.getSourceListV().get(0).getLink();
                            }

                            if (item.getAutoClose() != 0) {
                                advCountdownSeconds = item.getAutoClose();
                            }
                            break;
                        } else if ("from_custom_video".equals(videoSource)) {
                            continue;
                        } else {
                            String articleTagName = article.getTagName();
                            if (!TextUtils.isEmpty(articleTagName)) {
                                if (!TextUtils.isEmpty(keyword)) {
                                    // Both strings are split on commas and compared pairwise. For
                                    // example, ad tags "news,sport" and article tags "sport" match
                                    // on "sport", and break startAdvLoop leaves both tag loops and
                                    // the item loop.
                                    String[] tagADs = keyword.split(",");
                                    String[] tagArticles = articleTagName.split(",");
                                    for (int i = 0; i < tagADs.length; i++) {
                                        for (int i1 = 0; i1 < tagArticles.length; i1++) {
                                            if (TextUtils.equals(tagADs[i], tagArticles[i1])) {
                                                if (ListUtils.isNotEmpty(item.getSourceList())) {
                                                    startAdvImageUrl = item.getSourceList().get(0).getUrl();
                                                    startAdvLink = item.getSourceList().get(0).getLink();
                                                }
                                                if (ListUtils.isNotEmpty(item.getSourceListV())) {
                                                    startAdvImageUrlV = item.getSourceListV().get(0).getUrl();
                                                    startAdvLink = item.getSourceListV().get(0).getLink();
                                                }

                                                if (item.getAutoClose() != 0) {
                                                    advCountdownSeconds = item.getAutoClose();
                                                }
                                                break startAdvLoop;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Pause-ad lookup. It follows the same matching rules as the start ad, but fills pauseAdvImageUrl, pauseAdvImageUrlV
        // and pauseAdvLink, which showPauseAdv and openFloatAdv read.
        if (null != CommonApplication.advList) {
            if (ListUtils.isNotEmpty(CommonApplication.advList.getAdvMap().get(AdvList.VIDEO_PAUSE_ADV))) {
                pauseAdvLoop:
                for (AdvList.AdvItem item : CommonApplication.advList.getAdvMap().get(AdvList.VIDEO_PAUSE_ADV)) {
                    if (item.getArticleId().contains(article.getArticleId() + "")) {
                        if (ListUtils.isNotEmpty(item.getSourceList())) {
                            pauseAdvImageUrl = item.getSourceList().get(0).getUrl();
                            pauseAdvLink = item.getSourceList().get(0).getLink();
                        }
                        if (ListUtils.isNotEmpty(item.getSourceListV())) {
                            pauseAdvImageUrlV = item.getSourceListV().get(0).getUrl();
                            pauseAdvLink = item.getSourceListV().get(0).getLink();
                        }
                        // This loop runs after the start-ad loop, so a matching pause item with a
                        // non-zero autoClose replaces the countdown length chosen there.
                        if (item.getAutoClose() != 0) {
                            advCountdownSeconds = item.getAutoClose();
                        }
                        break;
                    } else if ("all".equals(item.getArticleId())) {
                        keyword = item.getTagname();
                        if ("all".equals(keyword)) {
                            if (ListUtils.isNotEmpty(item.getSourceList())) {
                                pauseAdvImageUrl = item.getSourceList().get(0).getUrl();
                                pauseAdvLink = item.getSourceList().get(0).getLink();
                            }
                            if (ListUtils.isNotEmpty(item.getSourceListV())) {
                                pauseAdvImageUrlV = item.getSourceListV().get(0).getUrl();
                                pauseAdvLink = item.getSourceListV().get(0).getLink();
                            }

                            if (item.getAutoClose() != 0) {
                                advCountdownSeconds = item.getAutoClose();
                            }

                            break;
                        } else if ("from_custom_video".equals(videoSource)) {
                            continue;
                        } else {
                            String articleTagName = article.getTagName();
                            if (!TextUtils.isEmpty(articleTagName)) {
                                if (!TextUtils.isEmpty(keyword)) {
                                    String[] tagADs = keyword.split(",");
                                    String[] tagArticles = articleTagName.split(",");
                                    for (int i = 0; i < tagADs.length; i++) {
                                        for (int i1 = 0; i1 < tagArticles.length; i1++) {
                                            // The first equal pair of tags fills the pause-ad
                                            // fields, and break pauseAdvLoop ends the whole
                                            // search.
                                            if (TextUtils.equals(tagADs[i], tagArticles[i1])) {
                                                if (ListUtils.isNotEmpty(item.getSourceList())) {
                                                    pauseAdvImageUrl = item.getSourceList().get(0).getUrl();
                                                    pauseAdvLink = item.getSourceList().get(0).getLink();
                                                }
                                                if (ListUtils.isNotEmpty(item.getSourceListV())) {
                                                    pauseAdvImageUrlV = item.getSourceListV().get(0).getUrl();
                                                    pauseAdvLink = item.getSourceListV().get(0).getLink();
                                                }
                                                if (item.getAutoClose() != 0) {
                                                    advCountdownSeconds = item.getAutoClose();
                                                }
                                                break pauseAdvLoop;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * A tap on the player's list row: the same as a tap on its start button (start after the
     * level check, pause or resume).
     */
    public void handleItemClick() {
        startButton.performClick();
    }

    /**
     * startVideo calls onVideoStart with false when a course preview starts and when playback is
     * refused.
     */
    public static interface OnVideoStartListener {
        void onVideoStart(boolean needReturn);
    }
}
