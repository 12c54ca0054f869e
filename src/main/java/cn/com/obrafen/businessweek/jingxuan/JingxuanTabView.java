/*
 * Builds the mall "featured" tab: a top banner pager, a single bottom advert, and a vertical list
 * of sections whose rows are built by hand from article data. loadData starts two async fetches
 * whose callbacks post numbered messages to messageHandler, so every view update runs on the
 * handler's thread. Categories come in first and are filtered into shangchengItems, which backs
 * the RecyclerView adapter. Message 0 then fetches each section's articles, and message 1 fills
 * every bound row layout by its show style. Position i in sectionLayouts, shangchengItems and the
 * fetched article list must refer to the same section, because fillSections reads all three with
 * one index.
 */
package cn.com.obrafen.businessweek.jingxuan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.businessweek.MainActivity;
import cn.com.obrafen.businessweek.PDFActivity;
import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.tab.share.VideoCourseActivity;
import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.model.AdvList;
import cn.com.obrafen.model.AppValue;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.ShangchengIndex;
import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.AdStat;
import cn.com.obrafen.util.CacheFileUtils;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.widget.BaseView;
import cn.com.obrafen.widget.FullVideoView;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.DateUtil;
import cn.com.drararel.util.DeviceInfo;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.SystemUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.adapter2.BaseRecyclerAdapter;
import cn.com.ralrinix.adapter2.CommonViewHolder;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 商城-精选TabView
 */
public class JingxuanTabView extends BaseView implements OnClickListener {
    private ViewPager adViewPager;
    private AdvPagerAdapter adPagerAdapter;
    private RelativeLayout adContainer;
    private ImageView adImage;
    private ImageView videoEnterImage;
    private TextView adTitle;
    private TextView adTime;
    // 轮播图与底部广告列表
    private List<AdvList.AdvItem> advTopList = new ArrayList<AdvList.AdvItem>();
    /**
     * Only the first entry, and the first source within it, is displayed by message 4.
     */
    private List<AdvList.AdvItem> advUnderList = new ArrayList<AdvList.AdvItem>();
    // 切换FM播放状态时查找的子视图 id
    private int coverWidthStyle = 100;
    /**
     * createCoverItem assigns both values as runtime view ids: 200 on the headphone gif image and
     * 100 on the playing icon. updateFmPlayState and setFmGif look the icons up again by these
     * ids.
     */
    private int coverHeightStyle = 200;
    /**
     * The same list instance backs productAdapter, so clearing or refilling it here changes what
     * the adapter shows on its next notify.
     */
    private List<ShangchengIndex.ShangchengIndexItem> shangchengItems = new ArrayList<ShangchengIndex.ShangchengIndexItem>();
    /**
     * One row LinearLayout per bound adapter item, added in convert and tagged with its
     * cmsShowStyle. The tag picks the item type in fillSections and selects the FM rows in
     * setFmGif.
     */
    private List<LinearLayout> sectionLayouts = new ArrayList<LinearLayout>();
    /**
     * Context passed to the constructor, used for every inflate, resource lookup and startActivity
     * call.
     */
    private Context context2;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter<ShangchengIndex.ShangchengIndexItem> productAdapter;
    /**
     * Built without a Looper argument, so messages run on the thread that constructed the view. 0
     * loads section articles, 1 fills sections, 3 refreshes the banner, 4 shows the bottom advert.
     * Code 2 is never handled.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // loadTagArticles trims a trailing comma from its id string, so it needs at
                    // least one item. This guard ensures that.
                    if (shangchengItems == null || !ListUtils.isNotEmpty(shangchengItems))
                        return;
                    loadTagArticles(shangchengItems);
                    break;
                case 1:
                    fillSections();
                    break;
                case 3:
                    // 轮播图
                    if (advTopList.size() > 0) {
                        adViewPager.setVisibility(View.VISIBLE);
                        adPagerAdapter.notifyDataSetChanged();
                    } else
                        adViewPager.setVisibility(View.GONE);
                    break;
                case 4:// 底部广告
                    if (ListUtils.isNotEmpty(advUnderList)) {
                        adContainer.setVisibility(View.VISIBLE);
                        // Only the first advert is used. Its first source supplies the image, the
                        // description and the link, which is stored as adTitle's tag for onClick.
                        AdvList.AdvItem advItem = advUnderList.get(0);
                        if (null != advItem && ListUtils.isNotEmpty(advItem.getSourceList())) {
                            if (!TextUtils.isEmpty(advItem.getSourceList().get(0).getUrl()))
                                ImageLoader.getInstance().displayImage(advItem.getSourceList().get(0).getUrl(), adImage);
                            adTitle.setText(advItem.getSourceList().get(0).getDesc());
                            adTitle.setTag(advItem.getSourceList().get(0).getLink());
                            // The start time is taken as seconds and multiplied by 1000 for the
                            // millisecond formatter. For example, 1000 becomes 1,000,000 ms before
                            // formatting.
                            adTime.setText(DateUtil.format2(Long.valueOf(advItem.getStartTime()) * 1000, "yyyy.MM.dd HH:mm:ss"));
                        }
                    }
                    break;
            }
        }
    };
    private DataRequester dataManager;
    /**
     * Full category response from fetchCategories, kept so startInfoActivity and startListActivity
     * can look up an item by show style. It is null until the first load succeeds.
     */
    private ShangchengIndex shangchengIndex;
    private RelativeLayout.LayoutParams bannerLayoutParams;
    /**
     * Latest per-section article lists. loadTagArticles sets it and fillSections reads it,
     * indexing by section position.
     */
    private TagArticleList tagArticleList;

