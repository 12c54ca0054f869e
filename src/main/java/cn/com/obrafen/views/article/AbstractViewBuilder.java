/*
 * Builds a ViewPager from one XML element for a layout built at run time: a subclass supplies the
 * pager, each attribute is handed to the inherited applyAttribute, and the inherited padding,
 * size, margin, weight and gravity values are then copied onto layout params. The parser's
 * checkLinearParent decides from the parent view whether LinearLayout or RelativeLayout params are
 * used, and only the relative branch also parses positioning rules from the attributes.
 */
package cn.com.obrafen.views.article;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import cn.com.obrafen.views.attr.AttributeViewBuilder;

import org.xmlpull.v1.XmlPullParser;

// viewpager带属性
public abstract class AbstractViewBuilder extends AttributeViewBuilder {

    public AbstractViewBuilder(Context context, LayoutXmlParser xmlParse) {
        super(context, xmlParse);
    }

    /**
     * Called once at the start of every inflateView; the returned pager is the view that gets
     * configured and returned.
     */
    protected abstract ViewPager createPager();

    public View inflateView(XmlPullParser xml, View parentView) {
        ViewGroup viewPager = createPager();
        LinearLayout.LayoutParams linearLayoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams relativeLayoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        boolean isLinearLayout = xmlParse.checkLinearParent(linearLayoutParams,
                relativeLayoutParams, parentView);
        int attrCount = xml.getAttributeCount();

        // XmlPullParser returns -1 when the current event is not a start tag, so the pager comes
        // back with no padding or layout params applied.
        if (attrCount == -1) return viewPager;

        for (int i = 0; i < attrCount; i++) {
            String name = xml.getAttributeName(i);
            String value = xml.getAttributeValue(i);
            applyAttribute(name, value, viewPager);
            if (!isLinearLayout) {
                // Relative rules and alignments are collected attribute by attribute, since
                // RelativeLayout params need them set one at a time before being attached.
                xmlParse.parseRelativeRule(name, value, relativeLayoutParams);
                xmlParse.parseRelativeAlign(name, value, relativeLayoutParams);
            }
        }
        // Runs after the loop so that every attribute has passed through applyAttribute before the
        // inherited padding, size and margin values are read.
        viewPager.setPadding(padding[0], padding[1], padding[2],
                padding[3]);
        if (isLinearLayout) {
            linearLayoutParams.width = size[0];
            linearLayoutParams.height = size[1];
            // A value of -1 marks weight and gravity as unset, leaving the
            // LinearLayout.LayoutParams defaults in place.
            if (layoutWeight != -1)
                linearLayoutParams.weight = layoutWeight;
            if (layoutGravity != -1)
                linearLayoutParams.gravity = layoutGravity;
            linearLayoutParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
            viewPager.setLayoutParams(linearLayoutParams);
        } else {
            relativeLayoutParams.width = size[0];
            relativeLayoutParams.height = size[1];
            relativeLayoutParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
            viewPager.setLayoutParams(relativeLayoutParams);
        }
        return viewPager;
    }
}
