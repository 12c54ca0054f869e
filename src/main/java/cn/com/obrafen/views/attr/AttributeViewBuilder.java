/*
 * Base class for the tag builders: it holds the shared XML parser helper and the layout values
 * collected while one tag's attributes are read. Subclasses call applyAttribute once per
 * attribute, then copy the collected fields onto the view and its layout params.
 */
package cn.com.obrafen.views.attr;

import android.content.Context;
import android.view.View;

import cn.com.obrafen.views.article.LayoutXmlParser;
import cn.com.drararel.util.ListUtils;

/**
 * 属性视图的父类
 */
public class AttributeViewBuilder {
    protected LayoutXmlParser xmlParse;
    protected Context context;
    /**
     * A value of -1 means "not set". Subclasses apply layoutWeight, gravity and layoutGravity only
     * when they differ from -1.
     */
    protected int layoutWeight = -1;// 权重值
    protected int gravity = -1;
    protected int layoutGravity = -1;
    // left,top,right,bottom
    protected int[] padding = new int[4];
    /**
     * All three arrays start as zeros and the parser fills them in place. No code here resets them
     * between tags, so a reused builder starts from the previous tag's values.
     */
    protected int[] margins = new int[4];
    // width,height
    protected int[] size = new int[2];

    public AttributeViewBuilder(Context context, LayoutXmlParser xmlParse) {
        this.context = context;
        this.xmlParse = xmlParse;
    }

    /**
     * 对视图赋值
     * 
     * @param atts
     * @param value
     * @param view
     */
    protected void applyAttribute(String atts, String value, View view) {
        // Every parse call receives every attribute name and value. Each call acts only on the
        // names it handles.
        xmlParse.parseId(atts, value, view);
        xmlParse.parseSize(atts, value, size);
        xmlParse.parsePadding(atts, value, padding);
        xmlParse.parseMargin(atts, value, margins);
        xmlParse.parseBackground(atts, value, view);
        xmlParse.parseVisibility(atts, value, view);
        xmlParse.parseAlpha(atts, value, view);
        xmlParse.parseClickable(atts, value, view);
        xmlParse.parseMinWidth(atts, value, view);
        xmlParse.parseMinHeight(atts, value, view);
        xmlParse.parseContentDescription(atts, value, view);
        // gravity
        if (atts.equalsIgnoreCase("gravity")) {
            // Names are matched case-insensitively. A duplicate attribute overwrites the earlier
            // value.
            gravity = xmlParse.parseGravity(value);
        } else if (atts.equalsIgnoreCase("layout_gravity")) {
            layoutGravity = xmlParse.parseGravity(value);
        } else if (atts.equalsIgnoreCase("layout_weight")) {
            // 线性布局 用到，相对布局可忽略
            layoutWeight = ListUtils.parseInt(value, 1);
        }
    }

}
