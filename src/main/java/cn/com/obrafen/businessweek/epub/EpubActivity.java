/*
 * Hosts a full-screen EPUB reader. It builds a ReflowableControl and stacks inflated overlay views
 * over it in one RelativeLayout: a bottom navigation bar, a title bar, a setting panel, a progress
 * bar and a table-of-contents panel. Taps on the reader reach toggleMenu through ClickListener,
 * which shows or hides the bars, and the bars open the other panels. Font size, line spacing, page
 * transition, theme and brightness are held both in index fields and in a ReaderSettings object.
 * That object is read from a JSON preference before the reader is configured and written back,
 * with the reading position, in onPause.
 */
package cn.com.obrafen.businessweek.epub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obrafen.BaseActivity;
import cn.com.obrafen.businessweek.R;
import cn.com.drararel.util.SystemUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.adapter2.BaseRecyclerAdapter;
import cn.com.ralrinix.adapter2.CommonViewHolder;

import com.google.gson.Gson;
import com.syrevan.epub.ReflowableControl;
import com.syrevan.epub.f_2;
import com.syrevan.epub.l0;
import com.syrevan.epub.u;
import com.syrevan.epub.v;
import com.syrevan.epub.x;
import com.syrevan.epub.y;
import com.syrevan.epub.z;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceType")
public class EpubActivity extends BaseActivity {
    /**
     * Created in createReaderLayout; the click handlers, settings methods and listeners all call
     * into it, so they rely on createReaderLayout having run first.
     */
    private ReflowableControl reader = null;
    private RelativeLayout rootLayout;
    private View navigationBar;
    private View titleBar;
    private View settingPanel;
    private View tocPanel;
    private TextView titleText;
    private RecyclerView tocList;
    private BaseRecyclerAdapter<String> tocAdapter;
    /**
     * The adapter is built on this exact list instance, so loadNavPointTitles clears and refills
     * it in place; assigning a new list to the field would leave the adapter showing the old one.
     */
    private List<String> tocTitles = new ArrayList<>();
    /**
     * False while createReaderLayout configures the reader and true once the layout is set as
     * content view; applyThemeColors chooses its colour path from this flag.
     */
    private boolean readerReady = false;

    private SeekBar progressBar2;

    /**
     * Holds the fraction computed in onPageInfoChanged; onPause saves it as text and
     * createReaderLayout parses it back as the start position on the next open.
     */
    private float readProgress;
    /**
     * Indices 0 to 4 into the tables of fontSizeToPx and lineSpaceToPx; they start at 1, the same
     * value those tables fall back to in their default case.
     */
    private int fontSizeIndex = 1;
    private int lineSpaceIndex = 1;
    /**
     * 0, 1 or 2, mapped to None, Slide and Curl by applyPageTransition.
     */
    private int pageTransitionIndex = 1;
    /**
     * Index into themes, which createReaderLayout fills with three entries, so only 0 to 2 are
     * valid.
     */
    private int themeIndex = 0;
    private ArrayList<ThemeStyle> themes = new ArrayList<ThemeStyle>();
    /**
     * Set to the nav point of the table-of-contents entry that was tapped.
     */
    u currentNavPoint = null;

    /**
     * Flipped by toggleMenu on each tap that passes its 500 ms debounce.
     */
    private boolean menuVisible = false;
    private Gson gson;
    private ReaderSettings settings;
    /**
     * Shared by the font, line space and theme buttons, so a tap on any one of them blocks taps on
     * all of them for 500 ms.
     */
    long lastClickTime;

