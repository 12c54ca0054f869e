/*
 * Builds a LoadingImage from the current XML tag. Attributes go through the base handling and, for
 * a non-linear parent, the RelativeLayout rule and alignment parsers. A scaleType value is kept as
 * the view's plain tag. Padding, size, margins and linear-only weight and layout gravity are then
 * applied, and the view is attached to the LayoutParams that match the parent.
 */
package cn.com.obrafen.views.attr;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.obrafen.views.article.LayoutXmlParser;
import cn.com.obrafen.widget.LoadingImage;

import org.xmlpull.v1.XmlPullParser;

/**
 * LoadingImage的属性设置
 */
public class LoadingImageBuilder extends AttributeViewBuilder {
    public LoadingImageBuilder(Context context, LayoutXmlParser xmlParse) {
        super(context, xmlParse);
    }

    public View createLoadingImage(XmlPullParser xml, View parent) {
        // The two -1 arguments are passed straight to the LoadingImage constructor.
        LoadingImage loading = new LoadingImage(context, -1, -1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        boolean linearParams = xmlParse.checkLinearParent(params, params1, parent);
        int count = xml.getAttributeCount();
        // -1 means the parser is not on a start tag. The view is returned without padding or
        // params.
        if (count == -1)
            return loading;
        for (int i = 0; i < count; i++) {
            String atts = xml.getAttributeName(i);
            String value = xml.getAttributeValue(i);
            applyAttribute(atts, value, loading);
            if (!linearParams) {
                xmlParse.parseRelativeRule(atts, value, params1);
                xmlParse.parseRelativeAlign(atts, value, params1);
            }
            // The raw scaleType string replaces the view's untyped tag. It is not applied as a
            // scale type here.
            if (atts.equalsIgnoreCase("scaleType")) {
                loading.setTag(value);
            }
        }

        // Gravity may be parsed but is not applied to this view.
        loading.setPadding(padding[0], padding[1], padding[2], padding[3]);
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
            loading.setLayoutParams(params);
        } else {
            // Only size and margins go onto the relative params; weight and layout gravity are
            // ignored on this path.
            params1.width = size[0];
            params1.height = size[1];
            params1.setMargins(margins[0], margins[1], margins[2], margins[3]);
            loading.setLayoutParams(params1);
        }
        return loading;
    }
}
