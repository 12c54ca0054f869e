/*
 * Article reader variant that uses its own toolbar class and records whether audio should go on to
 * the next item in the queue. Both are fixed during onCreate.
 */
package cn.com.obrafen.views;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.article.LayoutXmlParser;
import cn.com.obrafen.views.article.atlas.ArticleToolbar;
import cn.com.obrafen.views.article.atlas.PushArticleToolbar;
import cn.com.obrafen.views.listening.playdata.PlayerConfig;

/**
 * 按文章 id 打开的文章页(推送、收藏列表、各栏目的文章链接)：extra key_push_article_id，
 * 可带 key_push_article(文章)、is_fav(在收藏列表中翻页)、is_need_share。
 * 不在已加载的栏目列表中的文章单独向服务器取。工具栏操作交给本页(PushArticleToolbar)。
 */
public class PushArticleActivity extends ArticleActivity {
    /** 从音频播放页打开(extra PLAYER_NEED_AUTO)：一条音频播完后接着播放队列中的下一条 */
    public boolean continuousPlay;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // The flag is read before super.onCreate, which builds the toolbar, so it is already set
        // at that point; a missing extra gives false.
        continuousPlay = getIntent().getBooleanExtra(PlayerConfig.PLAYER_NEED_AUTO_KEY, false);
        super.onCreate(savedInstanceState);
    }

    /** 打开本页时带的文章(extra key_push_article)，没有时为当前显示的文章 */
    public ArticleItem getArticleItem() {
        Object extra = getIntent().getSerializableExtra(KEY_ARTICLE);
        // An ArticleItem extra wins; otherwise the article currently shown is used.
        return extra instanceof ArticleItem ? (ArticleItem) extra : getCurrentArticle();
    }

    @Override
    protected ArticleToolbar createToolbar(LayoutXmlParser parser) {
        // ArticleActivity.onCreate calls this once, passing the template parser's three view maps
        // on to PushArticleToolbar.
        return new PushArticleToolbar(this, parser.getViewMap(), parser.getClickViews(), parser.getNinePatchViews());
    }
}
