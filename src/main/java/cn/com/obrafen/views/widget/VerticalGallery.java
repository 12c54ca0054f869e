/*
 * Builds a vertically paging gallery of article cards, sizes it from the screen height, fills it
 * from a tag-keyed article map and offsets it to follow the index view's current height. initViews
 * inflates the layout, sizes the pager and wires its touch and scroll callbacks. bindData gathers
 * articles in the template's tag order and makes the adapter rebuild every page, then showAtHeight
 * returns to the first page and scrolls it into place. A static article-change listener set in the
 * constructor lets other code jump the pager to a position, and swipes on the surrounding frame
 * are forwarded to the pager.
 */
package cn.com.obrafen.views.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.db.ArticleDb;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.LastestArticleId;
import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.util.ConfigHelper;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.ViewsApplication;
import cn.com.obrafen.views.ViewsMainActivity;
import cn.com.obrafen.views.callback.ArticleChangeListener;
import cn.com.obrafen.views.callback.RefreshListener;
import cn.com.obrafen.views.config.PageConfig;
import cn.com.obrafen.views.util.ImageHelper;
import cn.com.obrafen.views.index.IndexView;
import cn.com.obrafen.widget.RedProcess;
import cn.com.drararel.SlateApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 入口动态处理view
 */
public class VerticalGallery {
    private VerticalViewPager viewPager;
    private GalleryAdapter adapter;
    private Context context;
    /**
     * 文章数据
     */
    private TagArticleList tagArticleList;
    /**
     * 文章数据
     */
    private List<ArticleItem> articles = new ArrayList<ArticleItem>();
    /**
     * 上次高度
     */
    private int lastHeight = -1;
    /**
     * 为true时滚动不再处理导航栏
     */
    private boolean stopCheckNav = false;
    /**
     * 整个view
     */
    private View rootView;
    private View pagerFrame;
    /**
     * Pixel sizes computed once in initViews; pageGap is used both as the margin between pages and
     * as extra top margin.
     */
    private int galleryWidth;
    private int galleryHeight;
    private int pageGap;

    /**
     * The listener is stored in a static field of ViewsApplication, so it replaces any earlier one
     * and only the most recently built gallery reacts to article changes.
     */
    public VerticalGallery(Context context) {
        this.context = context;
        initViews();
        ViewsApplication.articleChangeListener = new ArticleChangeListener() {

            @Override
            public void onArticleChange(int position) {
                if (null != viewPager) {
                    viewPager.setCurrentItem(position, false);
                    // showAtHeight returns early when the height equals lastHeight, in which case
                    // the jump made just above stays as set.
                    showAtHeight(IndexView.currentHeight);
                }
            }
        };
    }

