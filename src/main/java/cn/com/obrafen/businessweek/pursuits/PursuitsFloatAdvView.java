/*
 * A full-screen overlay that plays one cached ad, either a video or an HTML page. It hides itself
 * after a time limit, when the video ends or fails, or when the close view is tapped. The
 * constructor runs initViews, which sets up the MediaPlayer and WebView, adds the layout, and
 * starts a background thread that runs startCountdown. That thread finds the ad files in the first
 * source's cache directory, fills advUrl and clickUrl, and posts messages. The handler then does
 * the player and WebView work on the thread that built the view. After the handler prepares the
 * player, onPrepared sizes and starts the video.
 */
package cn.com.obrafen.businessweek.pursuits;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.model.AdvList;
import cn.com.obrafen.model.AdvUtils;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.util.ArticleActions;
import cn.com.obrafen.util.CacheFileUtils;
import cn.com.obrafen.util.LinkRouter;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.util.AnalyticsHelper;
import cn.com.drararel.model.Entry;
import cn.com.ralrinix.model.Message;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class PursuitsFloatAdvView extends LinearLayout implements View.OnClickListener {

    /**
     * Message codes handled by the handler; they only need to differ from one another.
     */
    public final static int MSG_SHOW_WEB = 1;
    public final static int MSG_PLAY_VIDEO = 2;
    public final static int MSG_CLOSE = 3;

    private AdvList.AdvItem advItem;
    private Context context;
    private View adBackground;
    private WebView webView;
    private TextView jumpView;
    private SurfaceView videoView;
    private MediaPlayer mediaPlayer;
    private Message message = new Message();
    private Gson gson = new Gson();

    /**
     * Static, so it is shared by every instance and stays true once set. In this class it is set
     * only by a tap on the video.
     */
    public static boolean isAdClicked;
    /**
     * The file URL of the mp4 or HTML page. The background thread sets it before posting the
     * message that reads it.
     */
    private String advUrl;
    private String clickUrl;
    private boolean hasStarted;

    public PursuitsFloatAdvView(Context context, AdvList.AdvItem advItem) {
        this(context, null, advItem);
    }

    /**
     * Bound to the looper of the thread that constructs the view. The background thread posts here
     * so that view and player calls do not run on that background thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_PLAY_VIDEO:
                    webView.setVisibility(GONE);
                    videoView.setVisibility(VISIBLE);
                    try {
                        // prepare runs synchronously on the handler's thread. If the file cannot
                        // be opened, the IOException is dropped and the overlay stays until the
                        // delayed MSG_CLOSE.
                        mediaPlayer.setDataSource(context, Uri.parse(advUrl));
                        mediaPlayer.prepare();
                    } catch (IOException ignored) {
                    }
                    break;
                case MSG_SHOW_WEB:
                    webView.loadUrl(advUrl);
                    break;
                case MSG_CLOSE:
                    // Closing only hides the overlay; it stays attached to its parent.
                    setVisibility(GONE);
                    // The player may already be released after an error, so state errors are ignored.
                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                    } catch (IllegalStateException ignored) {
                    }
                    break;
            }
        }
    };

    private void prepareAdSource() {
        // Only the first source is read. PursuitsTabView's isAdValid passes only items whose
        // source list is not empty.
        String source = ((AdvList.AdvSource) advItem.getSourceList().get(0)).getUrl();
        String unzipPath = ArticleActions.getPageDirName(source);
        String prefix = "file://" + CacheFileUtils.getPagePath(unzipPath) + "/";
        String htmlFile = CacheFileUtils.findHtmlFile(source);
        String mp4File = CacheFileUtils.findFileBySuffix(source, ".mp4");
        String textFile = CacheFileUtils.findFileBySuffix(source, ".txt");
        // Finding an mp4 selects the video branch. Otherwise the HTML page loads; PursuitsTabView
        // creates this view only when findHtmlFile finds a page.
        if (mp4File != null) {
            advUrl = prefix + mp4File;
            // 视频广告的点击链接保存在同目录的txt文件中
            clickUrl = readTextFile(CacheFileUtils.getPagePath(unzipPath) + "/" + textFile);
            handler.sendEmptyMessage(MSG_PLAY_VIDEO);
        } else {
            advUrl = prefix + htmlFile;
            handler.sendEmptyMessage(MSG_SHOW_WEB);
        }
    }

    private void resetState() {
    }

    private void startCountdown() {
        prepareAdSource();
        // The limit is four times AppConfig.splashDuration, taken as milliseconds. For example, a
        // value of 3000 closes the overlay 12000 ms after the sources are prepared.
        int duration = AppConfig.splashDuration * 4;
        Log.e("splash duration", duration + "");
        handler.sendEmptyMessageDelayed(MSG_CLOSE, duration);
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching, then added at the end of initViews with match-parent size.
        View view = inflater.inflate(R.layout.pursuits_float_adv_view, this, false);
        adBackground = view.findViewById(R.id.adv_bg);
        videoView = view.findViewById(R.id.adv_videoview);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                int videoWidth = mediaPlayer.getVideoWidth();
                int videoHeight = mediaPlayer.getVideoHeight();

                // Scales the video to fit the screen and keep its aspect ratio, using the larger
                // of the two ratios. A 1280x720 video on a 640x1280 screen gives ratios 2.0 and
                // 0.5625, so it shows at 640x360, centred. Smaller videos are scaled up the same
                // way.
                float wRatio = (float) videoWidth / SlateApplication.screenWidth;
                float hRatio = (float) videoHeight / SlateApplication.screenHeight;

                float ratio = Math.max(wRatio, hRatio);

                int displayWidth = (int) Math.ceil(videoWidth / ratio);
                int displayHeight = (int) Math.ceil(videoHeight / ratio);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(displayWidth, displayHeight);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                videoView.setLayoutParams(layoutParams);
                mediaPlayer.setDisplay(videoView.getHolder());
                mediaPlayer.start();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // The player is released before MSG_CLOSE runs, and the handler's catch covers
                // isPlaying on the released player. Returning false also makes the player call the
                // completion listener, which posts MSG_CLOSE a second time; that only hides the
                // view again.
                mediaPlayer.reset();
                mediaPlayer.release();
                handler.sendEmptyMessage(MSG_CLOSE);
                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                handler.sendEmptyMessage(MSG_CLOSE);
            }
        });
        jumpView = view.findViewById(R.id.adv_jump_tv);
        webView = view.findViewById(R.id.adv_webview);
        // A colour of 0 is fully transparent, so the overlay behind the page shows through.
        webView.setBackgroundColor(0);
        WebSettings set = webView.getSettings();
        set.setUseWideViewPort(true); // 支持viewport
        set.setLoadWithOverviewMode(true);
        set.setSupportMultipleWindows(false);
        set.setSupportZoom(false);
        set.setPluginState(WebSettings.PluginState.ON);
        set.setDomStorageEnabled(true);
        set.setAllowFileAccess(true);
        set.setJavaScriptEnabled(true);
        set.setJavaScriptCanOpenWindowsAutomatically(false);
        set.setMediaPlaybackRequiresUserGesture(true);
        set.setLoadsImagesAutomatically(true);
        set.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient() {
            // Requests from the page to show a custom full-screen view are ignored.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AdvUtils.onAdvClick(view.getContext(), url);
                return true;
            }
        });
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        view.findViewById(R.id.adv_imgo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(MSG_CLOSE);
            }
        });
        // Taps on the video do nothing unless the text file supplied a non-empty click URL.
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(clickUrl)) {
                    return;
                }
                isAdClicked = true;
                LinkRouter.openLink(context, clickUrl, new Entry[]{new ArticleItem()}, null);
            }
        });

        // File lookups and the text read run off the constructing thread. Everything that needs
        // the UI is posted back through the handler.
        new Thread() {
            @Override
            public void run() {
                startCountdown();
            }
        }.start();
        // The flag is set for both video and HTML ads when the overlay is built.
        AnalyticsHelper.getInstance().setFlag("HTMLAdv", true);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, layoutParams);
    }

    /**
     * Joins all lines with no separator, so a URL split across lines becomes one string. Returns
     * an empty string on an IOException, which leaves the video without a click target.
     */
    private String readTextFile(String path) {
        StringBuilder fileContent = new StringBuilder();
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader reader = new BufferedReader(fileReader);
            String line;
            while ((line = reader.readLine()) != null) {
                fileContent.append(line);
            }

            reader.close();
            fileReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

        return fileContent.toString();
    }

    /**
     * Adding 0.5 rounds to the nearest pixel; for example, 10 dp at density 2.0 gives 20 px.
     */
    public int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.adv_bg:
                break;
            default:
                break;
        }
    }

    public void release() {
    }

    /**
     * context and advItem must be set before initViews, because initViews needs both and starts
     * the countdown at once.
     */
    public PursuitsFloatAdvView(Context context, AttributeSet attrs, AdvList.AdvItem advItem) {
        super(context, attrs);
        this.context = context;
        this.advItem = advItem;
        initViews();
    }
}
