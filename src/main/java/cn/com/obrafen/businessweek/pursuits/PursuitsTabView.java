/*
 * A tab that hosts a PursuitsView in an inflated layout with a marquee text line. Through
 * startPursuitsView it shows at most one floating ad per instance. startPursuitsView asks the
 * PursuitsView to retry and, 3 seconds later, runs showFloatAdOnce, which calls showFloatAd only
 * the first time. showFloatAd takes the first item in the shared ad map under
 * PURSUITS_TAP_FLOAT_AV that is within its schedule, has a cached page directory, and has an HTML
 * page. It places a PursuitsFloatAdvView over the activity's content view for that item.
 */
package cn.com.obrafen.businessweek.pursuits;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.pursuits.view.PursuitsView;
import cn.com.obrafen.model.AdvList;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.AdvHelper;
import cn.com.obrafen.util.CacheFileUtils;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.model.UserInfo;
import cn.com.ralrinix.request.UserApiManager;
import cn.com.ralrinix.model.Message;
import cn.com.ralrinix.model.UserCardInfoList;

import com.google.gson.Gson;

import java.util.List;

public class PursuitsTabView extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private TextView marqueeView;
    private RelativeLayout firstLayout;
    private RelativeLayout secondLayout;
    private RelativeLayout thirdLayout;
    private RelativeLayout fourthLayout;
    private RelativeLayout fifthLayout;
    private Button actionButton;
    private UserInfo entryInfo;
    private UserApiManager userManager;
    private UserCardInfoList.UserCardInfo userCardInfo;
    private boolean isPaused = false;
    /**
     * Set to true after the first attempt whether or not an ad was shown, so ads that arrive later
     * are not tried again through showFloatAdOnce.
     */
    private boolean isAdsLoaded;

    private Message message = new Message();
    private Gson gson = new Gson();

    private PursuitsView pursuitsView;

    public PursuitsTabView(Context context) {
        this(context, null);
    }

    public PursuitsTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.pursuits_tap_view_layout, this, false);
        marqueeView = view.findViewById(R.id.pursuits_marquee_tv);

        ViewGroup content = view.findViewById(R.id.tab_content_view);
        // The PursuitsView receives this tab as its second argument.
        pursuitsView = new PursuitsView(context, this);
        content.addView(pursuitsView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        this.addView(view, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        userManager = UserApiManager.getInstance(context);
        isAdsLoaded = false;
    }

    private void releaseResources() {
    }

    /**
     * An item is valid only if it is within its schedule and has at least one source. showFloatAd
     * relies on the second check before it reads the first source.
     */
    protected boolean isAdValid(AdvList.AdvItem advItem) {
        if (AdvHelper.isOutsideSchedule(advItem.getStartTime(), advItem.getEndTime())) {
            return false;
        }
        if (!ListUtils.isNotEmpty(advItem.getSourceList())) {
            return false;
        }
        return true;
    }

    public int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public void showFloatAd() {
        // Before the ads are loaded there is nothing to show.
        if (CommonApplication.advList == null) {
            return;
        }
        // A missing key gives null, and the null check below skips it.
        List<AdvList.AdvItem> adv = (List<AdvList.AdvItem>) CommonApplication.advList.getAdvMap().get(AdvList.PURSUITS_TAP_FLOAT_AV);
        if (adv != null && !adv.isEmpty()) {
            for (AdvList.AdvItem item : adv) {
                if (!isAdValid(item)) {
                    continue;
                }
                String source = ((AdvList.AdvSource) item.getSourceList().get(0)).getUrl();
                if (TextUtils.isEmpty(source) || !CacheFileUtils.hasPageDir(source)) {
                    continue;
                }
                // Items with no HTML page in the cache are skipped, even though
                // PursuitsFloatAdvView would play an mp4 if it found one.
                if (TextUtils.isEmpty(CacheFileUtils.findHtmlFile(source))) {
                    continue;
                }
                // The context must be an Activity; the cast fails for any other type, and the null
                // check only covers a null context.
                Activity activity = (Activity) context;
                if (activity != null) {
                    ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                    ViewGroup root = decorView.findViewById(android.R.id.content);
                    PursuitsFloatAdvView floatView = new PursuitsFloatAdvView(context, item);
                    // Adding to android.R.id.content places the overlay above the other content
                    // views and over the whole content area.
                    root.addView(floatView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    ActivityHelper.onFloatAdvShown(activity);
                }
                // Stops at the first item that passes the checks, so at most one overlay is added
                // per call.
                break;
            }
        }
    }

    public void stopPursuitsView() {
        if (pursuitsView != null) {
            pursuitsView.pauseAutoScroll();
        }
    }

    public void setMarqueeText(final String text) {
        // The text is applied after 1000 ms. Selecting the TextView lets a marquee-ellipsized line
        // scroll. When called twice quickly, the later post runs last and its text wins.
        marqueeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                marqueeView.setText(text);
                marqueeView.setSelected(true);
            }
        }, 1000);
    }

    public void startPursuitsView() {
        // The ad check runs 3000 ms later on the PursuitsView's message queue, after onRetry has
        // been called.
        pursuitsView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showFloatAdOnce();
            }
        }, 3000);

        if (pursuitsView != null) {
            pursuitsView.onRetry();
        }
    }

    private void showFloatAdOnce() {
        if (isAdsLoaded) {
            return;
        }
        showFloatAd();
        isAdsLoaded = true;
    }
}
