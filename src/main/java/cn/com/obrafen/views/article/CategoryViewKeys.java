/*
 * String keys used to look up category cell views in a binder's view map; CategoryTagViewBinder
 * reads them to toggle the subscribe and divider views.
 */
package cn.com.obrafen.views.article;

/**
 * 栏目页的key
 */

public class CategoryViewKeys {
    public static final String contentFrame = "content_frame";// 内容区域
    public static final String addSubscribe = "add_subscribe";// 添加订阅
    public static final String catHeadDivider = "cat_head_divider";// 顶部分割线
    public static final String catHeadEndDivider = "cat_head_end_divider";// 底部分割线

}
