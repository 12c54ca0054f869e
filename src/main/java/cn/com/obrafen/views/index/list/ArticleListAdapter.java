/*
 * Base list adapter for article rows. setData2 adds articles through the base class and inserts a
 * title-bar item before each article flagged to show one. It also clears the ad flag on style-101
 * ads when the template has no style-101 layout. The adapter tracks selected positions, whether an
 * ad slot is present, and read state through ImageHelper. When built inside the main activity it
 * registers a callback there, so a refresh from the activity redraws the list.
 */
package cn.com.obrafen.views.index.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.com.obrafen.CommonArticleActivity.ListType;
import cn.com.obrafen.CommonMainActivity;
import cn.com.ralrinix.adapter.BaseListAdapter;
import cn.com.obrafen.db.ArticleStore;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.listener.ActivityCallback;
import cn.com.obrafen.views.config.PageConfig;
import cn.com.obrafen.views.util.ImageHelper;
import cn.com.drararel.util.ListUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ArticleListAdapter extends BaseListAdapter<ArticleItem> {
    public String tagName;
    protected Context context;
    protected LayoutInflater inflater;
    public String templateName;
    public String marqueeLink;
    private boolean soloAdapter = false;
    /**
     * Separate list used by subclasses; clearItems empties it together with the base data and the
     * selections.
     */
    protected List<ArticleItem> items = new ArrayList<>();
    private List<ArticleItem> articles;
    /**
     * Row positions marked selected, with no duplicates.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    private ArticleStore cacheManager;
    protected PageConfig template = new PageConfig();
    private boolean hasAdvSlot = false;
    protected boolean newView;
    /**
     * Only onRefresh does anything: it tells the list to redraw.
     */
    private ActivityCallback listener = new ActivityCallback() {

        @Override
        public void onRefresh() {
            // selfAdapter is assigned after this listener, but it is only read when a refresh
            // arrives later, by which time it holds this adapter.
            selfAdapter.notifyDataSetChanged();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onResult(Object object) {
        }
    };
    private ArticleListAdapter selfAdapter = this;
    protected ListType articleType = ListType.Default;

    public ArticleListAdapter(Context context, PageConfig template) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.template = template;
        cacheManager = ArticleStore.getInstance(this.context);
        if (context instanceof CommonMainActivity)
            ((CommonMainActivity) context).addActivityCallback(listener);
        items.clear();
    }

    public void selectPosition(int position) {
        try {
            // The contains check keeps each position at most once.
            if (!selectedPositions.contains(position)) {
                selectedPositions.add(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearItems() {
        items.clear();
        clear();
        selectedPositions.clear();
    }

    public void loadImage(ArticleItem article, View img, boolean isList) {
        // List mode shows the first picture and otherwise the first thumbnail; nothing is loaded
        // when that list is empty, and img must be an ImageView.
        if (isList) {
            if (ListUtils.isNotEmpty(article.getPicList()))
                ImageLoader.getInstance().displayImage(article
                        .getPicList().get(0).getUrl(), (ImageView) img);
        } else {
            if (ListUtils.isNotEmpty(article.getThumbList()))
                ImageLoader.getInstance().displayImage(
                        article.getThumbList().get(0).getUrl(), (ImageView) img);
        }
    }

    public List<ArticleItem> getArticles() {
        return articles;
    }

    public boolean isSelected(int pos) {
        return selectedPositions.contains(pos);
    }

    public boolean isNewView() {
        return newView;
    }

    protected boolean isReadCached(int articleId, String context) {
        // The result depends only on the article id; the string argument does not affect it.
        return ImageHelper.isArticleRead(articleId);
    }

    public boolean hasAdvSlot() {
        return hasAdvSlot;
    }

    public boolean isReady() {
        // ready comes from the base class; setData2 sets it to false.
        return ready;
    }

    public boolean isSoloAdapter() {
        return soloAdapter;
    }

    public void setSoloAdapter(boolean soloAdapter) {
        this.soloAdapter = soloAdapter;
    }

    public void setArticleType(ListType articleType) {
        this.articleType = articleType;
    }

    public void setData2(List<ArticleItem> articles, String tagName, String templateName) {
        this.templateName = templateName;
        this.tagName = tagName;
        this.articles = articles;
        selectedPositions.clear();
        ready = false;
        // Null or empty input returns once the names, list reference, selections and ready flag
        // have been reset.
        if (!ListUtils.isNotEmpty(articles))
            return;
        // Locks the list so code that syncs on the same list can't change it during the loop.
        synchronized (articles) {
            for (ArticleItem item : articles) {
                if (item.isShowTitleBar()) {
                    // Title-bar row: a new item carrying the group name, with style 103 and the
                    // author for tag "cat_244", or else style 100 with time and group display
                    // colour and name.
                    ArticleItem temp = new ArticleItem();
                    temp.setShowTitleBar(true);
                    temp.setGroupname(item.getGroupname());
                    if (TextUtils.equals(item.getFromtagname(),
                            "cat_244")) {
                        temp.getPosition().setStyle(103);
                        temp.setZhuanlanAuthor(item.getZhuanlanAuthor());
                    } else {
                        temp.getPosition().setStyle(100);
                        temp.setInputtime(item.getInputtime());
                        temp.setGroupdisplaycolor(item.getGroupdisplaycolor());
                        temp.setGroupdisplayname(item.getGroupdisplayname());
                    }
                    add(temp);
                }
                // 模板中不存在该类别时，此广告不显示
                if (item.isAdv() != 0
                        && item.getPosition().getStyle() == 101) {
                    // The ad is kept as a plain item with its flag set to 0, not removed; it is
                    // still added below.
                    if (!ListUtils.containsKey(template.getList().getMap(), 101)) {
                        item.setAdv(0);
                    }
                }
                // hasAdvSlot is only ever set to true here, never reset, so it stays true once any
                // item flagged 55 has been seen.
                if (item.isAdv() == 55)
                    hasAdvSlot = true;
                add(item);
            }
        }
    }

    public void setMarqueeLink(String marqueeLink) {
        this.marqueeLink = marqueeLink;
    }

}