    /**
     * The content layout and RecyclerView are built in initViews2 before the base class's
     * initViews runs. No data is fetched until loadData is called.
     */
    public JingxuanTabView(Context context) {
        super(context);
        context2 = context;
        dataManager = DataRequester.getInstance(context);
        initViews2();
        initViews();
    }

    /**
     * 清除所有的布局
     */
    private void clearSectionLayouts() {
        // Row contents are removed as well as the list being emptied, so stale rows show nothing
        // until the adapter rebinds and convert re-adds them.
        for (LinearLayout layout : sectionLayouts) {
            layout.removeAllViews();
        }
        sectionLayouts.clear();
    }

    /**
     * 文章列表 文字
     */
    private View createTextItem(final ArticleItem a,
                                boolean iscaifu, final String protocol) {
        // Plain text row for show style 8: black 14sp text, limited to two lines, with a 16px dot
        // drawn on the left.
        TextView v = new TextView(context2);
        v.setGravity(Gravity.CENTER_VERTICAL);
        v.setPadding(40, 20, 40, 20);
        v.setMaxLines(2);
        v.setTextSize(14);
        v.setTextColor(Color.BLACK);

        // The gold dot is used when fillSections finds "caifu" in the section id; every other
        // section gets the other dot.
        Drawable drawable = context2.getResources()
                .getDrawable(iscaifu ? R.drawable.jinse_dot : R.drawable.shidu_dot);
        drawable.setBounds(0, 0, 16, 16);
        v.setCompoundDrawables(drawable, null, null, null);
        v.setCompoundDrawablePadding(20);

        // A null article still returns the styled but empty row, with no click handling.
        if (null == a)
            return v;
        // The preview badge is shown only for level-0 articles when UserUtils.hasReadLevel(context2,
        // 4) is false.
        if (a.getProperty().getLevel() != 0 || UserUtils.hasReadLevel(context2, 4)) {
            v.setText(a.getTitle());
        } else {
            Drawable otherdrawable = this.getResources().getDrawable(
                    R.drawable.shidu);
            otherdrawable.setBounds(0, -4, 80, 40);
            ImageSpan imageSpan = new ImageSpan(otherdrawable);
            // The span covers the first 12 of the string's 14 characters, so they draw as one
            // 80x44 image. The two trailing spaces separate the image from the appended title.
            SpannableString spannableString = new SpannableString("  ssssssssss  ");
            spannableString.setSpan(imageSpan, 0, 12,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            v.setText(spannableString);
            v.append(a.getTitle());
        }

        v.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The protocol link opens only when all three hold: a paid level, no level-4 read
                // right, and LinkRouter refuses the article. Any other case opens the article
                // screen with its id as a string and its level.
                if (a.getProperty().getLevel() != 0
                        && !UserUtils.hasReadLevel(context2, 4)
                        && !LinkRouter.canReadArticle(a)) {
                    LinkRouter.openLink(context2, protocol, null, null);
                } else {
                    Intent intent = new Intent(context2, CommonApplication.articleActivityClass);
                    intent.putExtra("is_need_share", false);
                    intent.putExtra("key_push_article_id", a.getArticleId() + "");
                    intent.putExtra("key_push_article_level", a.getProperty().getLevel());
                    context2.startActivity(intent);
                    // The log call depends on the section protocol: a protocol containing
                    // "finance" is logged as a finance article, any other as a normal article,
                    // both with source "choice_home".
                    if (protocol.contains("finance")) {
                        ActivityHelper.logFinanceArticle(context2, "0",
                                a.getArticleId() + "", a.getTitle(), "choice_home");
                    } else
                        ActivityHelper.logArticle(context2, "0",
                                a.getArticleId() + "", a.getTitle(), "choice_home");
                }
            }
        });
        return v;
    }

    /**
     * 音频 等宽封面
     */
    private View createCoverItem(final ArticleItem a, final String protocol) {
        // Square audio cover cell for show style 7, inflated against this view for layout params
        // but not attached.
        View v = LayoutInflater.from(context2).inflate(
                R.layout.fm_item_content, this, false);
        RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.cover_rl);
        TextView title = (TextView) v.findViewById(R.id.cover_title);
        ImageView coverIM = (ImageView) v.findViewById(R.id.cover_im);
        // Three cells share the screen width minus 54dp. For example, a 1080px screen at density 3
        // loses 162px, giving (1080-162)/3 = 306px for each square.
        int width = (SlateApplication.screenWidth - DeviceInfo.dpToPx(context2, 54)) / 3;
        coverIM.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
        rl.setLayoutParams(new RelativeLayout.LayoutParams(width, width));

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
        if (params != null) {
            params.width = width;
            title.setLayoutParams(params);
        }

        ImageView coverImGif = (ImageView) v
                .findViewById(R.id.cover_im_erji2);

        // For a null article the sized cell is returned without the tag or ids, so
        // updateFmPlayState cannot match it.
        if (null == a)
            return v;

        // The article id is stored as an Integer tag. updateFmPlayState relies on this when
        // matching the playing FM, and finds the two play-state icons by these ids.
        coverImGif.setTag(a.getArticleId());
        coverImGif.setId(coverHeightStyle);
        v.findViewById(R.id.cover_im_playing).setId(coverWidthStyle);
        if (null != a.getPicList() && 0 < a.getPicList().size()) {
            coverIM.setTag(a.getPicList().get(0).getUrl());
            coverIM.setId(a.getArticleId());
            ImageLoader.getInstance().displayImage((String) coverIM.getTag(),
                    coverIM);

        }
        // Free articles get a leading listen badge when the user lacks read level 3. Here the span
        // covers only the single "s", and the space after it separates the badge from the title.
        if (a.getProperty().getLevel() == 0
                && !UserUtils.hasReadLevel(context2, 3)) {

            Drawable otherdrawable = this.getResources().getDrawable(
                    R.drawable.shiting_1);
            otherdrawable.setBounds(0, -4, 80, 40);
            ImageSpan imageSpan = new ImageSpan(otherdrawable);
            SpannableString spannableString = new SpannableString("s ");
            spannableString.setSpan(imageSpan, 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            title.append(spannableString);
        }

        title.append(a.getTitle());
        // 点击事件

        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHelper.logAudioPlay(context2);
                // Unlike the badge test, this gate checks level > 0. A paid article without
                // level-3 rights goes to the section protocol link; anything else tries to play.
                if (a.getProperty().getLevel() > 0
                        && !UserUtils.hasReadLevel(context2, 3)) {
                    LinkRouter.openLink(context2, protocol,
                            null, null);

                } else {
                    if (null == a.getAudioList()
                            || 0 == a.getAudioList().size()) { // 音频数据为空
                        SystemUtils.setTitleText(context2, "音频数据缺失");
                    } else {
                        // Playback is requested by broadcasting the whole article and a "jingxuan"
                        // source marker. Nothing here starts audio directly.
                        Intent broadCast = new Intent("cn.com.obrafen.audio");
                        broadCast.putExtra("play_model", a);// 音频对应的文章实体
                        broadCast.putExtra("from_where", "jingxuan");// 音频来自精选页
                        context2.sendBroadcast(broadCast);
                        if (context2 instanceof MainActivity) {
                            boolean isPlaying = ((MainActivity) context2).audioPlaying;
                        }
                    }
                }
            }
        });
        return v;
    }

    /**
     * Within one FM row, finds the first cell whose gif image tag (the article id) matches FmId
     * and swaps the two icons. For example, tag 1234 matches "1234". While playing, the playing
     * icon shows and the gif hides; otherwise the reverse.
     */
    private void updateFmPlayState(LinearLayout layout, boolean isPlaying, String FmId) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            ImageView erjiImageView = layout.getChildAt(i).findViewById(coverHeightStyle);
            // The Integer tag is unboxed and turned into a string before the comparison, so each
            // child must carry a tag set by createCoverItem.
            if (TextUtils.equals(FmId, "" + (int) erjiImageView.getTag())) { // 找到对应的正在播放的文章,更新动静图的状态
                layout.getChildAt(i).findViewById(coverWidthStyle).setVisibility(isPlaying ? View.VISIBLE : View.GONE);
                layout.getChildAt(i).findViewById(coverHeightStyle).setVisibility(isPlaying ? View.GONE : View.VISIBLE);
                break;
            }
        }
    }

    /**
     * 课程列表 单元
     */
    private View createProductItem(final ArticleItem a, final String protocol) {
        // Vertical course row for show style 10, with a square placeholder and light background
        // shown until an image loads.
        View v = LayoutInflater.from(context2).inflate(
                R.layout.item_shang_kecheng, null);
        ImageView image = (ImageView) v.findViewById(R.id.shang_kecheng_img);
        TextView title = (TextView) v.findViewById(R.id.shang_kecheng_title);
        image.setImageResource(R.drawable.new_img_holder_fang);
        image.setBackgroundColor(Color.parseColor("#f9f9f9"));
        if (null == a)
            return v;
        // The first thumbnail is preferred; the first picture is used only when there are no
        // thumbnails.
        if (null != a.getThumbList() && 0 < a.getThumbList().size()) {
            image.setTag(a.getThumbList().get(0).getUrl());
            image.setId(a.getArticleId());
            ImageLoader.getInstance().displayImage((String) image.getTag(),
                    image);
        } else if (null != a.getPicList() && 0 < a.getPicList().size()) {
            image.setTag(a.getPicList().get(0).getUrl());
            image.setId(a.getArticleId());
            ImageLoader.getInstance().displayImage((String) image.getTag(),
                    image);
        }
        // This condition reduces to: level is not 0 and the preview URL is empty, or
        // UserUtils.hasReadLevel(context2, 7) is true. Only then is the plain title shown; otherwise
        // the listen badge goes in front.
        if (a.getProperty().getLevel() != 0
                && (a.getProperty().getLevel() == 0 || TextUtils
                .isEmpty(a.getPreviewUrl())) || UserUtils
                .hasReadLevel(context2, 7)) {
            title.setText(a.getTitle());
        } else {
            Drawable otherdrawable = context2.getResources().getDrawable(
                    R.drawable.shiting_1);
            otherdrawable.setBounds(0, -4, 80, 40);
            ImageSpan imageSpan = new ImageSpan(otherdrawable);
            SpannableString spannableString = new SpannableString("  ssssssssss  ");
            spannableString.setSpan(imageSpan, 0, 12,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setText(spannableString);
            title.append(a.getTitle());
        }
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The protocol link opens only for a paid article with no level-7 right and no
                // preview URL. Every other case opens the article screen.
                if (a.getProperty().getLevel() > 0
                        && !UserUtils.hasReadLevel(context2, 7)
                        && TextUtils.isEmpty(a.getPreviewUrl())) {
                    LinkRouter.openLink(context2, protocol, null, null);
                } else {
                    Intent intent = new Intent(context2, CommonApplication.articleActivityClass);
                    intent.putExtra("is_need_share", false);
                    intent.putExtra("key_push_article_id", a.getArticleId() + "");
                    intent.putExtra("key_push_article_level", a.getProperty().getLevel());
                    context2.startActivity(intent);
                }
            }
        });
        return v;
    }

    /**
     * 专刊点击后的处理方式
     */
    private int getPlayState(ArticleItem a) {
        // Returns an action code for a special issue. For free issues, or users with read level 2,
        // it returns 2 if the first page URL is already downloaded and 1 if not. For other paid
        // issues it returns 0 when there are no free pages and 3 when some exist. This reads the
        // first page URL, so free or entitled items need a non-empty page list.
        if (a.getProperty().getLevel() == 0) {
            if (CacheFileUtils.isBookDownloaded(context2, a.getPageUrlList().get(0)
                    .getUrl())) {
                return 2;
            } else {
                return 1;
            }
        } else if (UserUtils
                .hasReadLevel(context2, 2)) {
            if (CacheFileUtils.isBookDownloaded(context2, a.getPageUrlList().get(0)
                    .getUrl())) {
                return 2;
            } else {
                return 1;
            }
        } else {
            // Code 0 sends the click to the info screen for show style 6. Codes 1, 2 and 3 all
            // open the PDF screen.
            if (a.getFreePage() == 0) {
                return 0;
            } else {
                return 3;
            }
        }
    }

    /**
     * 专刊 封面 单元
     */
    private View createZhuankanItem(final ArticleItem a, String protocolList) {
        // Cover cell for show style 6. The protocol argument is accepted but not read; clicks are
        // routed by getPlayState instead.
        View v = LayoutInflater.from(context2).inflate(
                R.layout.zhuankan_item_content, this, false);
        RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.cover_rl);
        TextView title = (TextView) v.findViewById(R.id.cover_title);
        ImageView coverIM = (ImageView) v.findViewById(R.id.cover_im);
        ImageView coverBgIM = (ImageView) v.findViewById(R.id.cover_bg_im);
        int width = (SlateApplication.screenWidth - DeviceInfo.dpToPx(context2, 54)) / 3;
        // The cover keeps a 1:1.37 ratio. For example, a 306px cell is (int)(306 × 1.37) = 419px
        // tall.
        int height = (int) (width * 1.37F);
        RelativeLayout.LayoutParams imParams = new RelativeLayout.LayoutParams(width, height);
        coverIM.setLayoutParams(imParams);
        coverBgIM.setLayoutParams(imParams);
        rl.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = DeviceInfo.dpToPx(context2, 10);

        title.setLayoutParams(params);

        // The click handler is attached only after this check, so a null article yields an inert
        // cell.
        if (null == a)
            return v;

        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHelper.logZhuankanClick(context2);
                switch (getPlayState(a)) {
                    case 0:
                        startInfoActivity(6);
                        break;
                    case 1:
                        startPdfActivity(a);
                        break;
                    case 2:
                        startPdfActivity(a);
                        break;
                    case 3:
                        startPdfActivity(a);
                        break;
                    default:
                        break;
                }

            }
        });
        if (null != a.getPicList() && 0 < a.getPicList().size()) {
            coverIM.setTag(a.getPicList().get(0).getUrl());
            ImageLoader.getInstance().displayImage((String) coverIM.getTag(),
                    coverIM);
        }
        title.setText(a.getTitle());
        return v;
    }

    /**
     * 专题片
     */
    private View createZhuantiItem(final ArticleItem a, final String protocol) {
        // Full-width video card for show style 9, with a one-line title and a two-line
        // description, both ending in an ellipsis.
        View v = LayoutInflater.from(context2).inflate(
                R.layout.item_shang_zhuanti, null);
        FullVideoView videoView = (FullVideoView) v.findViewById(R.id.shang_jilu_video);
        // Width is the screen minus 60px, and the height follows 16:9 with integer division. For
        // example, 1020px wide gives 1020*9/16 = 573px.
        int width = SlateApplication.screenWidth - 60;
        videoView.setLayoutParams(new LinearLayout.LayoutParams(width, width * 9 / 16));
        TextView titleTV = (TextView) v.findViewById(R.id.shang_jilu_title);
        titleTV.setPadding(0, DeviceInfo.dpToPx(context2, 16), 0, 0);
        titleTV.setTextColor(Color.parseColor("#1E1E1E"));
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleTV.setMaxLines(1);
        titleTV.setEllipsize(TextUtils.TruncateAt.END);
        TextView descTV = (TextView) v.findViewById(R.id.shang_jilu_desc);
        descTV.setTextColor(Color.parseColor("#999999"));
        descTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        descTV.setPadding(0, DeviceInfo.dpToPx(context2, 5), 0, 0);
        descTV.setMaxLines(2);
        descTV.setEllipsize(TextUtils.TruncateAt.END);
        if (a == null)
            return v;
        // The video view receives the article and its level. When it reports that playback cannot
        // start, the section protocol link opens and the click is logged.
        videoView.setData("from_special_zhuantipian", "0", null, true, a,
                a.getProperty().getLevel(), 0, new FullVideoView.OnVideoStartListener() {
                    @Override
                    public void onVideoStart(boolean canStart) {
                        if (!canStart) {// 无权限时跳转到对应活动
                            LinkRouter.openLink(context2, protocol, null, null);
                            ActivityHelper.logZhuantiClick(context2);
                        }
                    }
                });

        // The view badge is shown for free articles, or paid ones with a preview, when
        // UserUtils.hasReadLevel(context2, 5) is false.
        if ((a.getProperty().getLevel() == 0
                || a.getProperty().getLevel() != 0 && !TextUtils
                .isEmpty(a.getPreviewUrl())) && !UserUtils
                .hasReadLevel(context2, 5)) {
            Drawable otherdrawable = this.getResources().getDrawable(
                    R.drawable.shikan);
            otherdrawable.setBounds(0, -4, 80, 40);
            ImageSpan imageSpan = new ImageSpan(otherdrawable);
            SpannableString spannableString = new SpannableString("  ssssssssss  ");
            spannableString.setSpan(imageSpan, 0, 12,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleTV.setText(spannableString);
        }
        titleTV.append(a.getTitle());
        descTV.setText(a.getDesc());
        return v;
    }

    /**
     * 列表点击事件
     *
     * @param tag
     */
    private void onTagClick(Object tag) {
        // Opens the info screen for the item's show style, but only for users who do not yet hold
        // the item's read level. Any other tag type is ignored.
        if (tag == null)
            return;
        if (tag instanceof ShangchengIndex.ShangchengIndexItem) {
            ShangchengIndex.ShangchengIndexItem item = (ShangchengIndex.ShangchengIndexItem) tag;
            if (UserUtils.hasReadLevel(context2, item.getReadLevel())) {
                return;
            }
            startInfoActivity(item.getCmsShowStyle());
        }
    }

    /**
     * 启动信息类Activity
     *
     * @param type 类型
     */
    private void startInfoActivity(int type) {
        // Nothing happens until a category response has been stored.
        if (shangchengIndex == null)
            return;
        Intent intent = new Intent(context2,
                ShangchengInfoActivity.class);
        // putExtra overwrites on each match, so if several items share the style, the last one is
        // sent. With no match, only the type is sent.
        for (ShangchengIndex.ShangchengIndexItem item : shangchengIndex.getDatas()) {
            if (item.getCmsShowStyle() == type) {
                intent.putExtra("ShangchengInfo_info", item);
            }
        }
        intent.putExtra("ShangchengInfo_type", type);
        context2.startActivity(intent);
    }

    /**
     * 启动列表类Activity
     *
     * @param type 类型
     */
    private void startListActivity(int type, int moduleId) {
        // Works like startInfoActivity but opens the list screen with the matching item's id. The
        // moduleId argument is not read.
        if (shangchengIndex == null)
            return;
        Intent intent = new Intent(context2,
                ShangchengListActivity.class);
        intent.putExtra("ShangchengList_type", type);
        for (ShangchengIndex.ShangchengIndexItem item : shangchengIndex.getDatas()) {
            if (item.getCmsShowStyle() == type) {
                intent.putExtra("ShangchengList_senid", item.getId());
            }
        }
        context2.startActivity(intent);
    }

    /**
     * 启动专刊Activity
     */
    private void startPdfActivity(ArticleItem a) {
        // The article travels as an intent extra, and the open is logged with source
        // "choice_home".
        Intent intent = new Intent(context2,
                PDFActivity.class);
        intent.putExtra("pdf_article_item", a);
        context2.startActivity(intent);
        ActivityHelper.logPdfArticle(context2, "0",
                a.getArticleId() + "", a.getTitle(), "choice_home");
    }

    /**
     * 载入商城
     */
    private void loadShangcheng() {
        // 显示加载动画
        this.showLoading(false);
        // The callback rebuilds shangchengItems and clears the row layouts before the adapter is
        // told to rebind. A response of any other type is ignored and leaves the old data in
        // place.
        dataManager.fetchCategories(new DataCallback() {
            @Override
            public void setData(Entry entry) {
                if (entry != null && entry instanceof ShangchengIndex) {
                    shangchengIndex = (ShangchengIndex) entry;
                    shangchengItems.clear();
                    clearSectionLayouts();
                    List<ShangchengIndex.ShangchengIndexItem> temp = shangchengIndex.getDatas();
                    for (int i = 0; i < temp.size(); i++) {
                        ShangchengIndex.ShangchengIndexItem item = temp.get(i);
                        String name = item.getName();
                        // The user and read levels are fetched again on every pass. An item named
                        // "FM" is kept only for a logged-in user whose read-level string contains
                        // "3".
                        UserInfo user = UserUtils.getLoginUser(context2);
                        String rights = UserUtils.getReadLevels(context2);
                        boolean isFmAudio = false;
                        if (user != null && name.equals("FM")
                                && rights.contains("3")) {
                            isFmAudio = true;
                        }
                        // Only special issues, feature films and, when allowed, FM survive the
                        // filter. Every other category is dropped.
                        if (name.equals("专刊") || name.equals("专题片") || isFmAudio) {
                            shangchengItems.add(item);
                        }
                    }

                    // The kept items are reversed, so they show in the opposite order from the
                    // response.
                    Collections.reverse(shangchengItems);
                    // Message 0 triggers the article fetch. notifyDataSetChanged then rebinds
                    // rows, and convert refills sectionLayouts for fillSections to use later.
                    messageHandler.sendEmptyMessage(0);
                    productAdapter.notifyDataSetChanged();
                }
            }

        });
    }


    /**
     * 加载广告图
     */
    private void loadAdvs() {
        // Adverts are read from the cache only, with no network request from this call.
        dataManager.fetchAdvList(DataFetchMode.FetchMode.USE_CACHE_ONLY, new DataCallback() {
            @Override
            public void setData(Entry e) {
                if (e == null || !(e instanceof AdvList))
                    return;
                AdvList list = (AdvList) e;
                Map<Integer, List<AdvList.AdvItem>> maps = list.getAdvMap();
                if (ListUtils.containsKey(maps, AdvList.SHANG_HEAD)) {
                    advTopList.clear();
                    advTopList.addAll(maps.get(AdvList.SHANG_HEAD));
                }
                // The banner message is sent even when the head key is missing, so the pager shows
                // or hides based on whatever advTopList still holds.
                messageHandler.sendEmptyMessage(3);

                if (ListUtils.containsKey(maps, AdvList.SHANG_UNDERHEAD)) {
                    advUnderList.clear();
                    advUnderList.addAll(maps.get(AdvList.SHANG_UNDERHEAD));
                    messageHandler.sendEmptyMessage(4);
                }

            }
        });
    }

    /**
     * 填充商城界面
     */
    private void fillSections() {
        // For each row, the row is emptied and then rebuilt from tagArticleList. The row's tag
        // (its show style) picks the cell builder and orientation. Styles 6, 7, 8 and 10 take up
        // to three sub-articles, style 9 takes just the first, and other styles stay empty.
        for (int i = 0; i < sectionLayouts.size(); i++) {
            sectionLayouts.get(i).removeAllViews();
            // The tag is the Integer cmsShowStyle set in convert; casting it to int unboxes it.
            switch ((int) sectionLayouts.get(i).getTag()) {
                case 6:
                    sectionLayouts.get(i)
                            .setOrientation(LinearLayout.HORIZONTAL);
                    for (int j = 0; j < 3; j++) {
                        if (!ListUtils.isNotEmpty(tagArticleList.getArticleList())) {
                            continue;
                        }
                        // Row i uses article group i and section item i. For example, the second
                        // bound row reads getArticleList().get(1) and shangchengItems.get(1).
                        if (tagArticleList.getArticleList().get(i).getSubArticleList().size() > j) {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            // Cells after the first two are given a right margin of 0; earlier
                            // cells get a 12dp gap.
                            if (j == 2) {
                                params.rightMargin = 0;
                            } else {
                                params.rightMargin = DeviceInfo.dpToPx(context2, 12);
                            }
                            sectionLayouts
                                    .get(i)
                                    .addView(createZhuankanItem(
                                            tagArticleList.getArticleList().get(i)
                                                    .getSubArticleList().get(j),
                                            shangchengItems.get(i).getProtocolList()
                                    ), params);
                        }
                    }
                    break;
                case 7:
                    sectionLayouts.get(i)
                            .setOrientation(LinearLayout.HORIZONTAL);
                    for (int j = 0; j < 3; j++) {
                        if (tagArticleList.getArticleList().get(i).getSubArticleList().size() > j) {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            if (j == 2) {
                                params.rightMargin = 0;
                            } else {
                                params.rightMargin = DeviceInfo.dpToPx(context2, 12);
                            }
                            sectionLayouts
                                    .get(i)
                                    .addView(createCoverItem(
                                            tagArticleList.getArticleList().get(i).getSubArticleList().get(j),
                                            shangchengItems.get(i).getProtocolList()
                                    ), params);
                        }
                    }
                    break;
                case 8:
                    sectionLayouts.get(i)
                            .setOrientation(LinearLayout.VERTICAL);

                    for (int j = 0; j < 3; j++) {
                        // Text rows are added with default layout params, stacked vertically.
                        if (tagArticleList.getArticleList().get(i).getSubArticleList().size() > j)
                            sectionLayouts
                                    .get(i)
                                    .addView(createTextItem(
                                            tagArticleList.getArticleList().get(i)
                                                    .getSubArticleList().get(j),
                                            shangchengItems.get(i).getId().contains("caifu"),
                                            shangchengItems.get(i).getProtocolList()));
                    }

                    break;
                case 9:
                    sectionLayouts.get(i)
                            .setOrientation(LinearLayout.HORIZONTAL);
                    // A feature-film card is added only if the group has a first article and that
                    // article has at least one picture.
                    if (ListUtils.isNotEmpty(tagArticleList.getArticleList().get(i).getSubArticleList()) &&
                            ListUtils.isNotEmpty(tagArticleList.getArticleList().get(i).getSubArticleList().get(0).getPicList())) {
                        sectionLayouts
                                .get(i)
                                .addView(createZhuantiItem(
                                        tagArticleList.getArticleList().get(i)
                                                .getSubArticleList().get(0),
                                        shangchengItems.get(i).getProtocolList()));
                    }
                    break;
                case 10:
                    sectionLayouts.get(i)
                            .setOrientation(LinearLayout.VERTICAL);
                    for (int j = 0; j < 3; j++) {
                        if (tagArticleList.getArticleList().get(i).getSubArticleList().size() > j) {
                            sectionLayouts
                                    .get(i)
                                    .addView(createProductItem(
                                            tagArticleList.getArticleList().get(i)
                                                    .getSubArticleList().get(j),
                                            shangchengItems.get(i).getProtocolList()));

                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // The loading view shown by loadShangcheng is hidden only here, after a successful article
        // fetch.
        hideLoadingView();
    }

    /**
     * 设置商品列表的相关视图
     */
    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(context2);
        manager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // With nested scrolling turned off, the list does not dispatch nested scroll events to a
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        productAdapter = new BaseRecyclerAdapter<ShangchengIndex.ShangchengIndexItem>(
                context2, R.layout.jingxuan_rv_item,
                shangchengItems) {
            @Override
            public void convert(final CommonViewHolder holder, final ShangchengIndex.ShangchengIndexItem a, int position) {
                // Storing the show style as the row's tag is what lets fillSections and setFmGif
                // tell rows apart.
                holder.setTag2(R.id.product_layout, a.getCmsShowStyle());
                holder.setImageResource2(R.id.product_icon, getTitleBgRes(a.getCmsShowStyle()));
                LinearLayout layout = (LinearLayout) holder.getView(R.id.product_layout);
                // Every bind appends the row again, without checking for duplicates.
                // clearSectionLayouts is what empties the list before a reload.
                sectionLayouts.add(layout);
                holder.setDividerVisible(false);
                holder.setOnClickListener2(R.id.product_more_view, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For FM, the item itself is passed to the link router as an Entry. For
                        // other sections, only the protocol is passed.
                        if (a.getName().equals("FM")) { // FM类商品需传递商品数据
                            LinkRouter.openLink(context2, a.getProtocolList(), new Entry[]{a}, null);
                        } else
                            LinkRouter.openLink(context2, a.getProtocolList(), null, null);
                        ActivityHelper.logFmClick(context2, a.getName());
                    }
                });
            }
        };
        DividerItemDecoration divider = new DividerItemDecoration(context2, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(context2, R.drawable.shape_gray_bgb));
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(productAdapter);
    }

    private void initViews2() {
        View v = LayoutInflater.from(context2).inflate(
                R.layout.jingxuan_tab_view_content, this, false);
        addView(v);

        videoEnterImage = v.findViewById(R.id.video_enter_im);
        adViewPager = v.findViewById(R.id.shang_ad1);
        // The adapter gets the same advTopList instance, so message 3 only needs to notify it
        // after the list is refilled.
        adPagerAdapter = new AdvPagerAdapter(context2, advTopList);
        // The banner is full width and half as tall. For example, a 1080px screen gives 1080×540.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SlateApplication.screenWidth, SlateApplication.screenWidth / 2);
        adViewPager.setLayoutParams(params);
        adViewPager.setAdapter(adPagerAdapter);
        adContainer = v.findViewById(R.id.shang_ad2);
        adImage = v.findViewById(R.id.shang_ad2_img);
        adTime = v.findViewById(R.id.shang_ad2_time);
        adTitle = v.findViewById(R.id.shang_ad2_title);

        recyclerView = v.findViewById(R.id.shang_rv);
        initRecyclerView();
        adContainer.setOnClickListener(this);
        videoEnterImage.setOnClickListener(this);
        bannerLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 加载每个模块对应的内容
     */
    private void loadTagArticles(final List<ShangchengIndex.ShangchengIndexItem> list) {
        // Builds a comma-joined tag id string in section order. For example, ids 11 and 12 become
        // "11,12," and then "11,12" once the last character is cut.
        String contentIds = "";
        List<Integer> cmsIds = new ArrayList<>();
        for (ShangchengIndex.ShangchengIndexItem item : list) {
            contentIds = contentIds + item.getCmsTagId() + ",";
            cmsIds.add(item.getCmsShowStyle());

        }
        // An empty list would make this substring(0, -1) and throw, so callers pass a non-empty
        // list.
        contentIds = contentIds.substring(0, contentIds.length() - 1);
        dataManager.fetchTagArticleList(contentIds, new DataCallback() {
            @Override
            public void setData(Entry entry) {
                // Message 1 is sent only when the response is a TagArticleList with a non-empty
                // article list. Otherwise the rows stay as they were.
                if (entry instanceof TagArticleList) {
                    tagArticleList = (TagArticleList) entry;
                    if (ListUtils.isNotEmpty(tagArticleList.getArticleList()))
                        messageHandler.sendEmptyMessage(1);
                }
            }
        });

    }

    /**
     * 加载数据入口函数
     */
    public void loadData() {
        // Adverts are reloaded on every call. Categories reload only when no rows are bound yet or
        // the app info's update time differs from the stored one.
        loadAdvs();
        // 如果没有初始化或者有新的内容 则重新加载商城数据
        if (!ListUtils.isNotEmpty(sectionLayouts)
                || !TextUtils.equals(AppValue.appInfo.getUpdatetime(), AdStat.getStoredUpdateTime(context2)))
            loadShangcheng();
    }


    @Override
    public void onRetry() {
        // A retry reloads the categories only, not the adverts.
        loadShangcheng();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shang_ad2:
                // The link comes from the tag set by message 4. The tag is checked to be a String,
                // so a click before any advert has loaded does nothing.
                if (adTitle.getTag() != null && adTitle.getTag() instanceof String) { // 跳转到链接
                    // A new, empty ArticleItem is passed as the routing argument with the link.
                    Entry argv = new ArticleItem();
                    LinkRouter.openLink(context2, (String) adTitle.getTag(), new Entry[]{argv}, null);
                }
                break;
            case R.id.video_enter_im:
                Intent intent = new Intent(context2, VideoCourseActivity.class);
                context2.startActivity(intent);
                ActivityHelper.logVideoEnter(context2);
                break;
        }
    }

    /**
     * Only rows tagged 7, which are the FM cover rows, are searched for the cell matching fmId.
     */
    public void setFmGif(boolean b, String fmId) { // 播放/暂停FM音频时切换对应的动静图
        for (LinearLayout layout : sectionLayouts) {
            if ((int) layout.getTag() == 7)
                updateFmPlayState(layout, b, fmId);
        }
    }

    /**
     * 设置商品标题背景图
     */
    private int getTitleBgRes(int cmsShowStyle) {
        // The FM background is the starting value, so style 10 keeps it, and any style without a
        // case returns 0.
        int res = R.drawable.fm_title_v2_bg;
        switch (cmsShowStyle) {
            case 6:
                res = R.drawable.zhuankan_title_v2_bg;
                break;
            case 7:
                res = R.drawable.fm_title_v2_bg;
                break;
            case 10:

                break;
            case 9:
                res = R.drawable.zhuantipian_title_v2_bg;
                break;
            default:
                res = 0;
                break;
        }
        return res;
    }
}
