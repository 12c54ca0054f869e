/*
 * Builds the bookshelf screen: a vertical list of tag rows, each showing up to three book covers,
 * with an optional ad carousel row and a step-by-step guide overlay. checkUpdate or onRetry resets
 * the load flags and calls loadData. loadData fetches the user's library, or makes a placeholder
 * row when logged out or on error, and puts it at the front of tagList; it appends the back-end
 * config rows after it. Each result sets its flag and sends message 0 to handler, which inserts
 * the ad row once both flags are set, then refreshes the adapter. Tapping a library book downloads
 * or unpacks its epub into the cache and opens the reader; other books open through LinkRouter.
 * The same handler runs the carousel's auto-scroll task.
 */
package cn.com.obrafen.businessweek.tab.share.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.breakpoint.ZipUtil;
import cn.com.obrafen.businessweek.BookListActivity;
import cn.com.obrafen.businessweek.MainActivity;
import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.epub.EpubActivity;
import cn.com.obrafen.businessweek.jingxuan.task.DownloadTask;
import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.model.AdvList;
import cn.com.obrafen.model.AppValue;
import cn.com.obrafen.model.BookEntry;
import cn.com.obrafen.model.BookEntry.BookRealEntry;
import cn.com.obrafen.util.CacheFileUtils;
import cn.com.obrafen.util.AdStat;
import cn.com.drararel.util.HashUtil;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.widget.BaseView;
import cn.com.obrafen.widget.RoundAngleImageView;
import cn.com.obrafen.widget.newrefresh.PullToRefreshLayout;
import cn.com.obrafen.widget.newrefresh.PullableRecyclerview;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.drararel.util.LogUtils;
import cn.com.ralrinix.adapter.CommonAdapter;
import cn.com.ralrinix.adapter2.CommonViewHolder;
import cn.com.drararel.util.DeviceInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 书架主页面
 */
public class BookStoreView extends BaseView {
    /**
     * Kept as given to the constructor; showFloatAdv and showGuide cast it to MainActivity to
     * reach floatLayout, so those two need it to be a MainActivity.
     */
    private Context context;
    /**
     * Singleton requester for this context; loadData sends both the library fetch and the config
     * fetch through it.
     */
    private DataRequester controller;
    private PullableRecyclerview recyclerView;
    /**
     * Binds tagList; getItemViewType gives the ad placeholder at position 1 its own type, and
     * every other row goes through convert.
     */
    private CommonAdapter<BookRealEntry.ArticleTag> adapter;
    /**
     * Rows backing the adapter. The library rows always sit at the front, the config rows follow,
     * and the ad placeholder is inserted at index 1. loadData clears it before every load.
     */
    private List<BookRealEntry.ArticleTag> tagList = new ArrayList<BookRealEntry.ArticleTag>();
    /**
     * Every book_layout that convert binds is appended here, rebinds included. It is cleared when
     * new rows arrive. checkUpdate treats a non-empty list as a screen that is already filled.
     */
    private List<LinearLayout> bookLayouts = new ArrayList<>();
    /**
     * Read at each loadData; null means logged out, and then createBookView's click sends every
     * book, even in row 0, through LinkRouter.
     */
    private UserInfo user;
    private boolean advAdded;//是否加入广告
    /**
     * Set only by checkUpdate from the app-wide ad map; the pager adapter, the dot listener and
     * startAutoScroll all read it by index modulo its size.
     */
    private List<AdvList.AdvItem> advItems;//广告

