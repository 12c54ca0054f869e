/*
 * Builds a black frame holding an AtlasViewPager that fills it and a half-transparent text bar
 * pinned to the bottom. setData copies the article's pages into the shared pages list, installs a
 * fresh adapter that reads that list, and fills the bar for the first page. After that, each page
 * selection rewrites the bar through showText. isAtlas is a static check that callers can run
 * before choosing this view.
 */
package cn.com.obrafen.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import cn.com.obrafen.model.ArticleItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo-set article page: the article's pages (each a picture with a title and description)
 * in an AtlasViewPager, with "n/total" and the page's text over the bottom.
 */
public class CommonAtlasView extends FrameLayout {
    private final AtlasViewPager pager;
    private final TextView textView;
    /**
     * Shared by the adapter and showText; setData refills it in place before installing a new
     * adapter.
     */
    private final List<ArticleItem.PhonePageList> pages = new ArrayList<ArticleItem.PhonePageList>();

    public CommonAtlasView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        pager = new AtlasViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.parseColor("#80000000"));
        // 12dp in pixels, e.g. a density of 2.0 gives 24 px of padding on every side.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Without this listener the bar would keep showing the first page's text while swiping.
        pager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showText(position);
            }
        });
    }

    /** True when every page of the article is a picture, i.e. the article is a photo set. */
    public static boolean isAtlas(ArticleItem item) {
        // An article without pages is not a photo set.
        if (item == null || item.getPageUrlList() == null || item.getPageUrlList().isEmpty()) {
            return false;
        }
        for (ArticleItem.PhonePageList page : item.getPageUrlList()) {
            // A null url becomes "", which matches no suffix, so that page makes the article not a
            // photo set; lower-casing lets ".JPG" match.
            String url = page.getUrl() == null ? "" : page.getUrl().toLowerCase();
            // Drops the query so "a.png?w=1" is checked as "a.png".
            int query = url.indexOf('?');
            if (query >= 0) {
                url = url.substring(0, query);
            }
            if (!(url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".png")
                    || url.endsWith(".gif") || url.endsWith(".webp"))) {
                return false;
            }
        }
        return true;
    }

    public void setData(ArticleItem item) {
        // A null item or page list leaves zero pages, so the pager is empty and the bar is hidden.
        pages.clear();
        if (item != null && item.getPageUrlList() != null) {
            pages.addAll(item.getPageUrlList());
        }
        // A new adapter on each call makes the pager rebuild all pages for the new list.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The picture loads asynchronously into the ImageView after it is added.
                ImageLoader.getInstance().displayImage(pages.get(position).getUrl(), image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // isViewFromObject relies on instantiateItem returning the ImageView itself, so
                // the key can be removed as a view.
                container.removeView((View) object);
            }
        });
        // Set directly so the bar matches page 0 right after a reload.
        showText(0);
    }

    private void showText(int position) {
        // Also covers an empty article: showText(0) with zero pages hides the bar.
        if (position >= pages.size()) {
            textView.setVisibility(GONE);
            return;
        }
        ArticleItem.PhonePageList page = pages.get(position);
        // Position 2 of 5 pages starts the text as "3/5"; the title follows after two spaces and
        // the description on a new line.
        StringBuilder sb = new StringBuilder((position + 1) + "/" + pages.size());
        if (!TextUtils.isEmpty(page.getTitle())) {
            sb.append("  ").append(page.getTitle());
        }
        if (!TextUtils.isEmpty(page.getDesc())) {
            sb.append('\n').append(page.getDesc());
        }
        textView.setText(sb);
        textView.setVisibility(VISIBLE);
    }

    public AtlasViewPager getAtlasViewPager() {
        return pager;
    }
}
