/*
 * Builds a GifView from the current XML tag. Attributes go through the base handling and, for a
 * non-linear parent, the RelativeLayout rule parsers. A scaleType value is stored as the view's
 * plain tag. Padding, size, margins and linear-only weight and layout gravity are then applied,
 * and the view is attached to the LayoutParams matching the parent.
 */
package cn.com.obrafen.views.attr;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.obrafen.views.article.LayoutXmlParser;
import cn.com.obrafen.widget.GifView;

import org.xmlpull.v1.XmlPullParser;

public class GifViewBuilder extends AttributeViewBuilder {


    public GifViewBuilder(Context context, LayoutXmlParser xmlParse) {
        super(context, xmlParse);
    }

    public View createGifView(XmlPullParser xml, View parent) {
        GifView gif = new GifView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        boolean linearParams = xmlParse.checkLinearParent(params, params1, parent);
        int count = xml.getAttributeCount();
        // -1 from getAttributeCount means the parser is not on a start tag. The view is then
        // returned without params.
        if (count == -1)
            return gif;
        for (int i = 0; i < count; i++) {
            String atts = xml.getAttributeName(i);
            String value = xml.getAttributeValue(i);
            applyAttribute(atts, value, gif);
            if (!linearParams) {
                xmlParse.parseRelativeRule(atts, value, params1);
                xmlParse.parseRelativeAlign(atts, value, params1);
            }
            // The scaleType string is kept unparsed in the untyped tag slot, replacing any tag set
            // earlier (for example by an id parser). For scaleType="centerCrop" the tag becomes
            // that exact string.
            if (atts.equalsIgnoreCase("scaleType")) {
                gif.setTag(value);
            }
        }

        // Padding comes from the shared array, which is all zeros unless a padding attribute was
        // parsed.
        gif.setPadding(padding[0], padding[1], padding[2], padding[3]);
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
            gif.setLayoutParams(params);
        } else {
            // On the relative path, weight and layout gravity are not used.
            params1.width = size[0];
            params1.height = size[1];
            params1.setMargins(margins[0], margins[1], margins[2], margins[3]);
            gif.setLayoutParams(params1);
        }
        return gif;
    }

}