    private ArrayList<BookRealEntry.KindBean> kindList = new ArrayList<BookRealEntry.KindBean>();//存epub库首页后台配置数据
    private boolean libraryLoaded = false;//epub标记我的图书馆数据是否已获取
    private boolean configLoaded = false;//epub标记后台配置数据是否已获取
    /**
     * Non-null means the carousel for the current advItems is already built; checkUpdate sets it
     * back to null when it reads a new ad list.
     */
    private PagerAdapter pagerAdapter;
    /**
     * Serves two jobs: message 0 from each fetch, and the delayed auto-scroll runnable. Example:
     * the library brings [L1, L2], the config brings [C1, C2], and ads exist. tagList becomes [L1,
     * L2, C1, C2], and once both flags are true it becomes [L1, AD, L2, C1, C2].
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //两份数据都已获取
                    if (libraryLoaded && configLoaded) {
                        //广告 没添加
                        if (ListUtils.isNotEmpty(advItems) && !advAdded) {
                            BookRealEntry.ArticleTag bean = new BookRealEntry.ArticleTag();
                            bean.setTagname("EPUB_CHANGING_ADV");
                            bean.setPhoneColumnProperty(new BookRealEntry.PhoneColumnProperty());
                            // Index 1 is fixed, which matches getItemViewType and the row shift in
                            // showGuide. advAdded keeps the placeholder from being inserted twice
                            // in one load.
                            tagList.add(1, bean);
                            LogUtils.log("ceshi", "add adv:size" + tagList.size() + "=" + tagList.toString());
                            advAdded = true;
                            // refreshFinish is reached only on the path that inserts the ad row.
                            refreshLayout.refreshFinish(0);
                        }
                    }
                    // Runs for every message 0, so whichever fetch arrives first is shown before
                    // the other one completes.
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    private ViewPager viewPager;
    private Runnable autoScrollTask;
    private boolean autoScrolling;
    private PullToRefreshLayout refreshLayout;

    /**
     * Only inflates the layout and wires the adapter; no data is fetched until checkUpdate or
     * onRetry is called.
     */
    public BookStoreView(Context context) {
        super(context);
        this.context = context;
        controller = DataRequester.getInstance(this.context);
        initView();
        initViews();
    }

    /**
     * Emptied whenever new rows arrive, so bookLayouts holds only layouts bound after that point.
     */
    private void clearBookLayouts() {
        bookLayouts.clear();
    }