    /**
     * Each TOC row carries its adapter position as the view tag, set in addTocPanel's convert.
     * That position is the index used both for the nav point lookup and for the reader's jump.
     */
    private View.OnClickListener tocClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideAllPanels();
            Integer tag = (Integer) view.getTag();
            final int index = tag.intValue();
            new RectShape();
            v navPoints = EpubActivity.this.reader.getNavPoints();
            EpubActivity.this.currentNavPoint = navPoints.b(index);
            // The Handler is bound to the main thread's looper here. The reader's V4 call runs 20
            // ms later, after the panels have been set to GONE above.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EpubActivity.this.reader.V4(index);
                }
            }, 20L);
        }
    };

    /**
     * Kept separate from lastClickTime so menu toggling and the setting buttons do not debounce
     * each other.
     */
    private long lastToggleTime = 0;

    /**
     * One listener serves every overlay button and tells them apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.epub_setting_ll:
                    showSettingPanel();
                    break;
                case R.id.epub_progress_ll:
                    showProgressBar();
                    break;
                case R.id.epub_toc_ll:
                    showTocPanel();
                    break;
                case R.id.epub_toc_bg:
                    hideAllPanels();
                    break;
                case R.id.epub_back_tv:
                    finish();
                    break;
                case R.id.epub_fontsize_minus_tv: {
                    // A second tap within 500 ms of the last accepted one returns without changing
                    // anything. lastClickTime is updated only after an accepted change, so
                    // rejected taps do not extend the wait.
                    long now = System.currentTimeMillis();
                    if (now - lastClickTime < 500L) {
                        return;
                    }
                    decreaseFontSize();
                    lastClickTime = System.currentTimeMillis();
                    break;
                }
                case R.id.epub_fontsize_add_tv: {
                    long now = System.currentTimeMillis();
                    if (now - lastClickTime < 500L) {
                        return;
                    }
                    increaseFontSize();
                    lastClickTime = System.currentTimeMillis();
                    break;
                }
                case R.id.epub_linespace_minus_iv: {
                    long now = System.currentTimeMillis();
                    if (now - lastClickTime < 500L) {
                        return;
                    }
                    decreaseLineSpace();
                    lastClickTime = System.currentTimeMillis();
                    break;
                }
                case R.id.epub_linespace_add_iv: {
                    long now = System.currentTimeMillis();
                    if (now - lastClickTime < 500L) {
                        return;
                    }
                    increaseLineSpace();
                    lastClickTime = System.currentTimeMillis();
                    break;
                }
                // The page transition buttons are not debounced; each stores its choice and
                // applies it at once.
                case R.id.epub_page_simulation_tv:
                    settings.d = 2;
                    pageTransitionIndex = 2;
                    applyPageTransition();
                    break;
                case R.id.epub_page_slide_tv:
                    settings.d = 1;
                    pageTransitionIndex = 1;
                    applyPageTransition();
                    break;
                case R.id.epub_page_none_tv:
                    settings.d = 0;
                    pageTransitionIndex = 0;
                    applyPageTransition();
                    break;
                case R.id.epub_day_tv: {
                    long now = System.currentTimeMillis();
                    if (now - lastClickTime < 500L) {
                        return;
                    }
                    // Each theme button writes the same index to settings.e and to themeIndex, so
                    // the saved JSON and the live theme agree.
                    settings.e = 0;
                    themeIndex = 0;
                    applyTheme();
                    lastClickTime = System.currentTimeMillis();
                    break;
                }
                case R.id.epub_night_tv: {
                    long now = System.currentTimeMillis();
                    if (now - lastClickTime < 500L) {
                        return;
                    }
                    settings.e = 1;
                    themeIndex = 1;
                    applyTheme();
                    lastClickTime = System.currentTimeMillis();
                    break;
                }
                case R.id.epub_eyeprotect_tv: {
                    long now = System.currentTimeMillis();
                    if (now - lastClickTime < 500L) {
                        return;
                    }
                    settings.e = 2;
                    themeIndex = 2;
                    applyTheme();
                    lastClickTime = System.currentTimeMillis();
                }
                default:
                    break;
            }
        }
    };

    /**
     * Steps the font index up by one, stopping at 4, the last case in fontSizeToPx, and passes the
     * converted size to the reader's X2. At the bound nothing is sent to the reader, but
     * settings.b is still rewritten with the unchanged index.
     */
    private void increaseFontSize() {

        if (this.fontSizeIndex < 4) {
            ReflowableControl control = this.reader;
            this.fontSizeIndex++;
            control.X2(this.fontSizeToPx(this.fontSizeIndex));
        }

        this.settings.b = this.fontSizeIndex;

    }

    /**
     * Steps the line space index up by one, stopping at 4, the last case in lineSpaceToPx, and
     * passes the value to the reader's b3. At the bound only settings.c is rewritten.
     */
    private void increaseLineSpace() {

        if (this.lineSpaceIndex < 4) {
            ReflowableControl control = this.reader;
            this.lineSpaceIndex++;
            control.b3(this.lineSpaceToPx(this.lineSpaceIndex));
        }

        this.settings.c = this.lineSpaceIndex;

    }

    /**
     * Must run after themes is filled and after reader exists, because applyTheme indexes themes
     * and every step here calls into reader; createReaderLayout keeps that order. A saved JSON
     * string restores all five fields. With nothing saved, defaults apply: index 1 for font, line
     * space and slide transition, theme 0, and brightness copied from the system.
     */
    private void loadSettings() {


        String savedSettings = UserUtils.getStringPref(this, "epub_setting");
        if (!TextUtils.isEmpty(savedSettings)) {
            if (this.gson == null) {
                this.gson = new Gson();
            }

            // Values are taken as stored. The theme index must stay within 0 to 2 because
            // applyThemeColors passes it to themes.get.
            this.settings = this.gson.fromJson(savedSettings, ReaderSettings.class);
        } else {
            this.settings = new ReaderSettings();
            // This is 0 when the system setting cannot be read. The system value runs 0-255; the
            // setting is kept in percent.
            settings.a = this.getSystemBrightness() * 100 / 255;
            this.settings.b = 1;
            this.settings.c = 1;
            this.settings.d = 1;
            this.settings.e = 0;
        }

        // Converts the percent back to the window's 0.0 to 1.0 scale, so a stored 50 becomes 0.5.
        this.setScreenBrightness(this.settings.a / 100.0F);
        this.fontSizeIndex = this.settings.b;
        // The initial size goes through setFontSize, whereas the plus and minus buttons use X2.
        this.reader.setFontSize(this.fontSizeToPx(this.settings.b));
        this.lineSpaceIndex = this.settings.c;
        this.reader.setLineSpacing(this.lineSpaceToPx(this.settings.c));
        this.pageTransitionIndex = this.settings.d;
        this.applyPageTransition();
        this.themeIndex = this.settings.e;
        this.applyTheme();


    }


    /**
     * The bar runs 0 to 100 to match the percent kept in settings.a. Changes apply only when they
     * come from the user while bDraggingBrigtness is set, so programmatic progress changes never
     * touch the window brightness.
     */
    private void setupBrightnessSeekBar() {

        SeekBar brightnessBar = (SeekBar) this.settingPanel.findViewById(R.id.light_seekbar);
        brightnessBar.setMax(100);
        brightnessBar.setProgress(this.settings.a);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each step of the drag updates both the window and the saved percent; for
                // example, progress 30 gives screenBrightness 0.3 and settings.a 30.
                if (fromUser && EpubActivity.this.bDraggingBrigtness) {
                    EpubActivity.this.setScreenBrightness(progress / 100.0F);
                    EpubActivity.this.settings.a = progress;
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                EpubActivity.this.bDraggingBrigtness = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (EpubActivity.this.bDraggingBrigtness) {
                    EpubActivity.this.bDraggingBrigtness = false;
                }

            }
        });

    }

    /**
     * Mirror of increaseFontSize with a lower bound of 0; at the bound only settings.b is
     * rewritten.
     */
    private void decreaseFontSize() {

        if (this.fontSizeIndex > 0) {
            ReflowableControl control = this.reader;
            this.fontSizeIndex--;
            control.X2(this.fontSizeToPx(this.fontSizeIndex));
        }

        this.settings.b = this.fontSizeIndex;

    }

    /**
     * Mirror of increaseLineSpace with a lower bound of 0; at the bound only settings.c is
     * rewritten.
     */
    private void decreaseLineSpace() {

        if (this.lineSpaceIndex > 0) {
            ReflowableControl control = this.reader;
            this.lineSpaceIndex--;
            control.b3(this.lineSpaceToPx(this.lineSpaceIndex));
        }

        this.settings.c = this.lineSpaceIndex;

    }

    // Updates the progress bar and the stored reading position from the current page
    private void onPageInfoChanged(x pageInfo) {
        int pageCount = pageInfo.f;
        double position;
        // When f is 1, the position is c plus (e + 1) / 1; otherwise it is c plus e / f. Example:
        // c = 2, e = 3 and f = 10 give 2.3, and with d = 5 the value j becomes 0.46, shown as 4600
        // on the 0 to 10000 bar.
        if (pageCount == 1) {
            position = pageInfo.c + (double) (pageInfo.e + 1) / pageCount;
        } else {
            position = pageInfo.c + (double) pageInfo.e / pageCount;
        }

        // The quotient is written back into pageInfo.j. That stored j is what later goes to F4 and
        // into readProgress.
        pageInfo.j = position / pageInfo.d;
        int progress = (int) (pageInfo.j * 10000.0D);
        int pageIndexInBook = pageInfo.q;
        // When B5() is true, the bar shows q out of r instead (for example q = 50 and r = 200 give
        // 2500), and it is updated only while H5() is false. Otherwise the progress computed above
        // is shown.
        if (this.reader.B5()) {
            if (!this.reader.H5()) {
                float globalProgress = (float) pageIndexInBook / pageInfo.r * 10000.0F;
                this.progressBar2.setProgress((int) globalProgress);
                this.reader.F4(pageInfo.j);
            }
        } else {
            this.progressBar2.setProgress(progress);
        }

        // Stored whichever branch updated the bar, so onPause saves the latest j.
        this.readProgress = (float) pageInfo.j;

    }

    /**
     * Leaves titleBar visible and only swaps the bottom bar for the progress bar.
     */
    private void showProgressBar() {

        this.navigationBar.setVisibility(View.GONE);
        this.progressBar2.setVisibility(View.VISIBLE);

    }

    /**
     * Indices outside 0 to 2 leave the reader's current transition unchanged.
     */
    private void applyPageTransition() {

        if (this.pageTransitionIndex == 0) {
            this.reader.setPageTransition(z.None);
        } else if (this.pageTransitionIndex == 1) {
            this.reader.setPageTransition(z.Slide);
        } else if (this.pageTransitionIndex == 2) {
            this.reader.setPageTransition(z.Curl);
        }

    }

    private void showSettingPanel() {

        this.navigationBar.setVisibility(View.GONE);
        this.settingPanel.setVisibility(View.VISIBLE);

    }

    /**
     * Rebuilds the title list from the reader each time the panel opens, then has the adapter
     * redraw it.
     */
    private void loadTocEntries() {

        this.loadNavPointTitles();
        this.tocAdapter.refresh();

    }

    /**
     * Hides both bars so the full-screen TOC panel is the only overlay left visible; tapping its
     * background, epub_toc_bg, calls hideAllPanels.
     */
    private void showTocPanel() {
        this.navigationBar.setVisibility(View.GONE);
        this.titleBar.setVisibility(View.GONE);
        this.tocPanel.setVisibility(View.VISIBLE);
        this.loadTocEntries();

    }

    /**
     * Before the reader is laid out (readerReady false), the colours go through setBackgroundColor
     * and setForegroundColor. Afterwards they go through P2 and Y2, then g7, with n7 posted on the
     * main thread one second later. Each call posts its own delayed n7, so two quick theme changes
     * queue two.
     */
    public void applyThemeColors() {

        if (this.readerReady) {
            this.reader.P2(this.themes.get(this.themeIndex).backgroundColor);
            this.reader.Y2(this.themes.get(this.themeIndex).foregroundColor);
            this.reader.g7();
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EpubActivity.this.reader.n7();
                }
            }, 1000L);
        } else {
            this.reader.setBackgroundColor(this.themes.get(this.themeIndex).backgroundColor);
            this.reader.setForegroundColor(this.themes.get(this.themeIndex).foregroundColor);
        }

    }

    /**
     * Single entry point for theme changes, used by loadSettings and by the three theme buttons.
     */
    public void applyTheme() {
        this.applyThemeColors();
    }

    /**
     * Views added later draw on top. The TOC panel, added last, therefore covers the bars, the
     * setting panel and the progress bar.
     */
    public void addOverlayViews() {
        this.addNavigationBar();
        this.addSettingPanel();
        this.addProgressBar();
        this.addTocPanel();
    }

    /**
     * Builds everything in a fixed order: the three themes first, because loadSettings indexes
     * them, then the reader and its saved settings. The reader options and the saved start
     * position follow, then the reader is placed in the root layout with the overlays and the
     * content view is set. readerReady becomes true only at the end, so the settings applied along
     * the way use the reader's plain setters.
     */
    public void createReaderLayout() {

        // ThemeStyle arguments are, in order: name, foreground, background, control, control
        // highlight, seek bar, seek thumb, selector and selection colour. themeIndex 0, 1 and 2
        // select the three themes in the order they are added here.
        ThemeStyle whiteTheme = new ThemeStyle("white", -16777216, -1, Color.argb(240, 94, 61, 35), -3355444, Color.argb(240, 94, 61, 35), Color.argb(120, 160, 124, 95), -12303292, 572662306);
        themes.add(whiteTheme);

        ThemeStyle blackTheme = new ThemeStyle("black", -3355444, -13487568, -3355444, -3355444, -3355444, -3355444, -3355444, 2004318071);
        themes.add(blackTheme);

        ThemeStyle brownTheme = new ThemeStyle("brown", -16777216, -1252409, Color.argb(240, 94, 61, 35), Color.argb(255, 255, 255, 255), Color.argb(240, 94, 61, 35), Color.argb(120, 160, 124, 95), -12303292, 572662306);
        themes.add(brownTheme);

        this.rootLayout = new RelativeLayout(this);
        // -1 and -2 are the framework's MATCH_PARENT and WRAP_CONTENT.
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(-1, -1);
        this.rootLayout.setLayoutParams(rootParams);
        RelativeLayout.LayoutParams readerParams = new RelativeLayout.LayoutParams(-2, -2);
        this.reader = new ReflowableControl(this);
        this.loadSettings();
        this.reader.setDrawingHighlightOnFront(false);


        this.reader.setMaxSizeForBackground(1024);
        this.reader.setBookPath(getIntent().getStringExtra("epub_path"));

        this.reader.setDoublePagedForLandscape(true);
        this.reader.setHorizontalGapRatio(0.3D);
        this.reader.setVerticalGapRatio(0.2D);

        PageListener pageListener = new PageListener();
        this.reader.setPageMovedListener(pageListener);


        ClickListener readerClickListener = new ClickListener();
        this.reader.setClickListener(readerClickListener);
        this.reader.setScrollMode(false);
        this.reader.n8();
        this.reader.setFullSearch(false);
        this.reader.setRawTextRequired(false);
        l0 contentProvider = new l0();
        this.reader.setContentProvider(contentProvider);


        // The position key is the epub_id extra followed by book_position, the same key onPause
        // writes. The stored text is parsed with Double.parseDouble, so it must hold the text of a
        // number.
        if (!TextUtils.isEmpty(UserUtils.getStringPref(this, getIntent().getStringExtra("epub_id") + "book_position"))) {
            this.reader.setStartPositionInBook(Double.parseDouble(UserUtils.getStringPref(this, getIntent().getStringExtra("epub_id") + "book_position")));
        }

        this.reader.setNavigationAreaWidthRatio(0.2F);
        this.reader.setSequenceBasedForMediaOverlay(false);


        // Rules 9 and 10 align the reader to the parent's left and top edges. With width and
        // height set to -1 below, it fills the root layout.
        readerParams.addRule(9, -1);

        readerParams.addRule(10, -1);

        readerParams.width = -1;
        readerParams.height = -1;
        this.reader.setLayoutParams(readerParams);
        this.reader.setLicenseKey("YOUR_LICENSE_KEY");
        this.reader.setSigilStyleEnabled(false);

        this.reader.setBookStyleEnabled(true);

        this.reader.setCurlQuality(0.800000011920929D);

        this.reader.setCustomDrawHighlight(true);

        this.reader.setCustomDrawCaret(true);

        this.reader.setFontUnit("px");

        this.reader.setFingerTractionForSlide(true);

        this.reader.setSendingEventsToIFrameEnabled(false);

        this.reader.setSendingEventsToVideoEnabled(true);

        this.reader.setSendingEventsToAudioEnabled(true);

        this.reader.setGlobalOffset(true);

        this.reader.setExtractText(true);
        // Added before the overlays so that every overlay lies above the reader.
        this.rootLayout.addView(this.reader);

        this.addOverlayViews();
        this.setContentView(this.rootLayout);
        this.readerReady = true;

    }

    /**
     * Builds two bars. The bottom bar (rule 12, aligned to the parent's bottom) carries the three
     * panel buttons. The top title bar (rule 10) shows the epub_name extra and a back button. Both
     * start GONE; showNavigationBars and hideAllPanels switch them.
     */
    public void addNavigationBar() {

        this.navigationBar = LayoutInflater.from(this).inflate(R.layout.navigation_pop, null);

        RelativeLayout.LayoutParams navigationParams = new RelativeLayout.LayoutParams(-1, -2);
        navigationParams.addRule(12);
        this.navigationBar.findViewById(R.id.epub_setting_ll).setOnClickListener(this.clickListener);
        this.navigationBar.findViewById(R.id.epub_progress_ll).setOnClickListener(this.clickListener);
        this.navigationBar.findViewById(R.id.epub_toc_ll).setOnClickListener(this.clickListener);
        this.rootLayout.addView(this.navigationBar, navigationParams);
        this.navigationBar.setVisibility(View.GONE);


        this.titleBar = LayoutInflater.from(this).inflate(R.layout.epub_navigation, null);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-1, -2);
        titleParams.addRule(10);
        this.titleBar.findViewById(R.id.epub_back_tv).setOnClickListener(this.clickListener);
        this.titleText = (TextView) this.titleBar.findViewById(R.id.epub_title_tv);
        titleText.setText(getIntent().getStringExtra("epub_name"));
        this.rootLayout.addView(this.titleBar, titleParams);
        this.titleBar.setVisibility(View.GONE);

    }

    /**
     * The bar is display only: its touch listener returns true for every event, consuming touches
     * so the user cannot drag it. Its maximum of 10000 matches the scale onPageInfoChanged uses.
     */
    public void addProgressBar() {

        this.progressBar2 = (SeekBar) LayoutInflater.from(this).inflate(R.layout.epub_progress_layout, null);
        this.progressBar2.setMax(10000);
        this.progressBar2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.addRule(12);
        // Places the bar 50 dp in from both sides and 50 dp above the bottom, converted by dpToPx.
        params.setMargins(dpToPx(50), 0, dpToPx(50), dpToPx(50));
        this.rootLayout.addView(this.progressBar2, params);
        this.progressBar2.setVisibility(View.GONE);

    }

    /**
     * setupBrightnessSeekBar needs settingPanel and settings, so it runs after the inflate;
     * settings was already filled by loadSettings earlier in createReaderLayout.
     */
    public void addSettingPanel() {

        this.settingPanel = LayoutInflater.from(this).inflate(R.layout.epub_setting_pop, null);
        RelativeLayout.LayoutParams settingParams = new RelativeLayout.LayoutParams(-1, -2);
        settingParams.addRule(12);
        this.rootLayout.addView(this.settingPanel, settingParams);
        this.settingPanel.setVisibility(View.GONE);
        this.setupBrightnessSeekBar();
        this.settingPanel.findViewById(R.id.epub_fontsize_minus_tv).setOnClickListener(this.clickListener);
        this.settingPanel.findViewById(R.id.epub_fontsize_add_tv).setOnClickListener(this.clickListener);
        this.settingPanel.findViewById(R.id.epub_linespace_minus_iv).setOnClickListener(this.clickListener);
        this.settingPanel.findViewById(R.id.epub_linespace_add_iv).setOnClickListener(this.clickListener);
        this.settingPanel.findViewById(R.id.epub_page_simulation_tv).setOnClickListener(this.clickListener);
        this.settingPanel.findViewById(R.id.epub_page_slide_tv).setOnClickListener(this.clickListener);
        this.settingPanel.findViewById(R.id.epub_page_none_tv).setOnClickListener(this.clickListener);
        this.settingPanel.findViewById(R.id.epub_day_tv).setOnClickListener(this.clickListener);
        this.settingPanel.findViewById(R.id.epub_night_tv).setOnClickListener(this.clickListener);
        this.settingPanel.findViewById(R.id.epub_eyeprotect_tv).setOnClickListener(this.clickListener);

    }

    /**
     * The adapter is given tocTitles itself. convert puts each title in its row, attaches
     * tocClickListener and tags the row with its position for that listener.
     */
    public void addTocPanel() {

        this.tocPanel = LayoutInflater.from(this).inflate(R.layout.epub_toc_layout, null);
        this.tocList = (RecyclerView) this.tocPanel.findViewById(R.id.epub_toc_rv);
        this.tocList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        this.tocAdapter = new BaseRecyclerAdapter<String>(this, R.layout.item_epub_toc, tocTitles) {
            @Override
            public void convert(CommonViewHolder holder, String item, int position) {
                holder.setText2(R.id.epub_toc_title, item);
                holder.setOnClickListener2(R.id.epub_toc_title, tocClickListener);
                holder.setTag2(R.id.epub_toc_title, position);
            }
        };
        this.tocList.setAdapter(this.tocAdapter);
        this.tocPanel.findViewById(R.id.epub_toc_bg).setOnClickListener(this.clickListener);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        this.rootLayout.addView(this.tocPanel, params);
        this.tocPanel.setVisibility(View.GONE);

    }

    /**
     * Scales by densityDpi / 240. On a 480 dpi screen the factor is 2.0, so dpToPx(50) gives 100;
     * the int cast drops any fraction.
     */
    public int dpToPx(float dip) {
        return (int) (dip * (getResources().getDisplayMetrics().densityDpi / 240.0F));
    }

    /**
     * Copies the c field of each nav point in the reader's order, so list position i matches the
     * nav point index i that tocClickListener looks up.
     */
    public void loadNavPointTitles() {
        tocTitles.clear();
        v n = this.reader.getNavPoints();
        for (int i = 0; i < n.c(); ++i) {
            u np = n.b(i);
            tocTitles.add(np.c);
        }
    }

    /**
     * On API 19 and above, returns the full physical height from getRealScreenHeight; below that,
     * returns the display height plus 50 dp.
     */
    public int getScreenHeight() {

        if (Build.VERSION.SDK_INT >= 19) {
            this.getResources().getDisplayMetrics();
            return this.getRealScreenHeight();
        } else {
            return this.getResources().getDisplayMetrics().heightPixels + dpToPx(50.0F);
        }

    }

    /**
     * Uses getRealMetrics from API 16 onward; below that, it looks up getRawHeight by reflection.
     * Any reflection failure is printed and yields 0, so callers must accept 0.
     */
    public int getRealScreenHeight() {

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = this.getWindowManager().getDefaultDisplay();

        try {
            int heightPixels;
            if (Build.VERSION.SDK_INT >= 16) {
                display.getRealMetrics(metrics);
                heightPixels = metrics.heightPixels;
            } else {
                Method getRawHeight = Display.class.getMethod("getRawHeight");
                Method getRawWidth = Display.class.getMethod("getRawWidth");

                try {
                    ((Integer) getRawWidth.invoke(display)).intValue();
                    heightPixels = (Integer) getRawHeight.invoke(display);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return 0;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return 0;
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    return 0;
                }
            }
            return heightPixels;

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Maps index 0 to 4 to 24, 27, 30, 34 or 37, and anything else to 27. On API 19 and above the
     * size is then scaled by 0.75 and truncated: index 1 gives 20.25, returned as 20, and index 4
     * gives 27.75, returned as 27.
     */
    public int fontSizeToPx(int fontSizeIndex) {
        int fontSize;
        switch (fontSizeIndex) {
            case 0:
                fontSize = 24;
                break;
            case 1:
                fontSize = 27;
                break;
            case 2:
                fontSize = 30;
                break;
            case 3:
                fontSize = 34;
                break;
            case 4:
                fontSize = 37;
                break;
            default:
                fontSize = 27;
                break;
        }
        return Build.VERSION.SDK_INT >= 19 ? (int) (fontSize * 0.75D) : fontSize;
    }

    public int getScreenWidth() {
        return this.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Sets every overlay to GONE but leaves menuVisible unchanged.
     */
    public void hideAllPanels() {

        this.navigationBar.setVisibility(View.GONE);
        this.progressBar2.setVisibility(View.GONE);
        this.settingPanel.setVisibility(View.GONE);
        this.tocPanel.setVisibility(View.GONE);
        this.titleBar.setVisibility(View.GONE);

    }

    /**
     * Changes only this window's brightness, on the 0.0 to 1.0 scale of
     * WindowManager.LayoutParams.screenBrightness; the system setting is not written.
     */
    public void setScreenBrightness(float brightness) {

        WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        attributes.screenBrightness = brightness;
        this.getWindow().setAttributes(attributes);

    }

    public void showNavigationBars() {

        this.navigationBar.setVisibility(View.VISIBLE);
        this.titleBar.setVisibility(View.VISIBLE);


    }

    /**
     * Taps within 500 ms of the last accepted toggle are dropped. When the menu is open it hides
     * every overlay, not just the two bars, so any open panel closes too; otherwise it shows the
     * two bars.
     */
    public void toggleMenu() {
        long now = System.currentTimeMillis();
        if (now - this.lastToggleTime < 500L) {
            return;
        }

        if (this.menuVisible) {
            this.hideAllPanels();
        } else {
            this.showNavigationBars();
        }

        this.menuVisible ^= true;
        this.lastToggleTime = System.currentTimeMillis();

    }

    /**
     * Returns 125, 150, 165, 180 or 200 for index 0 to 4, and 150 for anything else. Unlike
     * fontSizeToPx, it applies no API-level scaling.
     */
    public int lineSpaceToPx(int lineSpaceIndex) {
        int lineSpace;
        switch (lineSpaceIndex) {
            case 0:
                lineSpace = 125;
                break;
            case 1:
                lineSpace = 150;
                break;
            case 2:
                lineSpace = 165;
                break;
            case 3:
                lineSpace = 180;
                break;
            case 4:
                lineSpace = 200;
                break;
            default:
                lineSpace = 150;
        }

        return lineSpace;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen mode is set before the layout is built and set as the content view.
        SystemUtils.setFullScreen(this);
        this.createReaderLayout();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Saved on every pause, so the stored position and settings are those current when the
        // activity last left the foreground.
        UserUtils.saveStringPref(this, getIntent().getStringExtra("epub_id") + "book_position", readProgress + "");
        if (this.gson == null) {
            this.gson = new Gson();
        }

        UserUtils.saveStringPref(this, "epub_setting", this.gson.toJson(this.settings));

    }

    @Override
    public Activity getActivity() {
        return null;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void onErrorClick() {

    }

    // Stored as JSON, so the field names are the saved keys:
    // a = brightness, b = font size index, c = line space index, d = page transition, e = theme
    static class ReaderSettings {
        public int a;
        public int b;
        public int c;
        public int d;
        public int e;

    }

    /**
     * Reads the system brightness setting. If the setting is missing, the exception is printed and
     * 0 is returned.
     */
    private int getSystemBrightness() {
        int brightness = 0;

        try {
            int systemBrightness = Settings.System.getInt(this.getContentResolver(), "screen_brightness");
            brightness = systemBrightness;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return brightness;


    }

    /**
     * Registered with setPageMovedListener in createReaderLayout. b shows a toast saying the first
     * or the last page has been reached, depending on its flag. c forwards each page update to
     * onPageInfoChanged, and d does nothing.
     */
    class PageListener implements y {
        public PageListener() {
        }

        @Override
        public void b(boolean isFirstPage) {
            if (isFirstPage) {
                showToast("已经是第一页");
            } else {
                showToast("已经是最后一页");
            }

        }

        @Override
        public void c(x pageInfo) {
            onPageInfoChanged(pageInfo);

        }

        @Override
        public void d(int chapterIndex) {

        }
    }

    /**
     * Registered with setClickListener in createReaderLayout. a and d toggle the menu, f returns
     * false, and every other callback does nothing.
     */
    class ClickListener implements f_2 {
        public ClickListener() {
        }

        @Override
        public void a(int x, int y) {
            toggleMenu();
        }

        @Override
        public void b(int x, int y, String src) {
        }

        @Override
        public void c(int x, int y, String href) {
        }

        @Override
        public void d(int x, int y, String src) {
            EpubActivity.this.toggleMenu();
        }

        @Override
        public void e(int x, int y, String href) {
        }

        @Override
        public boolean f(int x, int y, String href) {
            return false;
        }

        @Override
        public void g(int x, int y, String src) {
        }

        @Override
        public void h(int x, int y, String src) {
        }
    }

    /**
     * Acts only on a SeekBar whose id is 999. While dragging, each change goes to G4, and the
     * value on release goes to J8. With B5() true the position comes from the reader's J4;
     * otherwise progress is divided by 999, so 500 gives about 0.5005 and 999 gives 1.0.
     */
    class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
        public ProgressSeekListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            double position;
            if (seekBar.getId() == 999) {
                if (EpubActivity.this.reader.B5()) {
                    position = EpubActivity.this.reader.J4(progress);
                    EpubActivity.this.reader.G4(position);
                } else {
                    position = progress / 999.0D;
                    EpubActivity.this.reader.G4(position);
                }
            }

            seekBar.getId();

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seekBar.getId();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            double position;
            if (seekBar.getId() == 999) {
                if (EpubActivity.this.reader.B5()) {
                    position = EpubActivity.this.reader.J4(progress);
                    EpubActivity.this.reader.J8(position);
                } else {
                    position = progress / 999.0D;
                    EpubActivity.this.reader.J8(position);
                }
            }

        }
    }

    /**
     * Holds one theme's colours; applyThemeColors reads only foregroundColor and backgroundColor.
     * The three image paths start as empty strings.
     */
    class ThemeStyle {
        public String portraitImage;
        public String landscapeImage;
        public String doublePageImage;
        public int seekBarColor;
        public int seekThumbColor;
        public String name;
        public int foregroundColor;
        public int backgroundColor;
        public int controlColor;
        public int controlHighlightColor;
        public int selectorColor;
        public int selectionColor;
        public int bookmarkColor;

        ThemeStyle(String name, int foregroundColor, int backgroundColor, int controlColor, int controlHighlightColor,
                int seekBarColor, int seekThumbColor, int selectorColor, int selectionColor) {
            this.portraitImage = "";
            this.landscapeImage = "";
            this.doublePageImage = "";
            this.name = name;
            this.foregroundColor = foregroundColor;
            this.backgroundColor = backgroundColor;
            this.controlColor = controlColor;
            this.controlHighlightColor = controlHighlightColor;
            this.seekBarColor = seekBarColor;
            this.seekThumbColor = seekThumbColor;
            this.selectorColor = selectorColor;
            this.selectionColor = selectionColor;
            bookmarkColor = bookmarkColor;

        }
    }

    /**
     * Set by onStartTrackingTouch and cleared by onStopTrackingTouch of the brightness bar, so it
     * is true only during a drag.
     */
    private boolean bDraggingBrigtness;
}
