/*
 * Keys for views in the scrolling image header; HEAD_DOT and DOT share one value.
 */
package cn.com.obrafen.views.xmlparse;

/**
 * 图片滚动列表头xml对应常量
 * 
 */
public class FunctionXMLHead {
    public static final String VIEW_PAGER = "head_view_pager";
    public static final String HEAD_DOT = "head_dot";
    // 动画点
    public static final String DOT = "head_dot";
    public static final String ANIM = "head_anim";
}
