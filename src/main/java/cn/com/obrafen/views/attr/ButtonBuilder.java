/*
 * Builds a Button from the XML tag the parser is currently on. Each attribute goes through the
 * inherited text handler. If the parent is not linear, the attribute is also parsed into
 * RelativeLayout rules and alignments. Afterwards the collected gravity, padding, size, weight,
 * layout gravity and margins are written onto the button and onto whichever of the two
 * LayoutParams matches the parent.
 */
package cn.com.obrafen.views.attr;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.obrafen.views.article.LayoutXmlParser;

import org.xmlpull.v1.XmlPullParser;

public class ButtonBuilder extends TextBaseBuilder {

    public ButtonBuilder(Context context, LayoutXmlParser xmlParse) {
        super(context, xmlParse);
    }

    /**
     * BUtton
     */
    public View createButton(XmlPullParser xml, View parent) {
        Button button = new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The result picks which params object is filled and attached. True means LinearLayout
        // params with weight and layout_gravity. False means RelativeLayout params with rules.
        boolean linearParams = xmlParse.checkLinearParent(params, params1, parent);
        int count = xml.getAttributeCount();
        // XmlPullParser returns -1 when it is not on a start tag. In that case the button is
        // returned bare, with no padding or layout params.
        if (count == -1)
            return button;
        for (int i = 0; i < count; i++) {
            String atts = xml.getAttributeName(i);
            String value = xml.getAttributeValue(i);
            applyButtonAttribute(atts, value, button);
            // Relative rules are parsed only for a non-linear parent, because only params1 is
            // attached in that case.
            if (!linearParams) {
                xmlParse.parseRelativeRule(atts, value, params1);
                xmlParse.parseRelativeAlign(atts, value, params1);
            }
        }

        // Gravity is applied here and not in most sibling builders. A value of -1 keeps the
        // button's default.
        if (gravity != -1) {
            button.setGravity(gravity);
        }
        button.setPadding(padding[0], padding[1], padding[2], padding[3]);
        if (linearParams) {
            // Whatever the parser left in size replaces the WRAP_CONTENT values set at
            // construction. If nothing was written, size is still {0, 0}.
            params.width = size[0];
            params.height = size[1];
            if (layoutWeight != -1) {
                params.weight = layoutWeight;
            }
            if (layoutGravity != -1) {
                params.gravity = layoutGravity;
            }
            params.setMargins(margins[0], margins[1], margins[2], margins[3]);
            button.setLayoutParams(params);
        } else {
            params1.width = size[0];
            params1.height = size[1];
            params1.setMargins(margins[0], margins[1], margins[2], margins[3]);
            button.setLayoutParams(params1);
        }
        return button;
    }

    /**
     * Buttons have no handling of their own; every attribute goes through the text builder's
     * handler.
     */
    protected void applyButtonAttribute(String atts, String value, Button button) {
        super.applyTextAttribute(atts, value, button);// 暂用父label
    }
}
