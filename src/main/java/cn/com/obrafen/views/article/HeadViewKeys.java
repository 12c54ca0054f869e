/*
 * Key constants used to look up head area views by name in a view map.
 */
package cn.com.obrafen.views.article;

/**
 * 栏目头部的key
 */

public class HeadViewKeys {

    public static final String headViewPager = "head_view_pager";// 头图
    public static final String headDot = "head_dot";// 小点
    public static final String headAnim = "head_anim";
    public static final String headDotSecond = "head_dot";

}
