/*
 * Holds the view map key under which the atlas pager view is stored.
 */
package cn.com.obrafen.views.article.atlas;

/**
 * 对ViewBuilder中pager键值的配置
 */

public class AtlasPagerKeys {
    public static final String viewPagerKey = "atlas_view_pager";
}