    /**
     * The caller shows the loading view first. A progress value of 100 counts as completion and
     * hands the file to prepareEpub to unpack and open; every other progress value is ignored.
     */
    private void downloadEpub(final String url, final int articleId, final String title) {
        new DownloadTask(context, new DownloadTask.DownloadListener() {
            @Override
            public void onProgress(int progress) {
                switch (progress) {
                    case 100:
                        Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
                        prepareEpub(url, articleId, title);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure() {
                // A failed download opens nothing.
                hideLoadingView();
                Toast.makeText(context, "下载失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }
        }).execute(url);

    }

    /**
     * Builds one cover cell for book index (0 to 2) of row position. The cell holds a framed
     * background, a rounded cover image, an optional badge and a click route.
     */
    private View createBookView(final BookRealEntry.Book article, int index, final int position) {
        //item间距
        int itemWidth = (SlateApplication.screenWidth - DeviceInfo.dpToPx(context, 353f)) / 2;
        RelativeLayout relativeLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The first cover gets no left margin, so the three cells span the width with a gap only
        // between neighbours.
        params.setMargins(index == 0 ? 0 : itemWidth, 0, 0, DeviceInfo.dpToPx(context, 5));
        relativeLayout.setLayoutParams(params);
        ImageView cover = new ImageView(context);
        cover.setBackground(context.getResources().getDrawable(R.drawable.book_bg));
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(DeviceInfo.dpToPx(context, 111f), DeviceInfo.dpToPx(context, 157f));
        cover.setLayoutParams(params3);
        relativeLayout.addView(cover);
        RoundAngleImageView girth = new RoundAngleImageView(context, DeviceInfo.dpToPx(context, 5));
        //图片资源显示
        girth.setImageResource(R.drawable.new_img_holder_chang);
        // The id only has to be unique inside this one cell, where the badge's ALIGN_RIGHT and
        // ALIGN_TOP rules look it up; ids may repeat across cells.
        int id = 1000 + position + index;
        girth.setId(id);
        girth.setBackgroundColor(Color.parseColor("#f9f9f9"));
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(DeviceInfo.dpToPx(context, 103), DeviceInfo.dpToPx(context, 149));
        params2.setMargins(DeviceInfo.dpToPx(context, 3), DeviceInfo.dpToPx(context, 2), DeviceInfo.dpToPx(context, 7), DeviceInfo.dpToPx(context, 2));
        girth.setLayoutParams(params2);
        relativeLayout.addView(girth);
        // A book with isgiving equal to 1 gets the badge pinned to the top-right corner of its
        // cover.
        if (article.getIsgiving() == 1) {
            ImageView given = new ImageView(context);
            given.setImageResource(R.drawable.given);
            RelativeLayout.LayoutParams givenParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            givenParams.addRule(RelativeLayout.ALIGN_RIGHT, id);
            givenParams.addRule(RelativeLayout.ALIGN_TOP, id);
            givenParams.setMargins(0, 0, -given.getMeasuredWidth(), 0);
            given.setLayoutParams(givenParams);
            relativeLayout.addView(given);
        }
        //长图加载
        if (article.getPicture() != null && article.getPicture().size() > 0) {
            // Only the first picture is used; with no pictures the placeholder drawable stays.
            girth.setTag(article.getPicture().get(0).getUrl());
            ImageLoader.getInstance().displayImage((String) girth.getTag(), girth);
        }
        //跳转
        relativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row 0 is the library only when a user is logged in; its books open in the
                // reader, and every other row opens its product link.
                if (user != null && position == 0) {
                    if (ListUtils.isNotEmpty(article.getLinks())) {
                        String url = article.getLinks().get(0).getUrl();
                        // A book already in the cache skips the download and goes straight to
                        // prepareEpub. With an empty link list the tap does nothing.
                        if (CacheFileUtils.isBookDownloaded(context, url)) {
                            showLoading(true);
                            prepareEpub(url, article.getArticleid(), article.getTitle());
                        } else {
                            showLoading(true);
                            downloadEpub(url, article.getArticleid(), article.getTitle());
                        }
                    }
                } else {
                    // The row title, or the default web title when it is empty, becomes the title
                    // of the opened link. The row is looked up in tagList at tap time using the
                    // position captured at bind time.
                    String tagName = tagList.get(position).getPhoneColumnProperty().getName();
                    LinkRouter.openLink(context, article.getProductLink(),true, TextUtils.isEmpty(tagName)?getResources().getString(R.string.default_web_title):tagName);
                }
            }
        });
        return relativeLayout;
    }

    /**
     * Clears the loading view and starts EpubActivity with the cached file path, the id as a
     * string, and the title.
     */
    private void openEpub(String book, int id, String name) {
        hideLoadingView();
        //跳转epub
        Intent intent = new Intent(context, EpubActivity.class);
        intent.putExtra("epub_path", book);
        intent.putExtra("epub_id", id + "");
        intent.putExtra("epub_name", name);
        context.startActivity(intent);
    }

    /**
     * Builds the looping ad carousel and its page dots inside the FrameLayout that holds
     * mViewPager.
     */
    private void initAdvPager(ViewPager mViewPager) {
        // The pager is built once for each ad list that checkUpdate reads; later binds of the ad
        // row reuse the existing adapter, dots and listener.
        if (pagerAdapter != null)
            return;
        pagerAdapter = new PagerAdapter() {

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView photoView = new ImageView(context);
                ImageLoader.getInstance().displayImage(advItems.get(position % advItems.size()).getSourceList().get(0).getUrl(), photoView);
                container.addView(photoView);
                photoView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LinkRouter.openLink(context, advItems.get(position % advItems.size()).getSourceList().get(0).getLink(), null, null);
                    }
                });
                return photoView;
            }

            @Override
            public int getCount() {
                // A single ad gets exactly one page and no looping. With n ads there are n * 10000
                // pages, and each page maps to an ad by position % n.
                return advItems.size() == 1 ? advItems.size() : advItems.size() * 10000;
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

        };

        // The ad row layout must nest the pager directly in a FrameLayout, because the cast would
        // fail otherwise.
        final FrameLayout pagerParent = (FrameLayout) mViewPager.getParent();
        // The dots and listener of an earlier build of this pager go.
        mViewPager.clearOnPageChangeListeners();
        // Id 1000 is the first dot of an earlier build; removing its parent removes that whole dot
        // row.
        View oldDot = pagerParent.findViewById(1000);
        if (oldDot != null)
            pagerParent.removeView((View) oldDot.getParent());
        // Returns at once for a single ad or when scrolling is already running, so calling it here
        // before the adapter is set is harmless.
        startAutoScroll();
        mViewPager.setAdapter(pagerAdapter);
        // Starting in the middle allows swiping both ways. Example: 3 ads gives 30000 pages, and
        // the start page is 15000, with 15000 % 3 = 0, which is the first ad.
        mViewPager.setCurrentItem(advItems.size() == 1 ? 0 : advItems.size() * 5000);
        LinearLayout lin = new LinearLayout(context);
        //加载小圆点
        for (int i = 0; i < advItems.size(); i++) {
            ImageView dot = new ImageView(context);
            dot.setId(1000 + i);
            if (i == 0) {
                dot.setBackgroundResource(R.drawable.dot);
            } else {
                dot.setBackgroundResource(R.drawable.dot_active);
            }
            LinearLayout.LayoutParams linLayoutParams = new LinearLayout.LayoutParams(DeviceInfo.dpToPx(context, 9), DeviceInfo.dpToPx(context, 9));
            if (i != 0) {
                linLayoutParams.leftMargin = DeviceInfo.dpToPx(context, 11);
            }
            lin.addView(dot, linLayoutParams);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        params.bottomMargin = DeviceInfo.dpToPx(context, 10);
        // The dot row is centred at the bottom of the carousel, 10 dp up from its edge.
        pagerParent.addView(lin, params);
        //添加监听
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Maps the endless page index back to an ad. Example: with 3 ads, page 15004 gives
                // 4 % 3 = 1, which lights dot 1001.
                int num = arg0 % advItems.size();
                for (int i = 0; i < advItems.size(); i++) {
                    if (i == num) {
                        ((ImageView) pagerParent.findViewById(1000 + i)).setBackgroundResource(R.drawable.dot);
                    } else {
                        ((ImageView) pagerParent.findViewById(1000 + i)).setBackgroundResource(R.drawable.dot_active);
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Clears tagList and then runs two independent fetches whose results can arrive in either
     * order. Library rows are always inserted at index 0 and config rows are appended. A null
     * result, a result that is not a BookEntry, or an empty list leaves that fetch's flag false,
     * so the ad row is not inserted in that load.
     */
    private void loadData() {
        tagList.clear();
        user = UserUtils.getLoginUser(context);
        if (user != null) {
            controller.fetchBook(context, "", "", user.getUid(), user.getToken(), new DataCallback() {
                @Override
                public void setData(Entry result) {
                    if (result != null) {
                        if (result instanceof BookEntry) {
                            BookEntry entry = (BookEntry) result;
                            // An error number of 0 marks success. A successful response with no
                            // tags changes nothing.
                            if (entry.getBookRealEntry() != null && entry.getBookRealEntry().getError() != null
                                    && entry.getBookRealEntry().getError().getNo() == 0) {
                                //获取书架列表
                                if (ListUtils.isNotEmpty(entry.getBookRealEntry().getArticletag())) {
                                    clearBookLayouts();
                                    // Inserting at index 0 keeps the library ahead of any config
                                    // rows that arrived first.
                                    tagList.addAll(0, entry.getBookRealEntry().getArticletag());
                                    libraryLoaded = true;
                                    LogUtils.log("ceshi", "图书馆:size" + tagList.size() + "=" + tagList.toString());
                                    handler.sendEmptyMessage(0);
                                }
                            } else {
                                // A nonzero or missing error number shows a placeholder library
                                // row. Its tag name contains "图书馆", which makes convert show the
                                // no-library view.
                                clearBookLayouts();
                                //我的图书馆无数据展示无图书馆提示
                                List<BookRealEntry.ArticleTag> tags = new ArrayList<BookRealEntry.ArticleTag>();
                                // The placeholder has no articles, so convert shows the no-library
                                // view and hides the more button.
                                BookRealEntry.ArticleTag bean = new BookRealEntry.ArticleTag();
                                bean.setAppid(1);
                                BookRealEntry.PhoneColumnProperty phoneColumnPropertyBean = new BookRealEntry.PhoneColumnProperty();
                                phoneColumnPropertyBean.setName("我的图书馆");
                                bean.setPhoneColumnProperty(phoneColumnPropertyBean);
                                bean.setTagname("我的图书馆");
                                tags.add(bean);
                                tagList.addAll(0, tags);
                                libraryLoaded = true;
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                }
            });
        } else {
            // Logged out: the placeholder is built right away, without a request, and counts as a
            // loaded library.
            clearBookLayouts();
            //我的图书馆无数据展示无图书馆提示
            List<BookRealEntry.ArticleTag> tags = new ArrayList<BookRealEntry.ArticleTag>();
            BookRealEntry.ArticleTag bean = new BookRealEntry.ArticleTag();
            bean.setAppid(1);
            BookRealEntry.PhoneColumnProperty phoneColumnPropertyBean = new BookRealEntry.PhoneColumnProperty();
            phoneColumnPropertyBean.setName("我的图书馆");
            bean.setPhoneColumnProperty(phoneColumnPropertyBean);
            bean.setTagname("我的图书馆");
            tags.add(bean);
            tagList.addAll(0, tags);
            libraryLoaded = true;
            handler.sendEmptyMessage(0);
        }
        //获取后台配置信息
        controller.fetchBookTags("epubindex", "", "", context, new DataCallback() {
            @Override
            public void setData(Entry result) {
                if (result != null) {
                    if (result instanceof BookEntry) {
                        //获取列表
                        BookEntry entry = (BookEntry) result;
                        if (entry.getBookRealEntry() != null && ListUtils.isNotEmpty(entry.getBookRealEntry().getArticletag())) {
                            clearBookLayouts();
                            tagList.addAll(entry.getBookRealEntry().getArticletag());
                            configLoaded = true;
                            LogUtils.log("ceshi", "list:size" + tagList.size() + "=" + tagList.toString());
                            kindList.clear();
                            for (BookRealEntry.ArticleTag t : entry.getBookRealEntry().getArticletag()) {
                                // Each config tag must carry a phone column property, because its
                                // name is read here without a null check.
                                kindList.add(new BookRealEntry.KindBean(
                                        t.getTagname(),
                                        t.getPhoneColumnProperty().getName()));
                            }
                            handler.sendEmptyMessage(0);
                            // The first guide step runs only while the stored flag for step 1 is
                            // empty; showGuide stores it.
                            if (!TextUtils.isEmpty(UserUtils.getStringPref(context, "guide_epub2_1"))) {

                            } else {
                                // The 100 ms delay runs after the message 0 already queued. If the
                                // target row still has no view holder, showGuide's catch skips the
                                // guide.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showGuide(1);
                                    }
                                }, 100);
                            }
                        }
                    }
                }
            }
        });
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.main_bookstore_view, null);
        addView(view);
        recyclerView = (PullableRecyclerview) view.findViewById(R.id.bookstore_rv);
        //设置该页面的上下拉刷新不起作用
        recyclerView.setCanRefreshLoad(false, false);
        // A pull on this layout reloads both sources through onRetry.
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pull_to_refresh_layout);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                onRetry();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        adapter = new CommonAdapter<BookRealEntry.ArticleTag>(context, R.layout.book_layout_item, tagList) {
            @Override
            public void convert(CommonViewHolder holder, final BookRealEntry.ArticleTag tag, final int position) {
                // Holders are recycled, so every bind rebuilds the row from the tag instead of
                // reusing old children.
                holder.setText2(R.id.book_tagname, tag.getPhoneColumnProperty().getName());
                //图书资源
                final LinearLayout layout = (LinearLayout) holder.getView(R.id.book_layout);
                // Without clearing, a recycled holder would keep the covers from its earlier row
                // and add more.
                layout.removeAllViews();
                if (ListUtils.isNotEmpty(tag.getArticle())) {
                    // At most three covers per row; rows with fewer books show only what they
                    // have.
                    for (int i = 0; i < 3; i++) {
                        if (tag.getArticle().size() > i) {
                            layout.addView(createBookView(tag.getArticle().get(i), i, position));
                            LogUtils.log("rv滑动", tag.getPhoneColumnProperty().getName() + "；position = " + position);
                        }
                    }
                    // The more button shows only for rows that have books.
                    holder.setVisibility2(R.id.book_more, true);
                } else {
                    // Any row without books whose tag name contains the library word gets the
                    // no-library view; this includes the placeholder built in loadData.
                    if (tag.getTagname().contains("图书馆")) {
                        View view = LayoutInflater.from(context).inflate(R.layout.noepub_view, null);
                        layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        holder.setVisibility2(R.id.book_more, false);
                    } else {
                        holder.setVisibility2(R.id.book_more, false);
                    }
                }
                //加载view，后面指引使用
                bookLayouts.add(layout);
                //设置导航标记
                holder.setOnClickListener2(R.id.book_more, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list screen receives the tag name, the display title and the row
                        // position.
                        Intent intent = new Intent(context, BookListActivity.class);
                        intent.putExtra("booklist_tagname", tag.getTagname());
                        intent.putExtra("booklist_name", tag.getPhoneColumnProperty().getName());
                        intent.putExtra("position", position);
                        context.startActivity(intent);
                    }
                });
            }

            @Override
            protected void convertAdvItem(CommonViewHolder holder, int posi) {

                // Stored in a field because the scroll listener and the auto-scroll task both read
                // it. initAdvPager returns early when the pager is already built.
                viewPager = (ViewPager) holder.getView(R.id.viewpager);
                //图片切换
                initAdvPager(viewPager);

            }

            @Override
            public int getItemViewType(int position) {
                // Type 1 only for the ad placeholder at index 1 after it is inserted; every other
                // row is type 2.
                if (advAdded && position == 1)
                    return 1;
                return 2;
            }

            @Override
            protected int getAdvLayoutId() {
                return R.layout.layout_adv_viewpager;
            }
        };
        //添加上下滑监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //轮播图滑到屏幕顶端时停止轮播
                if (viewPager != null) {
                    int[] location = new int[2];
                    viewPager.getLocationOnScreen(location);
                    // Exact equality: auto-scroll pauses only when the pager's top is at screen y
                    // 0 and resumes at any other position. startAutoScroll ignores calls while it
                    // is running, so resuming on every scroll event posts only one task.
                    if (location[1] == 0) {
                        //停止轮播
                        stopAutoScroll();
                    } else {
                        //重开轮播
                        startAutoScroll();
                    }
                }

                super.onScrolled(recyclerView, dx, dy);
            }

        });
        //设置分割线
        DividerItemDecoration c = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
        // The divider uses the gray shape drawable between rows.
        c.setDrawable(ContextCompat.getDrawable(context, R.drawable.shape_gray_bgb));
        recyclerView.addItemDecoration(c);
        recyclerView.setAdapter(adapter);

    }

    //获取文件直接使用的路径资料
    private void prepareEpub(String url, int id, String name) {
        String fileName = url.replaceFirst("slate://epub/", "");
        String fileParentName = CacheFileUtils.getEpubName(fileName);
        String filePath = context.getCacheDir().getAbsolutePath() + File.separator + fileParentName + "_";
        String book = context.getCacheDir().getPath() + File.separator + fileParentName + ".epub";
        // An existing non-empty epub skips both zip steps. An empty file counts as absent and is
        // rebuilt.
        if (new File(book).exists() && new File(book).length() > 0) {
            openEpub(book, id, name);
        } else {
            try {
                ZipUtil.unzip(CacheFileUtils.getBookPath(url),
                        filePath, HashUtil.hash(fileParentName));
            } catch (ZipException e) {
                e.printStackTrace();
                // A damaged file or a wrong password: the reader is not opened.
                CacheFileUtils.deleteRecursively(new File(filePath));
                Toast.makeText(context, "图书打开失败", Toast.LENGTH_SHORT).show();
                hideLoadingView();
                return;
            }
            try {
                ZipUtil.zip(filePath, book, null);
            } catch (ZipException e) {
                // The partial epub is deleted too, so the existence check above cannot open a
                // broken file next time.
                CacheFileUtils.deleteRecursively(new File(book));
                CacheFileUtils.deleteRecursively(new File(filePath));
                Toast.makeText(context, "请检查网络，并重试", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                hideLoadingView();
                return;
            }

            CacheFileUtils.deleteRecursively(new File(filePath));
            openEpub(book, id, name);
        }
    }

    // 开启轮播
    private void startAutoScroll() {
        if (!autoScrolling) {
            // A single ad has only one page, so there is nothing to rotate.
            if (advItems.size() == 1)
                return;
            // The task is created once and reused, so removeCallbacks in stopAutoScroll can find
            // it.
            if (autoScrollTask == null) {
                autoScrollTask = new Runnable() {
                    @Override
                    public void run() {
                        // The task reposts itself after each move; stopping therefore only needs
                        // to remove the pending post.
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                        if (handler != null)
                            handler.postDelayed(this, 3 * 1000);
                    }
                };
            }
            handler.postDelayed(autoScrollTask, 3 * 1000);
            // This flag is what keeps repeated calls from queuing a second chain of posts.
            autoScrolling = true;
        }
    }

    // 停止轮播
    private void stopAutoScroll() {
        // Removes the pending post and clears the flag so a later start can post again.
        if (autoScrollTask != null && autoScrolling) {
            handler.removeCallbacks(autoScrollTask);
            autoScrolling = false;
        }
    }

    /**
     * Shows the floating ad at most once per 24 hours, counted from the time of the last showing.
     */
    public void showFloatAdv() {
        String str = UserUtils.getStringPref(context, "float_adv_last_show_time");
        if (!TextUtils.isEmpty(str)) {
            long time = System.currentTimeMillis();
            // Stored value is a millisecond timestamp. Example: shown 23 h ago gives 82,800,000
            // ms, which is at most 86,400,000, so the method returns; an empty pref shows the ad
            // at once.
            long isOneDay = time - Long.parseLong(str);
            //单位换算,1天内不再显示广告
            if (isOneDay <= 24 * 60 * 60 * 1000)
                return;

        }
        //校验广告数据
        if (CommonApplication.advList != null && ListUtils.isNotEmpty(CommonApplication.advList.getAdvMap().get(AdvList.EPUB_FLOATING_ADV))) {
            ((MainActivity) context).floatLayout.removeAllViews();
            ((MainActivity) context).floatLayout.setOrientation(LinearLayout.VERTICAL);
            ((MainActivity) context).floatLayout.setGravity(Gravity.CENTER);
            //创建两个ImageView，一个为点击的广告内容，另一个为关闭按钮
            RoundAngleImageView imageView = new RoundAngleImageView(context);
            // The ad image is 280 x 420 dp, and the 30 dp close button sits 35 dp below it.
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(DeviceInfo.dpToPx(context, 280), DeviceInfo.dpToPx(context, 420));
            // Only the first ad and its first source are used.
            List<AdvList.AdvItem> items = CommonApplication.advList.getAdvMap().get(AdvList.EPUB_FLOATING_ADV);
            ImageLoader.getInstance().displayImage(items.get(0).getSourceList().get(0).getUrl(), imageView);
            LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(DeviceInfo.dpToPx(context, 30), DeviceInfo.dpToPx(context, 30));
            ImageView closeLayout = new ImageView(context);
            closeLayout.setImageResource(R.drawable.close_btn);
            //关闭按钮点击事件
            closeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) context).floatLayout.setVisibility(GONE);
                    ((MainActivity) context).floatLayout.setEnabled(true);
                }
            });
            //广告按钮点击事件
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) context).floatLayout.setVisibility(GONE);
                    ((MainActivity) context).floatLayout.setEnabled(true);
                    //跳转到广告页面
                    LinkRouter.openLink(context, items.get(0).getSourceList().get(0).getLink(), null, null);
                }
            });
            closeParams.topMargin = DeviceInfo.dpToPx(context, 35);
            //设置广告位置
            ((MainActivity) context).floatLayout.addView(imageView, linearParams);
            ((MainActivity) context).floatLayout.setEnabled(false);
            ((MainActivity) context).floatLayout.addView(closeLayout, closeParams);
            ((MainActivity) context).floatLayout.setVisibility(VISIBLE);
            // The time is saved only when the ad is actually shown, which starts the next 24-hour
            // window.
            UserUtils.saveStringPref(context, "float_adv_last_show_time", System.currentTimeMillis() + "");
        }

    }

    /**
     * 显示书架引导图
     *
     * @param step 引导步骤
     */
    public void showGuide(int step) {
        // Steps 1 to 3 chain through taps: step 1 points at the second cover of row 1, step 2 at
        // the title of row 0, and step 3 at the more button of row 1. Any other step, including
        // the 4 that follows step 3, returns without showing anything.
        int[] location = new int[2];
        int x, y;
        View child = null;
        int holderPosi = 0, viewPosi = 0;
        ImageView iv = null;
        String sp = "";
        //切换引导文字
        switch (step) {
            case 1:
                iv = new ImageView(context);
                iv.setImageResource(R.drawable.guide_epub2_1);
                //获取该图片位置
                holderPosi = 1;
                viewPosi = 1;
                break;
            case 2:
                iv = new ImageView(context);
                iv.setImageResource(R.drawable.guide_epub2_2);
                //获取该图片位置
                holderPosi = 0;
                viewPosi = 0;
                break;
            case 3:
                iv = new ImageView(context);
                iv.setImageResource(R.drawable.guide_epub2_3);
                //获取该图片位置
                holderPosi = 1;
                viewPosi = 0;
                break;
            default:
                return;
        }
        // The ad row, when present, sits at index 1 and pushes the book rows down by one.
        if (advAdded && holderPosi >= 1) holderPosi++;
        try {
            // Returns null when that row is not laid out. The resulting exception is caught below,
            // so the guide is skipped and its pref is not saved.
            CommonViewHolder holder = (CommonViewHolder) recyclerView.findViewHolderForAdapterPosition(holderPosi);
            View view = holder.getView(R.id.book_layout);
            // Step 1 needs at least two covers in its row; otherwise child is null and the catch
            // ends that step.
            child = ((LinearLayout) view).getChildAt(viewPosi);
            //显示框位置固定
            this.getLocationOnScreen(location);
            LinearLayout.LayoutParams params;
            ((MainActivity) context).floatLayout.removeAllViews();
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int width = iv.getDrawable().getIntrinsicWidth();
            //更改指引文字
            switch (step) {
                case 1:
                    int[] drawLocation = new int[2];
                    child.getLocationOnScreen(drawLocation);
                    // Centres the guide image, then shifts it 3 dp left. Example: 1080 px screen,
                    // 600 px image, density 3 gives 240 - 9 = 231 px.
                    x = (SlateApplication.screenWidth - width) / 2;
                    x = x - DeviceInfo.dpToPx(context, 3);
                    y = drawLocation[1] - location[1] + DeviceInfo.dpToPx(context, 3);
                    sp = "guide_epub2_1";
                    break;
                case 2:
                    View directView = holder.getView(R.id.book_tagname);
                    int[] directLocation = new int[2];
                    directView.getLocationOnScreen(directLocation);
                    sp = "guide_epub2_2";
                    x = directLocation[0];
                    y = directLocation[1] - location[1];
                    break;
                case 3:
                    View moreView = holder.getView(R.id.book_more);
                    int[] moreLocation = new int[2];
                    moreView.getLocationOnScreen(moreLocation);
                    sp = "guide_epub2_3";
                    // Right-aligns the image with the screen edge, next to the more button.
                    x = SlateApplication.screenWidth - width;
                    y = moreLocation[1] - location[1];
                    break;
                default:
                    x = 0;
                    y = 0;
            }
            params.setMargins(x, y, 0, 0);
            ((MainActivity) context).floatLayout.addView(iv, params);
            ((MainActivity) context).floatLayout.setVisibility(VISIBLE);
            // Each step stores its own pref as it is shown; loadData checks only step 1's pref.
            UserUtils.saveStringPref(context, sp, "true");
            // A tap on the guide shows the next step; after the last one the overlay stays closed.
            final int nextStep = step + 1;
            ((MainActivity) context).floatLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) context).floatLayout.setOnClickListener(null);
                    ((MainActivity) context).floatLayout.setVisibility(GONE);
                    // The listener is cleared before the next step, so one tap advances only one
                    // step.
                    showGuide(nextStep);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Skips reloading when rows are already bound and the stored update time equals the app's
     * current update time. Otherwise it refreshes the ad list and reloads both sources.
     */
    public void checkUpdate() {
        //如果图书馆item不为空，并且系统更新时间没变的话，直接跳过加载
        if (ListUtils.isNotEmpty(bookLayouts) && TextUtils.equals(AppValue.appInfo.getUpdatetime(), AdStat.getStoredUpdateTime(context))) {
            return;
        } else {
            // When the ad map lacks the key, advItems keeps its previous value.
            if (CommonApplication.advList != null && ListUtils.containsKey(CommonApplication.advList.getAdvMap(), AdvList.EPUB_CHANGING_ADV)) {
                advItems = CommonApplication.advList.getAdvMap().get(AdvList.EPUB_CHANGING_ADV);
                // The carousel is built again for these ads when its row is bound.
                pagerAdapter = null;
            }
            //加载数据
            resetFlags();
            loadData();
        }
    }

    /**
     * 重置加载标记
     */
    private void resetFlags() {
        // Clearing the flags makes handler wait for both new results, and clearing advAdded lets
        // the ad row be inserted again into the rebuilt tagList.
        advAdded = false;
        libraryLoaded = false;
        configLoaded = false;
    }

    /**
     * 移除所有轮播任务与消息
     */
    public void stopHandler() {
        // Removes queued load messages and the pending auto-scroll post. It leaves autoScrolling
        // as it is, so a later startAutoScroll posts nothing until stopAutoScroll has reset that
        // flag.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onRetry() {
        // Reloads without checkUpdate's update-time check and without reading the ad list again.
        resetFlags();
        loadData();
    }


}
