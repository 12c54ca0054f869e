/*
 * Builds a JianBianIndexItem from the current XML tag. Its attributes get only the base handling
 * plus, for a non-linear parent, RelativeLayout rules and alignments. The collected padding, size,
 * margins and linear-only weight and layout gravity are then applied, and the item is attached to
 * the params matching the parent. Unlike its siblings, the method returns the concrete item type.
 */
package cn.com.obrafen.views.attr;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.obrafen.views.article.LayoutXmlParser;
import cn.com.obrafen.views.widget.JianBianIndexItem;

import org.xmlpull.v1.XmlPullParser;

public class JianBianIndexItemBuilder extends AttributeViewBuilder {

    public JianBianIndexItemBuilder(Context context, LayoutXmlParser xmlParse) {
        super(context, xmlParse);
    }

    /**
     * JianBianIndexItem详细配置
     */
    public JianBianIndexItem createIndexItem(XmlPullParser xml, View parent) {
        // A fresh item is made on every call, but the inherited padding, size and margin arrays
        // are not cleared here.
        JianBianIndexItem item = new JianBianIndexItem(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Whether the parent counts as linear decides which of the two params objects is filled
        // and attached.
        boolean linearParams = xmlParse.checkLinearParent(params, params1, parent);
        // A count of -1 means the parser is not on a start tag. The item is returned without
        // layout params.
        int count = xml.getAttributeCount();
        if (count == -1)
            return item;
        for (int i = 0; i < count; i++) {
            String atts = xml.getAttributeName(i);
            String value = xml.getAttributeValue(i);
            applyItemAttribute(atts, value, item);
            if (!linearParams) {
                xmlParse.parseRelativeRule(atts, value, params1);
                xmlParse.parseRelativeAlign(atts, value, params1);
            }
        }

        // Gravity is parsed into the field but not applied to this view.
        item.setPadding(padding[0], padding[1], padding[2], padding[3]);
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
            item.setLayoutParams(params);
        } else {
            // On the relative path only size and margins are copied; rules were already written
            // into params1 in the loop.
            params1.width = size[0];
            params1.height = size[1];
            params1.setMargins(margins[0], margins[1], margins[2], margins[3]);
            item.setLayoutParams(params1);
        }
        return item;
    }

    /**
     * This item has no attributes of its own, so it only forwards to the base handling.
     */
    private void applyItemAttribute(String atts, String value, View view) {
        super.applyAttribute(atts, value, view);
    }
}
