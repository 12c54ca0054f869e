package cn.com.obrafen.views;

import cn.com.obrafen.views.article.LayoutXmlParser;
import cn.com.obrafen.views.article.atlas.ArticleToolbar;
import cn.com.obrafen.views.article.atlas.PushArticleToolbar;

/**
 * 按文章 id 打开的文章页(推送、收藏列表、各栏目的文章链接)：extra key_push_article_id，
 * 可带 key_push_article(文章)、is_fav(在收藏列表中翻页)、is_need_share。
 * 不在已加载的栏目列表中的文章单独向服务器取。工具栏操作交给本页(PushArticleToolbar)。
 */
public class PushArticleActivity extends ArticleActivity {

    @Override
    protected ArticleToolbar createToolbar(LayoutXmlParser parser) {
        return new PushArticleToolbar(this, parser.getViewMap(), parser.getClickViews(), parser.getNinePatchViews());
    }
}