    /**
     * 初始化界面
     */
    @SuppressLint("InflateParams")
    private void initViews() {
        // 高度为屏幕高度去除顶部导航部分
        galleryHeight = SlateApplication.screenHeight - IndexView.navHeight;
        // 取可用高度的70%，宽高比为6:9
        galleryHeight = galleryHeight * 7 / 10;
        // Example: screenHeight 1920 and navHeight 120 give 1800 * 7 / 10 = 1260 high, 1260 * 2 /
        // 3 = 840 wide and a gap of 3780 / 85 = 44 in integer division.
        galleryWidth = galleryHeight * 2 / 3;
        pageGap = galleryHeight * 3 / 85;
        rootView = LayoutInflater.from(context).inflate(
                R.layout.vertical_gallery, null);
        pagerFrame = rootView.findViewById(R.id.gallery_view_pager_frame);
        viewPager = (VerticalViewPager) rootView
                .findViewById(R.id.gallery_view_pager);
        viewPager.getLayoutParams().width = galleryWidth;
        // The pager is one page plus one gap tall, and its top margin puts it one gap below the
        // navigation area.
        viewPager.getLayoutParams().height = galleryHeight + pageGap;
        ((LinearLayout.LayoutParams) viewPager.getLayoutParams()).topMargin = pageGap
                + IndexView.navHeight;
        // The flag stays true until the first onPageScrolled callback clears it.
        viewPager.setInit(true);
        adapter = new GalleryAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(pageGap);
        // Keeps up to three pages on each side of the current one instantiated rather than
        // destroyed.
        viewPager.setOffscreenPageLimit(3);
        pagerFrame.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Forwarding lets swipes anywhere on the frame page the pager, not only those
                // inside the pager's own bounds.
                return viewPager.dispatchTouchEvent(event);
            }
        });
        viewPager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Redraws the frame on every scroll step.
                pagerFrame.invalidate();
                viewPager.setInit(false);
            }
        });
        viewPager.setScrollListener(new VerticalViewPager.ScrollListener() {

            @Override
            public void onScroll(int h) {
                // Set through setStopCheckNav; while true, scrolling leaves the activity's shadow
                // padding and lastHeight alone.
                if (stopCheckNav) {
                    return;
                }
                ((ViewsMainActivity) context).setShadowPadding(-h);
                // lastHeight is only refreshed once showAtHeight has stored a real height; keeping
                // it in step means a later showAtHeight call with the same height does nothing.
                if (lastHeight != -1) {
                    lastHeight = IndexView.currentHeight;
                }
            }
        });
    }

    public View getRootView() {
        return rootView;
    }

    public VerticalViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Articles are collected in the order of the template's positions; tags absent from the map
     * are skipped, and a tag listed twice adds its articles twice. For any other entry type the
     * list stays empty after clear, so the pager shows no pages and tagArticleList keeps its
     * previous value.
     */
    public void bindData(Entry entry, PageConfig template) {
        articles.clear();
        if (entry instanceof TagArticleList) {
            tagArticleList = (TagArticleList) entry;
            for (int tag : template.getList().getPositions()) {
                if (ListUtils.containsKey(tagArticleList.getMap(), tag)) {
                    articles.addAll(tagArticleList.getMap().get(tag));
                }
            }
            adapter.notifyDataSetChanged();
            showAtHeight(IndexView.currentHeight);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private class GalleryAdapter extends VerticalPagerAdapter {
        /**
         * 标示本次刷新应该刷新多少条
         */
        private int refreshCount = 0;

        @Override
        public int getItemPosition(Object object) {
            // notifyDataSetChanged sets refreshCount to the page count, so the next that many
            // calls return -2, which makes the pager destroy and re-instantiate those pages.
            // Example: with 5 articles, the first 5 position queries return -2 and later ones fall
            // through to the default.
            if (refreshCount > 0) {
                refreshCount--;
                // 强制重建该页
                return -2;
            }
            return super.getItemPosition(object);
        }

        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each call builds a new view from the current article list, so rebuilt pages reflect
            // data from the latest bindData.
            final ArticleItem article = articles.get(position);
            View view = createItemView(article);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((ViewsMainActivity) context)
                            .onArticleItemClick(articles, article, position);
                    // For app type 20 the article is marked read only when it appears in the
                    // unread ids of CommonApplication.lastestArticleId; for other app types it is
                    // marked read on every click.
                    if (AppConfig.getAppType() == 20) {
                        LastestArticleId id = CommonApplication.lastestArticleId;
                        if (null != id
                                && id.getUnReadedId().contains(
                                        article.getArticleId())) {
                            ArticleDb.getInstance(context).markRead(
                                    article.getArticleId());
                        }
                    } else {
                        ArticleDb.getInstance(context).markRead(
                                article.getArticleId());
                    }
                    ConfigHelper.init(context);
                }
            });
            // The view itself is the page key: isViewFromObject compares by identity and
            // destroyItem removes that same view.
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return articles.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // refreshCount is set before calling super, so the position queries that super
            // triggers already see the new count.
            refreshCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @SuppressLint("InflateParams")
        private View createItemView(final ArticleItem item) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.vertical_gallery_item, null);
            final ImageView image = (ImageView) view
                    .findViewById(R.id.vertical_gallery_img);
            final View newImg = view
                    .findViewById(R.id.vertical_gallery_new_img);
            TextView title = (TextView) view
                    .findViewById(R.id.vertical_gallery_title);
            TextView desc = (TextView) view
                    .findViewById(R.id.vertical_gallery_desc);
            final RedProcess process = (RedProcess) view
                    .findViewById(R.id.vertical_gallery_process);
            // The read state decides both whether the new badge shows and whether a refresh
            // listener is registered below.
            boolean readed = ImageHelper.isArticleRead(item.getArticleId());
            newImg.setVisibility(readed ? View.GONE : View.VISIBLE);
            process.setVisibility(View.VISIBLE);
            process.start();
            image.setImageBitmap(null);
            // Prefers the first picture, falls back to the first thumbnail, and otherwise stays
            // empty.
            String url = "";
            if (ListUtils.isNotEmpty(item.getPicList())) {
                url = item.getPicList().get(0).getUrl();
            } else if (ListUtils.isNotEmpty(item.getThumbList())) {
                url = item.getThumbList().get(0).getUrl();
            }
            // The progress indicator runs from the start of loading until completion; on failure
            // it keeps running and stays visible.
            ImageLoader.getInstance().displayImage(url, image,
                    new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
                            process.stop();
                            process.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View v, FailReason reason) {
                            process.setVisibility(View.VISIBLE);
                            process.start();
                        }

                        @Override
                        public void onLoadingStarted(String imageUri, View v) {
                            process.setVisibility(View.VISIBLE);
                            process.start();
                        }
                    });
            title.setText(item.getTitle());
            desc.setText(item.getDesc());

            if (!readed) {
                // The listener is registered under the image url and hides the new badge when
                // ViewsApplication.unreadArticleIds contains this article's id.
                ViewsApplication.addLastestChangeListener(url,
                        new RefreshListener() {
                            @Override
                            public void onRefresh() {
                                if (ViewsApplication.unreadArticleIds
                                        .contains(item.getArticleId())) {
                                    newImg.setVisibility(View.GONE);
                                }
                            }
                        });
            }
            return view;
        }
    }

    /**
     * 显示到指定高度
     * 
     * @param height
     */
    public void showAtHeight(int height) {
        // An index type of 0 turns positioning off entirely, and lastHeight is not updated in that
        // case.
        if (SlateApplication.settings.getIndexType() == 0) {
            return;
        }
        // Repeated calls with an unchanged height are ignored, so the pager is not reset to the
        // first page each time.
        if (lastHeight == height) {
            return;
        }
        lastHeight = height;
        // Example: with navHeight 120 and currentHeight 40 a scrollable index scrolls the pager to
        // 80, while a non-scrollable one always scrolls to 120.
        viewPager.setCurrentItem(0, false);
        if(((ViewsMainActivity)context).isIndexScrollable()){
        	viewPager.scrollTo(0, (IndexView.navHeight - IndexView.currentHeight));
        }else{
        	viewPager.scrollTo(0, IndexView.navHeight);
        }
    }

    public void setStopCheckNav(boolean stopCheckNav) {
        this.stopCheckNav = stopCheckNav;
    }

}
