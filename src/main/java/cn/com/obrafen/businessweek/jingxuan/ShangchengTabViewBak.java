/*
 * Builds a home shop tab: a header ad pager, a single under-header ad and a vertical list of
 * sections, each filled with course, text, video, PDF-card or audio items according to its show
 * style. refresh() loads ads from cache and, unless rows already exist and the stored update time
 * is unchanged, fetches the section index. The index callback posts message 0, which fetches
 * tagged articles for every section, and that callback posts message 1 to fill the rows.
 * indexItems, rowLayouts and the tagged article list are matched by position, so section i,
 * container i and article group i must describe the same section. Network callbacks only store
 * data and send Handler messages; the view changes happen in handleMessage.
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
import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.model.AdvList;
import cn.com.obrafen.model.AppValue;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.ShangchengIndex;
import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.util.CacheFileUtils;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.util.AdStat;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.widget.BaseView;
import cn.com.obrafen.widget.FullVideoView;
import cn.com.obrafen.widget.GifView;
import cn.com.obrafen.widget.RoundAngleImageView;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.util.DateUtil;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.SystemUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.drararel.model.Entry;
import cn.com.ralrinix.adapter2.BaseRecyclerAdapter;
import cn.com.ralrinix.adapter2.CommonViewHolder;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 首页 商城 模块
 */
public class ShangchengTabViewBak extends BaseView implements OnClickListener {
    /**
     * Context given to the constructor; used for every created view, intent, broadcast and
     * read-level check, and tested against MainActivity when an audio item is clicked.
     */
    private Context context3;
    private DataRequester dataManager;
    /**
     * Latest index result; handler case 0 reads it, and openInfoActivity and openListActivity do
     * nothing while it is still null.
     */
    private ShangchengIndex shangchengIndex;
    /**
     * Latest tagged article response; fillRows reads its article list by row position, and it is
     * assigned just before message 1 is sent.
     */
    private TagArticleList tagArticleList;
    /**
     * One shared params instance, one third of the screen wide, used for every card and audio item
     * added to a row.
     */
    private RelativeLayout.LayoutParams itemLayoutParams;
    private ViewPager adViewPager;
    private AdvPagerAdapter adPagerAdapter;
    private RelativeLayout adLayout;
    private ImageView adImage;
    private TextView adTitle, adTime;
    private RelativeLayout titleLayout;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter<ShangchengIndex.ShangchengIndexItem> listAdapter;
    /**
     * Passed to AdvPagerAdapter, so it is cleared and refilled in place and the pager is told to
     * redraw rather than being handed a new list.
     */
    private List<AdvList.AdvItem> advHeadList = new ArrayList<AdvList.AdvItem>();
    /**
     * Only the first entry of this list is ever displayed, by handler case 4.
     */
    private List<AdvList.AdvItem> advUnderHeadList = new ArrayList<AdvList.AdvItem>();
    /**
     * Fixed ids given to the GIF and static icon in each audio item, so setPlayingState can find
     * them inside any audio item with findViewById.
     */
    private int gifViewId = 100;
    private int imageViewId = 200;
    /**
     * Backing list of the RecyclerView adapter; it is cleared and refilled in place, and position
     * i here must match rowLayouts i and article group i.
     */
    private List<ShangchengIndex.ShangchengIndexItem> indexItems = new ArrayList<ShangchengIndex.ShangchengIndexItem>();
    /**
     * One section container per bound adapter row, appended in binding order by convert; each
     * container's tag holds its section's show style, which fillRows and setFmGif read back.
     */
    private List<LinearLayout> rowLayouts = new ArrayList<LinearLayout>();
    /**
     * Runs on the thread whose looper was current when the view was created. Codes: 0 fetch tagged
     * articles, 1 fill rows, 3 show or hide the header pager, 4 bind the under-header ad.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch ((int) msg.what) {
                case 0:
                    // Guards the fetch so loadTagArticles never receives an empty list, which its
                    // comma trimming needs.
                    if (shangchengIndex != null && ListUtils.isNotEmpty(shangchengIndex.getDatas())) {
                        loadTagArticles(shangchengIndex.getDatas());
                    }
                    break;
                case 1:
                    fillRows();
                    break;
                case 3:
                    // With no header ads the pager is hidden rather than shown empty.
                    if (advHeadList.size() > 0) {
                        adViewPager.setVisibility(VISIBLE);
                        adPagerAdapter.notifyDataSetChanged();
                    } else {
                        adViewPager.setVisibility(GONE);
                    }
                    break;

                case 4:
                    if (ListUtils.isNotEmpty(advUnderHeadList)) {
                        adLayout.setVisibility(VISIBLE);
                        // Image, description and link all come from the first source of the first
                        // under-header ad; an ad with no sources leaves the layout visible but
                        // unbound.
                        AdvList.AdvItem item = advUnderHeadList.get(0);
                        if (item != null && ListUtils.isNotEmpty(item.getSourceList())) {
                            if (!TextUtils.isEmpty(item.getSourceList().get(0).getUrl())) {
                                ImageLoader.getInstance().displayImage(item.getSourceList().get(0).getUrl(),
                                        adImage);
                            }
                            adTitle.setText(item.getSourceList().get(0).getDesc());
                            // The link is kept as the title's tag so onClick can open it when the
                            // ad layout is tapped.
                            adTitle.setTag(item.getSourceList().get(0).getLink());
                            adTime.setText(DateUtil.format2(Long.valueOf(item.getStartTime()), "yyyy.MM.dd HH:mm:ss"));
                        }
                    }
                    break;
            }
        }

    };

    /**
     * Only builds the views; no data is requested until refresh or onRetry is called.
     */
    public ShangchengTabViewBak(Context context) {
        super(context);
        context3 = context;
        dataManager = DataRequester.getInstance(context);
        initViews3();
    }

