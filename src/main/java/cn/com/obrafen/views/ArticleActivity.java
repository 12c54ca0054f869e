/*
 * Reader screen that pages through the inherited article list. It adds a toolbar built from a raw
 * layout template and answers the superclass hooks with a web page or a gallery view for each
 * article. It also ties paging to the shared PlaybackManager queue. onCreate first decides which
 * article to show, then builds the toolbar and inserts it. ArticlePage applies the stored reading
 * settings when it is created, after each complete load and on resume.
 */
package cn.com.obrafen.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.com.obrafen.ArticleGalleryActivity;
import cn.com.obrafen.CommonArticleActivity;
import cn.com.obrafen.listener.ResumablePage;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.share.SharePopup;
import cn.com.obrafen.util.AdStat;
import cn.com.obrafen.util.ArticleLinkOpener.ArticleParams;
import cn.com.obrafen.views.article.LayoutXmlParser;
import cn.com.obrafen.views.article.atlas.ArticleToolbar;
import cn.com.obrafen.views.fav.FavoriteHandler;
import cn.com.obrafen.views.helper.TemplateLoader;
import cn.com.obrafen.views.listening.PlaybackManager;
import cn.com.obrafen.widget.ArticleDetailItem;
import cn.com.obrafen.widget.AtlasViewPager;
import cn.com.obrafen.widget.CommonAtlasView;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;

import java.util.List;

/**
 * 文章阅读页：在文章所在栏目的文章间左右翻页。打开方式：extra "transferarticle"(ArticleParams)，
 * 或 key_push_article_id / key_push_article(文章，带栏目名) / is_fav(收藏列表)。
 * 顶部工具栏由模板 template_article_toolbar 生成：返回、夜间模式、收藏、分享，其下字号/行距。
 */
public class ArticleActivity extends CommonArticleActivity {
    /**
     * These are the same extra keys that LinkRouter.openArticle writes, so renaming one breaks
     * that way of opening an article.
     */
    public static final String KEY_ARTICLE_ID = "key_push_article_id";
    public static final String KEY_ARTICLE = "key_push_article";
    public static final String KEY_IS_FAV = "is_fav";
    public static final String KEY_NEED_SHARE = "is_need_share";

