/*
 * Builds a RelativeLayout from the current XML tag using only the base attributes. A null parent
 * marks the root. The root gets RelativeLayout params built from the parsed size, with only
 * margins added. A non-null parent goes through the shared parent check, which decides between
 * LinearLayout params (with weight and layout gravity) and RelativeLayout params (with rules and
 * alignments).
 */
package cn.com.obrafen.views.attr;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.obrafen.views.article.LayoutXmlParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * RelativeLayout详细参数设置
 */
public class RelativeLayoutBuilder extends AttributeViewBuilder {
    /**
     * Holds the last parent check result for this builder. The root path neither sets nor reads
     * it.
     */
    private boolean linearParams = true;

    public RelativeLayoutBuilder(Context context, LayoutXmlParser xmlParse) {
        super(context, xmlParse);
    }

    /**
     * RelativeLayout详细配置
     */
    public View createRelativeLayout(XmlPullParser xml, View parent) {
        RelativeLayout line = new RelativeLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A null parent marks the root layout. It gets no relative rules, and any parsed weight or
        // layout gravity is left unused.
        if (parent == null) {
            // 根布局，将属性填充到相对布局中即可
            int count = xml.getAttributeCount();
            // A count of -1 means the parser is not on a start tag. The layout is returned with no
            // params.
            if (count == -1)
                return line;
            for (int i = 0; i < count; i++) {
                String atts = xml.getAttributeName(i);
                String value = xml.getAttributeValue(i);
                applyRelativeAttribute(atts, value, line);
            }
            // Gravity here positions the children inside the layout. -1 keeps the default.
            if (gravity != -1) {
                line.setGravity(gravity);
            }
            // The root's params are built directly from size, so the WRAP_CONTENT defaults in
            // params and params1 play no part on this path.
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(size[0], size[1]);
            params2.setMargins(margins[0], margins[1], margins[2], margins[3]);
            line.setPadding(padding[0], padding[1], padding[2], padding[3]);
            line.setLayoutParams(params2);
        } else {
            // True attaches LinearLayout params and uses weight and layout gravity. False attaches
            // params1, filled with rules in the loop below.
            linearParams = xmlParse.checkLinearParent(params, params1, parent);
            // xml中真正的line节点
            int count = xml.getAttributeCount();
            if (count == -1)
                return line;
            for (int i = 0; i < count; i++) {
                String atts = xml.getAttributeName(i);
                String value = xml.getAttributeValue(i);
                applyRelativeAttribute(atts, value, line);
                if (!linearParams) {
                    xmlParse.parseRelativeRule(atts, value, params1);
                    xmlParse.parseRelativeAlign(atts, value, params1);
                }
            }
            // Gravity is applied on both paths, before padding and params.
            if (gravity != -1) {
                line.setGravity(gravity);
            }
            
            line.setPadding(padding[0], padding[1], padding[2], padding[3]);

            // Weight and layout gravity are copied only when set (not -1) and only on the linear
            // path.
            if (linearParams) {
                params.width = size[0];
                params.height = size[1];
                if (layoutWeight != -1) {
                    params.weight = layoutWeight;
                }
                if (layoutGravity != -1) {
                    params.gravity = layoutGravity;
                }
                params.setMargins(margins[0], margins[1], margins[2], margins[3]);
                line.setLayoutParams(params);
            } else {
                params1.width = size[0];
                params1.height = size[1];
                params1.setMargins(margins[0], margins[1], margins[2], margins[3]);
                line.setLayoutParams(params1);
            }
        }
        return line;
    }

    /**
     * No RelativeLayout-specific attributes are read; every attribute goes to the base handling.
     */
    private void applyRelativeAttribute(String atts, String value, RelativeLayout view) {
       super.applyAttribute(atts, value, view);
    }
}