    /**
     * Puts empty placeholders into every section container before the articles arrive: three items
     * for styles 10, 8, 6 and 7, one video item for style 9, none for any other style. Each
     * builder returns before binding data or click listeners when given a null article. Row i is
     * indexed with indexItems position i, so rowLayouts must already hold a container for every
     * index item; it is called from convert when the last position is bound.
     */
    private void addStyleViews() {

        for (int i = 0; i < indexItems.size(); i++) {
            switch (indexItems.get(i).getCmsShowStyle()) {
                case 10:
                    rowLayouts.get(i).setOrientation(LinearLayout.VERTICAL);
                    for (int j = 0; j < 3; j++) {
                        rowLayouts.get(i).addView(createCourseItem(null, ""));
                    }
                    break;

                case 8:
                    rowLayouts.get(i).setOrientation(LinearLayout.VERTICAL);
                    for (int j = 0; j < 3; j++) {
                        // The dot colour depends only on whether the section id contains "caifu".
                        rowLayouts.get(i).addView(createTextItem(null, indexItems.get(i).getId().contains("caifu"), ""));
                    }
                    break;

                case 9:
                    rowLayouts.get(i).setOrientation(LinearLayout.HORIZONTAL);
                    rowLayouts.get(i).addView(createRecordItem(null, ""));
                    break;

                case 6:
                    rowLayouts.get(i).setOrientation(LinearLayout.HORIZONTAL);
                    for (int j = 0; j < 3; j++) {
                        rowLayouts.get(i).addView(createCardItem(null, ""), itemLayoutParams);
                    }
                    break;

                case 7:
                    rowLayouts.get(i).setOrientation(LinearLayout.HORIZONTAL);
                    for (int j = 0; j < 3; j++) {
                        rowLayouts.get(i).addView(createAudioItem(null, ""), itemLayoutParams);
                    }
                    break;
            }
        }
    }

    /**
     * Empties each container before dropping the references, so no stale items stay attached to
     * rows that convert will append again.
     */
    private void clearRows() {
        for (LinearLayout linearLayout : rowLayouts) {
            linearLayout.removeAllViews();
        }
        rowLayouts.clear();
    }