    protected ArticleToolbar toolbar;
    private View toolbarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The push-style extras are read only when articleParams is still null after the
        // superclass setup. If they give no article either, the screen finishes before any view is
        // built.
        if (articleParams == null) {
            articleParams = readArticleExtras(getIntent());
        }
        if (articleParams == null) {
            finish();
            return;
        }
        uid = UserUtils.getUid(this);
        setBindFavToUserListener(new FavoriteHandler(this));
        // 工具栏先于页面加载生成，收藏列表同步加载时已能显示收藏状态
        LayoutXmlParser parser = new LayoutXmlParser(this, "");
        toolbarView = parser.parseLayout(TemplateLoader.readTemplate(this, R.raw.template_article_toolbar), null, "");
        toolbar = createToolbar(parser);
        setContentView(-1);
        ((ViewGroup) findViewById(R.id.article_toolbar_frame)).addView(toolbarView);
        // The third flag comes from is_need_share, which defaults to true when the extra is
        // absent.
        toolbar.setToolbarVisibility(true, true, getIntent().getBooleanExtra(KEY_NEED_SHARE, true), false);
        toolbar.refresh();
        adjustTopMargin();
    }

    /**
     * 由 key_push_article_* 得到要显示的文章：文章所在栏目(没有时为空，加载全部栏目后单独取该文章)，
     * is_fav 时为当前用户的收藏列表
     */
    protected ArticleParams readArticleExtras(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return null;
        }
        // The id may arrive as an Integer or as text such as "123". Text that does not parse gives
        // the -1 fallback, and a missing extra is passed on as null.
        Object rawId = intent.getExtras().get(KEY_ARTICLE_ID);
        int articleId = rawId instanceof Integer ? (Integer) rawId
                : ListUtils.parseInt(rawId == null ? null : rawId.toString(), -1);
        Object extra = intent.getSerializableExtra(KEY_ARTICLE);
        ArticleItem item = extra instanceof ArticleItem ? (ArticleItem) extra : null;
        // Without a usable id extra, the article's own id is used. With neither, null is returned
        // and onCreate finishes the screen.
        if (articleId == -1 && item != null) {
            articleId = item.getArticleId();
        }
        if (articleId == -1) {
            return null;
        }
        String tagName = "";
        if (item != null) {
            // The column name is the article's tag name, else its api tag, else an empty string.
            tagName = !TextUtils.isEmpty(item.getTagName()) ? item.getTagName()
                    : item.getApiTag() == null ? "" : item.getApiTag();
        }
        // Only is_fav set to true gives Fav; a missing extra gives Default.
        ListType type = intent.getBooleanExtra(KEY_IS_FAV, false) ? ListType.Fav : ListType.Default;
        ArticleParams params = new ArticleParams(-1, tagName, "", articleId, type);
        params.setUid(UserUtils.getUid(this));
        return params;
    }

    /**
     * onCreate calls this once with the parser that built the template, whose view maps the
     * toolbar needs; subclasses override it to supply their own toolbar type.
     */
    protected ArticleToolbar createToolbar(LayoutXmlParser parser) {
        return new ArticleToolbar(this, parser.getViewMap(), parser.getClickViews(), parser.getNinePatchViews());
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getPageName() {
        return getClass().getName();
    }

    /** 音频按钮(ArticleListeningView)和隐藏的主页迷你播放器加到本页；正在播放时显示其状态 */
    @Override
    protected void onResume() {
        super.onResume();
        PlaybackManager.INSTANCE.showPlayer(this, 2, null);
        PlaybackManager.INSTANCE.getListPlayer().onResumeView();
    }

    /** 本页文章是收听队列时，音频按钮跟随当前显示的文章 */
    @Override
    protected void onPageSelectedHook(int pos) {
        super.onPageSelectedHook(pos);
        // List.equals compares elements in order, so the audio follows the page only when this
        // list matches the queue item for item. The empty check keeps an empty list from matching
        // an empty queue.
        if (!articleList.isEmpty() && articleList.equals(PlaybackManager.INSTANCE.getAllArticles())) {
            PlaybackManager.INSTANCE.playAtPosition(pos);
        }
    }

    /** 当前显示的文章在列表中的位置 */
    public int getCurrentPosition() {
        return currentPosition;
    }

    /** 以本页的文章列表作为收听队列(只有带音频的文章可播放) */
    public void initListeningList() {
        PlaybackManager.INSTANCE.loadArticles(articleList);
    }

    /** 播放列表中 position 处文章的音频；文章没有音频时隐藏音频按钮 */
    public void startListening(int position) {
        // The queue position moves first. Playback starts only when findAudibleIndex returns 0 or
        // more, so a position without audio just moves the queue.
        PlaybackManager.INSTANCE.playAtPosition(position);
        if (PlaybackManager.INSTANCE.findAudibleIndex(position) >= 0) {
            PlaybackManager.INSTANCE.getListPlayer().playCurrentArticle("ArticleListeningView");
        }
    }

    /** 分享当前文章 */
    public void showShareDialog() {
        // With no pager yet, -1 is asked for; the popup opens only when an article comes back.
        ArticleItem article = getArticleAt(articlePager == null ? -1 : articlePager.getCurrentItem());
        if (article != null) {
            new SharePopup(this, article);
        }
    }

    @Override
    protected AtlasViewPager createAtlasPager(Object view) {
        // Only gallery views have an atlas pager; any other view gives null.
        return view instanceof CommonAtlasView ? ((CommonAtlasView) view).getAtlasViewPager() : null;
    }

    /** 图集文章(每页都是图片)用图集页，其他用网页 */
    @Override
    protected View createArticleView(ArticleItem detail) {
        addReadArticle(detail.getArticleId());
        if (CommonAtlasView.isAtlas(detail)) {
            CommonAtlasView atlas = new CommonAtlasView(this);
            atlas.setData(detail);
            return atlas;
        }
        return new ArticlePage(this, detail);
    }

    @Override
    protected void setBarVisibility(boolean top, boolean bottom, boolean comment, boolean best_comment) {
        // Only the top flag has an effect here: it shows or removes the toolbar.
        if (toolbarView != null) {
            toolbarView.setVisibility(top ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void setFavButton(boolean isFaved) {
        if (toolbar != null) {
            toolbar.updateFavIcon(isFaved);
        }
    }

    /**
     * 一篇文章的网页。显示时按阅读设置(字号、行距、夜间模式)排版；点图片打开图片浏览。
     */
    @SuppressLint("ViewConstructor")
    public static class ArticlePage extends ArticleDetailItem implements ResumablePage {
        /**
         * Five steps each for text zoom and line height, chosen through index(); for example a
         * stored size of 3 gives zoom 115 and a stored spacing of 3 gives "1.9".
         */
        private static final int[] TEXT_ZOOM = {85, 100, 115, 130, 150};
        private static final String[] LINE_HEIGHT = {"1.5", "1.7", "1.9", "2.1", "2.3"};

        public ArticlePage(Context context, ArticleItem detail) {
            super(context, true, true);
            // The client is set before setData, so the page's full load (progress 100) reapplies
            // the settings to the new body. The earlier call below still sets the zoom and view
            // background, but its script finds no body yet and returns.
            getWebView().setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (newProgress == 100) {
                        applySettings();
                    }
                }
            });
            applySettings();
            setData(detail);
        }

        private static int index(int value) {
            // Clamps a stored value into 1..5 and makes it zero-based: 0 gives 0, 3 gives 2, 9
            // gives 4, so the arrays are never indexed out of range.
            return Math.max(1, Math.min(5, value)) - 1;
        }

        /** 字号、行距、夜间模式 */
        private void applySettings() {
            getWebView().getSettings().setTextZoom(TEXT_ZOOM[index(AdStat.getTextSize(context))]);
            // Only the stored value 2 means night mode; any other value gets the day look.
            boolean night = AdStat.getNightMode(context) == 2;
            setBackgroundColor(night ? Color.parseColor("#FF1E1E1E") : Color.WHITE);
            // In day mode, background and colour are set to empty strings, which clears the inline
            // styles an earlier night pass left on the body.
            String js = "javascript:(function(){var b=document.body;if(!b)return;"
                    + "b.style.lineHeight='" + LINE_HEIGHT[index(AdStat.getLineSpacing(context))] + "';"
                    + "b.style.backgroundColor='" + (night ? "#1e1e1e" : "") + "';"
                    + "b.style.color='" + (night ? "#b0b0b0" : "") + "';})()";
            getWebView().loadUrl(js);
        }

        @Override
        public void setBackGroundRes(ImageView view) {
            view.setBackgroundColor(Color.WHITE);
        }

        @Override
        public void showGallery(List<String> imgList, String current, List<String> descList) {
            ArticleGalleryActivity.open(context, imgList, current, descList);
        }

        @Override
        public void pause() {
            getWebView().onPause();
        }

        @Override
        public void resume() {
            getWebView().onResume();
            // Settings are applied again on resume, so changes made while the page was paused
            // show.
            applySettings();
        }

        @Override
        public void refreshView() {
            reload();
        }
    }
}
