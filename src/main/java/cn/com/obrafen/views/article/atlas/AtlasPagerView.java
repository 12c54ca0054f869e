/*
 * Layout builder whose pager is an AtlasViewPager. createPager supplies it, built with the
 * builder's context, and everything else comes from AbstractViewBuilder with the given parser.
 */
package cn.com.obrafen.views.article.atlas;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

import cn.com.obrafen.views.article.AbstractViewBuilder;
import cn.com.obrafen.views.article.LayoutXmlParser;
import cn.com.obrafen.widget.AtlasViewPager;

/**
 * 包裹内容项的pager
 */

public class AtlasPagerView extends AbstractViewBuilder {

    public AtlasPagerView(Context context, LayoutXmlParser xmlParse) {
        super(context,xmlParse);
    }

    @Override
    protected ViewPager createPager() {
        return new AtlasViewPager(context);
    }
}