    /**
     * Compares each child's icon tag, the article id set in createAudioItem, as a string with id;
     * placeholder children have no tag and yield "null". The first match swaps the static icon for
     * the GIF when playing, or back when stopped, then the scan stops.
     */
    private void setPlayingState(LinearLayout linearLayout, boolean isPlaying, String id) {
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            if (TextUtils.equals(id, (Integer) linearLayout.getChildAt(i).findViewById(imageViewId).getTag() + "")) {
                linearLayout.getChildAt(i).findViewById(gifViewId).setVisibility(isPlaying ? VISIBLE : GONE);
                linearLayout.getChildAt(i).findViewById(imageViewId).setVisibility(isPlaying ? GONE : VISIBLE);
                break;
            }
        }
    }

    //文字条目
    private View createTextItem(final ArticleItem mArticleItem, boolean isZhibo, final String protocol) {
        // Builds a two-line text entry with a coloured dot; a null article returns it unbound and
        // not clickable.
        TextView textView = new TextView(context3);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(40, 20, 40, 20);
        textView.setMaxLines(2);
        textView.setTextSize(14);
        textView.setTextColor(Color.BLACK);

        Drawable drawable = context3.getResources().getDrawable(isZhibo ? R.drawable.jinse_dot : R.drawable.shidu_dot);
        // Bounds must be set by hand because setCompoundDrawables, unlike the IntrinsicBounds
        // variant, draws the drawable at its existing bounds.
        drawable.setBounds(0, 0, 16, 16);
        textView.setCompoundDrawables(drawable, null, null, null);
        textView.setCompoundDrawablePadding(20);
        if (mArticleItem == null) {
            return textView;
        }

        // The plain title is shown when the level is non-zero or the user holds read level 4; a
        // level 0 article read without level 4 gets a badge before its title.
        if (mArticleItem.getProperty().getLevel() != 0 || UserUtils.hasReadLevel(context3, 4)) {
            textView.setText(mArticleItem.getTitle());
        } else {
            Drawable ssssssssss = getResources().getDrawable(
                    R.drawable.shidu);
            ssssssssss.setBounds(0, -4, 80, 40);
            ImageSpan imgSpan = new ImageSpan(ssssssssss);
            SpannableString spanString = new SpannableString(
                    "  ssssssssss  ");
            // The span covers the first 12 of the 14 characters, so the badge image replaces them
            // and the last two spaces separate it from the title appended next.
            spanString.setSpan(imgSpan, 0, 12,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spanString);
            textView.append(mArticleItem.getTitle());
        }

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-zero level article that the user holds neither level 4 for nor can read
                // through LinkRouter opens the section's protocol link instead. Otherwise the
                // article screen opens with its id and level, and the visit is logged as a finance
                // article when the protocol contains "finance".
                if (mArticleItem.getProperty().getLevel() != 0 && !UserUtils.hasReadLevel(context3, 4)
                        && !LinkRouter.canReadArticle(mArticleItem)) {
                    LinkRouter.openLink(context3, protocol, null, null);
                } else {
                    Intent intent = new Intent(context3, CommonApplication.articleActivityClass);
                    intent.putExtra("is_need_share", false);
                    intent.putExtra("key_push_article_id", mArticleItem.getArticleId() + "");
                    intent.putExtra("key_push_article_level", mArticleItem.getProperty().getLevel());
                    context3.startActivity(intent);
                    if (protocol.contains("finance")) {
                        ActivityHelper.logFinanceArticle(context3, "0", mArticleItem.getArticleId() + "", mArticleItem.getTitle(), "choice_home");
                    } else {
                        ActivityHelper.logArticle(context3, "0", mArticleItem.getArticleId() + "", mArticleItem.getTitle(), "choice_home");
                    }
                }
            }
        });
        return textView;
    }

    //音频
    private View createAudioItem(final ArticleItem mArticleItem, final String protocol) {
        // Builds a square cover with a title under it, plus a GIF and a static icon that share one
        // params object and so sit at the same spot over the cover. Example with a 1080-pixel
        // screen: size is 360 - 80 = 280, and the 110-pixel icon gets topMargin 280 / 2 - 55 = 85,
        // so its centre lands at 140, the cover's centre.
        RelativeLayout relativeLayout = new RelativeLayout(context3);
        final ImageView imageView = new ImageView(context3);

        relativeLayout.setPadding(40, 15, 40, 10);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        int size = SlateApplication.screenWidth / 3 - 80;

        imageView.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
        imageView.setImageResource(R.drawable.new_img_holder_fang);
        imageView.setBackgroundColor(Color.parseColor("#f9f9f9"));
        relativeLayout.addView(imageView);


        final TextView textView = new TextView(context3);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setLines(2);
        textView.setPadding(4, 10, 4, 10);
        textView.setTextSize(14);
        textView.setTextColor(Color.BLACK);
        relativeLayout.addView(textView);


        final GifView gifView = new GifView(context3);
        gifView.setId(gifViewId);
        gifView.setMovieResource(R.drawable.fm_icon_play);
        gifView.setBackgroundResource(R.drawable.fm_player_circle_white);
        RelativeLayout.LayoutParams iparams = new RelativeLayout.LayoutParams(110, 110);
        iparams.topMargin = size / 2 - 55;
        iparams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        gifView.setLayoutParams(iparams);
        relativeLayout.addView(gifView);
        // The GIF starts hidden; only a click or setPlayingState makes it visible.
        gifView.setVisibility(GONE);

        final ImageView picImg = new ImageView(context3);
        picImg.setId(imageViewId);
        picImg.setImageResource(R.drawable.fm_icon);
        picImg.setLayoutParams(iparams);
        relativeLayout.addView(picImg);
        // A null article returns the placeholder with its default cover and icon and no click
        // handling.
        if (mArticleItem == null) {
            return relativeLayout;
        }

        // The article id tag is what setPlayingState matches against the playing id.
        picImg.setTag(mArticleItem.getArticleId());
        if (mArticleItem.getPicList() != null && mArticleItem.getPicList().size() > 0) {
            imageView.setTag(mArticleItem.getPicList().get(0).getUrl());
            // The cover's id is set to the article id only in this branch, and the title below is
            // positioned BELOW that id.
            imageView.setId(mArticleItem.getArticleId());
            ImageLoader.getInstance().displayImage((String) imageView.getTag(),
                    imageView);
        }

        // A level 0 article read without level 3 gets a trial badge; the span covers only the "s"
        // of "s ", so the image replaces it and the space separates it from the title.
        if (mArticleItem.getProperty().getLevel() == 0 && !UserUtils.hasReadLevel(context3, 3)) {
            Drawable ssssssssss = getResources().getDrawable(
                    R.drawable.shiting_1);
            ssssssssss.setBounds(0, -4, 80, 40);
            ImageSpan imgSpan = new ImageSpan(ssssssssss);
            SpannableString spanString = new SpannableString(
                    "s ");
            spanString.setSpan(imgSpan, 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.append(spanString);
        }
        textView.append(mArticleItem.getTitle());
        View imageLayout = relativeLayout.getChildAt(0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, imageLayout.getId());
        textView.setLayoutParams(params);

        relativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A level above zero without read level 3 opens the section's protocol link.
                // Otherwise an article with audio is broadcast to the "cn.com.obrafen.audio"
                // receiver. When the host is MainActivity and nothing is playing yet, the icon is
                // swapped for the GIF at once; a missing audio list shows a toast.
                if (mArticleItem.getProperty().getLevel() > 0 && !UserUtils.hasReadLevel(context3, 3)) {
                    LinkRouter.openLink(context3, protocol, null, null);
                } else {
                    if (mArticleItem.getAudioList() != null && mArticleItem.getAudioList().size() > 0) {
                        Intent play = new Intent("cn.com.obrafen.audio");
                        play.putExtra("play_model", mArticleItem);
                        play.putExtra("from_where", "jingxuan");
                        context3.sendBroadcast(play);
                        if (context3 instanceof MainActivity) {
                            if (!((MainActivity) context3).audioPlaying) {
                                picImg.setVisibility(GONE);
                                gifView.setVisibility(VISIBLE);
                            }
                        }
                    } else {
                        SystemUtils.showToast(context3, "音频数据缺失");
                    }
                }
            }
        });
        return relativeLayout;
    }

    //课程
    private View createCourseItem(final ArticleItem mArticleItem, final String protocol) {
        // Inflates a course entry; the thumbnail list is preferred for the cover and the picture
        // list is used only when there are no thumbnails.
        View view = LayoutInflater.from(context3).inflate(R.layout.item_shang_kecheng, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.shang_kecheng_img);
        TextView titleText = (TextView) view.findViewById(R.id.shang_kecheng_title);

        imageView.setImageResource(R.drawable.new_img_holder_fang);
        imageView.setBackgroundColor(Color.parseColor("#f9f9f9"));
        if (mArticleItem == null) {
            return view;
        }
        if (mArticleItem.getThumbList() != null && mArticleItem.getThumbList().size() > 0) {
            imageView.setTag(mArticleItem.getThumbList().get(0).getUrl());
            imageView.setId(mArticleItem.getArticleId());
            ImageLoader.getInstance().displayImage((String) imageView.getTag(),
                    imageView);
        } else if (mArticleItem.getPicList() != null && mArticleItem.getPicList().size() > 0) {
            imageView.setTag(mArticleItem.getPicList().get(0).getUrl());
            imageView.setId(mArticleItem.getArticleId());
            ImageLoader.getInstance().displayImage((String) imageView.getTag(),
                    imageView);
        }
        // The condition reduces to (level non-zero and empty preview URL) or read level 7; for
        // example a level 0 course, or a paid course with a preview, read without level 7, gets
        // the badge before its title.
        if (mArticleItem.getProperty().getLevel() != 0 && (mArticleItem.getProperty().getLevel() == 0 || TextUtils.isEmpty(mArticleItem.getPreviewUrl())) || UserUtils.hasReadLevel(context3, 7)) {
            titleText.setText(mArticleItem.getTitle());
        } else {
            Drawable ssssssssss = context3.getResources().getDrawable(
                    R.drawable.shiting_1);
            ssssssssss.setBounds(0, -4, 80, 40);
            ImageSpan imgSpan = new ImageSpan(ssssssssss);
            SpannableString spanString = new SpannableString(
                    "  ssssssssss  ");
            spanString.setSpan(imgSpan, 0, 12,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleText.setText(spanString);
            titleText.append(mArticleItem.getTitle());
        }

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a paid course with no preview URL, read without level 7, is sent to the
                // protocol link; all others open the article screen.
                if (mArticleItem.getProperty().getLevel() > 0 && !UserUtils.hasReadLevel(context3, 7) && TextUtils.isEmpty(mArticleItem.getPreviewUrl())) {
                    LinkRouter.openLink(context3, protocol, null, null);
                } else {
                    Intent intent = new Intent(context3, CommonApplication.articleActivityClass);
                    intent.putExtra("is_need_share", false);
                    intent.putExtra("key_push_article_id", mArticleItem.getArticleId() + "");
                    intent.putExtra("key_push_article_level", mArticleItem.getProperty().getLevel());
                    context3.startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * 获取文章类型：0 无权限且无免费页；1 可读未缓存；2 可读已缓存；3 有免费页
     */
    private int getArticleType(ArticleItem articleItem) {
        if (articleItem.getProperty().getLevel() == 0) {
            return CacheFileUtils.isBookDownloaded(context3, articleItem.getPageUrlList().get(0).getUrl()) ? 2 : 1;
        } else {
            if (UserUtils.hasReadLevel(context3, 2)) {
                return CacheFileUtils.isBookDownloaded(context3, articleItem.getPageUrlList().get(0).getUrl()) ? 2 : 1;
            } else {
                if (articleItem.getFreePage() == 0) {
                    return 0;
                } else {
                    return 3;
                }
            }
        }
    }

    //PDF 卡片
    private View createCardItem(final ArticleItem mArticleItem, String protocol) {
        // Builds a PDF card: a background of size by size*4/3 and a rounded cover inset inside it.
        // For a 1080-pixel screen, size is 280, the background is 280 by 373 and the cover 272 by
        // 362, with integer division dropping the fractions.
        LinearLayout linearLayout = new LinearLayout(context3);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout relativeLayout = new RelativeLayout(context3);
        linearLayout.setPadding(40, 15, 40, 10);

        ImageView bgImg = new ImageView(context3);
        bgImg.setBackground(context3.getResources().getDrawable(R.drawable.zhuankan_bg));
        int size = SlateApplication.screenWidth / 3 - 80;
        bgImg.setLayoutParams(new RelativeLayout.LayoutParams(size, size * 4 / 3));
        relativeLayout.addView(bgImg);

        ImageView imageView = new RoundAngleImageView(context3, 12);

        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(size - 8, (size - 8) * 4 / 3);
        imageViewParams.setMargins(6, 0, 2, 8);
        imageView.setLayoutParams(imageViewParams);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundColor(Color.parseColor("#f9f9f9"));
        imageView.setImageResource(R.drawable.new_img_holder_chang);
        relativeLayout.addView(imageView);

        TextView textView = new TextView(context3);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setLines(2);
        textView.setPadding(4, 10, 4, 10);
        textView.setTextSize(14);
        textView.setTextColor(Color.BLACK);

        linearLayout.addView(relativeLayout);
        linearLayout.addView(textView);

        if (mArticleItem == null) {
            return linearLayout;
        }

        // Only bound cards get a click handler: type 0 opens the info screen for style 6, and
        // types 1, 2 and 3 all open the PDF screen.
        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = getArticleType(mArticleItem);
                switch (type)

                {
                    case 0:
                        openInfoActivity(6);
                        break;

                    case 1:
                        openPdf(mArticleItem);
                        break;

                    case 2:
                        openPdf(mArticleItem);
                        break;

                    case 3:
                        openPdf(mArticleItem);
                        break;
                }
            }
        });

        if (mArticleItem.getPicList() != null && mArticleItem.getPicList().size() > 0) {
            imageView.setTag(mArticleItem.getPicList().get(0).getUrl());
            ImageLoader.getInstance().displayImage((String) imageView.getTag(),
                    imageView);
        }

        textView.setText(mArticleItem.getTitle());
        return linearLayout;
    }

    //视频
    private View createRecordItem(final ArticleItem mArticleItem, final String protocol) {
        // Sizes the video to the screen width minus 60 at 16:9; for a 1080-pixel screen that is
        // 1020 by 573.
        View view = LayoutInflater.from(context3).inflate(R.layout.item_shang_jilu, null);
         view.setPadding(30, 20, 30, 20);
        FullVideoView videoImage = (FullVideoView) view.findViewById(R.id.shang_jilu_video);
        videoImage.setLayoutParams(new LinearLayout.LayoutParams(SlateApplication.screenWidth - 60, (SlateApplication.screenWidth - 60) * 9 / 16));
        TextView titleText = (TextView) view.findViewById(R.id.shang_jilu_title);
        titleText.setPadding(0, 20, 0, 0);
        TextView textView = (TextView) view.findViewById(R.id.shang_jilu_desc);
        textView.setPadding(0, 10, 0, 20);
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        if (mArticleItem == null) {
            return view;
        }


        // When the video view reports that playback did not start, the section's protocol link is
        // opened.
        videoImage.setData("from_special_zhuantipian", "0", null, true, mArticleItem, mArticleItem.getProperty().getLevel(), 0, new FullVideoView.OnVideoStartListener() {
            @Override
            public void onVideoStart(boolean startPlay) {
                if (!startPlay) {
                    LinkRouter.openLink(context3, protocol, null, null);
                }
            }
        });

        // The badge is shown when the user lacks read level 5 and the article is either level 0 or
        // has a preview URL; the title is appended after it either way.
        if ((mArticleItem.getProperty().getLevel() == 0 || mArticleItem.getProperty().getLevel() != 0 && !TextUtils.isEmpty(mArticleItem.getPreviewUrl())) && !UserUtils.hasReadLevel(context3, 5)) {
            Drawable ssssssssss = getResources().getDrawable(
                    R.drawable.shikan);
            ssssssssss.setBounds(0, -4, 80, 40);
            ImageSpan imgSpan = new ImageSpan(ssssssssss);
            SpannableString spanString = new SpannableString(
                    "  ssssssssss  ");
            spanString.setSpan(imgSpan, 0, 12,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleText.setText(spanString);
        }
        titleText.append(mArticleItem.getTitle());
        textView.setText(mArticleItem.getDesc());
        return view;
    }


    /**
     * 每一个item 的 click
     */
    private void onTagClicked(Object object) {
        // Ignores null and any object that is not an index item, and does nothing when the user
        // already holds the item's read level; otherwise it opens the info screen for the item's
        // show style.
        if (object == null) {
            return;
        }
        if (object instanceof ShangchengIndex.ShangchengIndexItem) {
            ShangchengIndex.ShangchengIndexItem item = (ShangchengIndex.ShangchengIndexItem) object;
            if (UserUtils.hasReadLevel(context3, item.getReadLevel())) {
                return;
            }
            openInfoActivity(item.getCmsShowStyle());
        }

    }

    /**
     * The loop does not stop at a match, so when several sections share a show style the last one
     * is the one passed; with no match only the type extra is sent.
     */
    private void openInfoActivity(int cmsShowStyle) {
        if (shangchengIndex == null) {
            return;
        }
        Intent intent = new Intent(context3, ShangchengInfoActivity.class);
        for (ShangchengIndex.ShangchengIndexItem item : shangchengIndex.getDatas()) {
            if (item.getCmsShowStyle() == cmsShowStyle) {
                intent.putExtra("ShangchengInfo_info", item);
            }
        }
        intent.putExtra("ShangchengInfo_type", cmsShowStyle);
        context3.startActivity(intent);

    }

    /**
     * Like openInfoActivity, the last section with the given style supplies the id; the image
     * argument is not read.
     */
    private void openListActivity(int cmsShowStyle, int image) {
        if (shangchengIndex == null) {
            return;
        }
        Intent intent = new Intent(context3, ShangchengListActivity.class);
        intent.putExtra("ShangchengList_type", cmsShowStyle);
        for (ShangchengIndex.ShangchengIndexItem item : shangchengIndex.getDatas()) {
            if (item.getCmsShowStyle() == cmsShowStyle) {
                intent.putExtra("ShangchengList_senid", item.getId());
            }
        }

        context3.startActivity(intent);

    }

    /**
     * Starts the PDF screen with the article, then logs the visit with source "choice_home".
     */
    private void openPdf(ArticleItem mArticleItem ) {
        Intent intent = new Intent(context3, PDFActivity.class);
        intent.putExtra("pdf_article_item", mArticleItem);
        context3.startActivity(intent);
        ActivityHelper.logPdfArticle(
                context3,
                "0",
                mArticleItem.getArticleId() + "", mArticleItem.getTitle(),
                "choice_home");
    }

    /**
     * Fetches the section index and resets all row state. Without read level 7, entries whose name
     * contains "英文" are removed from the index's own list, so openInfoActivity and
     * openListActivity won't find them either. Rows are cleared before the adapter is notified so
     * that convert rebuilds rowLayouts from empty, and message 0 starts the article fetch.
     */
    private void loadIndex() {

        dataManager.fetchCategories(new DataCallback() {
            @Override
            public void setData(Entry result) {
                if (result == null || (!(result instanceof ShangchengIndex))) {
                    return;
                }
                shangchengIndex = (ShangchengIndex) result;
                indexItems.clear();
                clearRows();
                // 没有等级 7 时去掉名称含“英文”的条目
                if (!UserUtils.getReadLevels(context3).contains("7")) {
                    for (Iterator<ShangchengIndex.ShangchengIndexItem> it = shangchengIndex.getDatas().iterator(); it.hasNext(); ) {
                        ShangchengIndex.ShangchengIndexItem list = it.next();
                        if (list.getName().contains("英文")) {
                            it.remove();
                        }
                    }
                }
                indexItems.addAll(shangchengIndex.getDatas());
                handler.sendEmptyMessage(0);
                listAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Reads ads from the cache only. The header list is replaced only when its key is present, but
     * message 3 is sent either way, so the pager then shows whatever the list holds; the
     * under-header ad is re-bound only when its key is present.
     */
    private void loadAdvs() {
        dataManager.fetchAdvList(DataFetchMode.FetchMode.USE_CACHE_ONLY, new DataCallback() {
            @Override
            public void setData(Entry result) {
                if (result == null || !(result instanceof AdvList))
                    return;

                Map<Integer, List<AdvList.AdvItem>> advMap = ((AdvList) result).getAdvMap();
                if (ListUtils.containsKey(advMap, AdvList.SHANG_HEAD)) {
                    advHeadList.clear();
                    advHeadList.addAll(advMap.get(AdvList.SHANG_HEAD));
                }
                handler.sendEmptyMessage(3);
                if (ListUtils.containsKey(advMap, AdvList.SHANG_UNDERHEAD)) {
                    advUnderHeadList.clear();
                    advUnderHeadList.addAll(advMap.get(AdvList.SHANG_UNDERHEAD));
                    handler.sendEmptyMessage(4);
                }
            }
        });
    }

    /**
     * fill 容器
     */
    private void fillRows() {

        for (int i = 0; i < rowLayouts.size(); i++) {
            rowLayouts.get(i).removeAllViews();
            switch ((Integer) rowLayouts.get(i).getTag()) {
                case 10:
                    rowLayouts.get(i).setOrientation(LinearLayout.VERTICAL);
                    for (int j = 0; j < 3; j++) {
                        if (tagArticleList.getArticleList().get(i).getSubArticleList().size() > j) {
                            rowLayouts.get(i).addView(createCourseItem(tagArticleList.getArticleList().get(i).getSubArticleList().get(j), indexItems.get(i).getProtocolList()));
                        }
                    }
                    break;

                case 8:
                    rowLayouts.get(i).setOrientation(LinearLayout.VERTICAL);
                    for (int j = 0; j < 3; j++) {
                        if (tagArticleList.getArticleList().get(i).getSubArticleList().size() > j) {
                            rowLayouts.get(i).addView(createTextItem(tagArticleList.getArticleList().get(i).getSubArticleList().get(j), indexItems.get(i).getId().contains("caifu"), indexItems.get(i).getProtocolList()));
                        }
                    }
                    break;

                case 9:
                    rowLayouts.get(i).setOrientation(LinearLayout.HORIZONTAL);

                    if (ListUtils.isNotEmpty(tagArticleList.getArticleList().get(i).getSubArticleList()) &&
                            ListUtils.isNotEmpty(tagArticleList.getArticleList().get(i).getSubArticleList().get(0).getPicList())  ) {
                        rowLayouts.get(i).addView(createRecordItem(tagArticleList.getArticleList().get(i).getSubArticleList().get(0), indexItems.get(i).getProtocolList()));
                    }
                    break;

                case 6:
                    rowLayouts.get(i).setOrientation(LinearLayout.HORIZONTAL);

                    for (int j = 0; j < 3; j++) {
                        if (tagArticleList.getArticleList().get(i).getSubArticleList().size() > j) {
                            rowLayouts.get(i).addView(createCardItem(tagArticleList.getArticleList().get(i).getSubArticleList().get(j), indexItems.get(i).getProtocolList()), itemLayoutParams);
                        }
                    }
                    break;

                case 7:
                    rowLayouts.get(i).setOrientation(LinearLayout.HORIZONTAL);

                    for (int j = 0; j < 3; j++) {
                        if (tagArticleList.getArticleList().get(i).getSubArticleList().size() > j) {
                            rowLayouts.get(i).addView(createAudioItem(tagArticleList.getArticleList().get(i).getSubArticleList().get(j), indexItems.get(i).getProtocolList()), itemLayoutParams);
                        }
                    }
                    break;
            }
        }
    }


    /**
     * Nested scrolling is off so this list scrolls with its parent layout instead of on its own.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context3);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        listAdapter = new BaseRecyclerAdapter<ShangchengIndex.ShangchengIndexItem>(context3, R.layout.shang_rv_item, indexItems) {
            @Override
            public void convert(final CommonViewHolder holder, final ShangchengIndex.ShangchengIndexItem itemtmp, int responsePosition) {
                holder.setTag2(R.id.product_order, itemtmp);
                holder.setTag2(R.id.product_layout, itemtmp.getCmsShowStyle());
                //是否显示已购标示
                holder.setVisibility2(R.id.product_order, UserUtils.hasReadLevel(context3, itemtmp.getReadLevel()));
                holder.setVisibility2(R.id.product_price, false);
                holder.setImageResource2(R.id.product_order, R.drawable.yigou);
                holder.setText2(R.id.product_price, itemtmp.getShowPrice());
                holder.setText2(R.id.product_name, itemtmp.getName());
                ImageLoader.getInstance().displayImage(itemtmp.getIcon(), (ImageView) holder.getView(R.id.product_icon));
                rowLayouts.add((LinearLayout) holder.getView(R.id.product_layout));

                if (responsePosition == indexItems.size() - 1) {
                    addStyleViews();
                }

                holder.setIsRecyclable(false);
                holder.setOnClickListener2(R.id.product_more, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The "more" button opens the section's protocol link directly.
                        LinkRouter.openLink(context3, itemtmp.getProtocolList(), null, null);
                    }
                });
            }
        };
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(context3, DividerItemDecoration.VERTICAL);
        mDividerItemDecoration.setDrawable(
                ContextCompat.getDrawable(context3, R.drawable.shape_gray_bgb));
        recyclerView.addItemDecoration(mDividerItemDecoration);
        recyclerView.setAdapter(listAdapter);
    }


    /**
     * Inflates the tab layout and wires its parts. The header pager is full screen width and half
     * as tall; for a 1080-pixel screen that is 1080 by 540. The pager shares advHeadList with its
     * adapter, and the under-header ad's clicks go to this view's onClick.
     */
    private void initViews3() {
        final View view = LayoutInflater.from(context3).inflate(
                R.layout.main_shangcheng_view_bak, null);

        addView(view);

        titleLayout = (RelativeLayout) view.findViewById(R.id.special_title_rl);

        //广告部分
        adViewPager = (ViewPager) view.findViewById(R.id.shang_ad1);
        adPagerAdapter = new AdvPagerAdapter(context3, advHeadList);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SlateApplication.screenWidth, SlateApplication.screenWidth / 2);
        adViewPager.setLayoutParams(params);

        adViewPager.setAdapter(adPagerAdapter);

        adLayout = (RelativeLayout) view.findViewById(R.id.shang_ad2);
        adImage = (ImageView) view.findViewById(R.id.shang_ad2_img);
        adTime = (TextView) view.findViewById(R.id.shang_ad2_time);
        adTitle = (TextView) view.findViewById(R.id.shang_ad2_title);

        recyclerView = (RecyclerView) view.findViewById(R.id.shang_rv);
        //商品部分
        initRecyclerView();
        //点击广告
        adLayout.setOnClickListener(this);
        itemLayoutParams = new RelativeLayout.LayoutParams(SlateApplication.screenWidth / 3, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }


    /**
     * 根据 tag id 异步 请求数据
     *
     * @param indexItemslist
     */
    private void loadTagArticles(final List<ShangchengIndex.ShangchengIndexItem> indexItemslist) {
        List<Integer> resultList = new ArrayList<Integer>();
        String contIds = "";

        for (ShangchengIndex.ShangchengIndexItem item : indexItemslist) {
            contIds += item.getCmsTagId() + ",";
            resultList.add(item.getCmsShowStyle());
        }
        contIds = contIds.substring(0, contIds.length() - 1);
        dataManager.fetchByTag(contIds, new DataCallback() {
            @Override
            public void setData(Entry result) {
                if (result instanceof TagArticleList) {
                    tagArticleList = (TagArticleList) result;
                    if (ListUtils.isNotEmpty(tagArticleList.getArticleList())) {
                        handler.sendEmptyMessage(1);
                    }
                }
            }

        });
    }

    /**
     * Ads are reloaded on every call. The index is skipped only when rows already exist and the
     * app's update time equals the stored one; a first call, or a changed time, always reloads it.
     */
    public void refresh() {
        loadAdvs();
        if (ListUtils.isNotEmpty(rowLayouts)) {
            if (TextUtils.equals(AppValue.appInfo.getUpdatetime(), AdStat.getStoredUpdateTime(context3))) { // 请求过且数据没有变化
                return;
            }
        }
        loadIndex();
    }

    /**
     * Reloads the index without the update-time check and without reloading ads.
     */
    @Override
    public void onRetry() {
        loadIndex();
    }

    /**
     * Handles only the under-header ad; before handler case 4 has stored a link in the title's
     * tag, a tap does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shang_ad2:
                if (adTitle.getTag() != null && adTitle.getTag() instanceof String) {
                    LinkRouter.openLink(context3, (String) adTitle.getTag(), new Entry[]{new ArticleItem()},
                            null);
                }
                break;
        }
    }

    /**
     * Only rows tagged with style 7, the audio rows, are searched for the item whose id matches
     * fmid.
     */
    public void setFmGif(boolean isPlaying, String fmid) {
        for (LinearLayout linearLayout : rowLayouts) {
            if ((Integer) linearLayout.getTag() == 7) {
                setPlayingState(linearLayout, isPlaying, fmid);
            }
        }
    }

}
