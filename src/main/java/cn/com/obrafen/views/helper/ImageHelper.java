/*
 * Static factories for a column list page: the head gallery, the list adapter chosen by how many
 * articles a template row holds, and a check of whether the column's subscribed top articles go
 * first.
 */
package cn.com.obrafen.views.helper;

import android.content.Context;

import cn.com.obrafen.CommonArticleActivity;
import cn.com.obrafen.model.TagInfoList.TagInfo;

/**
 * 栏目列表页(IndexListPage)用的工厂：头部轮播、列表 adapter，以及是否插入订阅置顶文章。
 * (图片相关的方法在 views.util.ImageHelper)
 */
public class ImageHelper {

    /** 栏目列表头部的轮播(头部模板)；index 页面都用它 */
    public static cn.com.obrafen.views.index.head.BaseIndexHeadView createHeadView(Context context,
            cn.com.obrafen.views.config.PageConfig template) {
        return new cn.com.obrafen.views.index.head.IndexViewHead(context, template);
    }

    /**
     * 栏目列表的 adapter：一行多于一篇的模板用宫格，其余用首页推荐流的 adapter(各样式的行，默认是模板行)
     */
    public static cn.com.obrafen.views.index.list.ArticleListAdapter createAdapter(Context context,
            cn.com.obrafen.views.config.PageConfig template, CommonArticleActivity.ListType type) {
        // A template with two articles per row gets the grid adapter; one or zero per row falls
        // through to the recommend adapter.
        if (template.getList().getOneLineCount() > 1) {
            return new cn.com.obrafen.views.index.list.GridArticleAdapter(context, template, type);
        }
        return new cn.com.obrafen.views.index.list.RecommendAdapter(context, template, type);
    }

    /** 栏目是否在列表前插入用户订阅的置顶文章(栏目允许订阅时) */
    public static boolean needSubscribeTop(Context context, String tagName) {
        TagInfo info = cn.com.obrafen.data.db.TagInfoManager.getInstance(context).getTagInfo(tagName, "", false);
        // An unknown column (null info) gives false, and only an enablesubscribe value of exactly
        // 1 counts as enabled.
        return info != null && info.getEnablesubscribe() == 1;
    }
}
