/*
 * Builds an IndexHeadCircularViewPager from the current XML tag. Each attribute passes through the
 * shared base handling. For a non-linear parent it also goes through the RelativeLayout rule and
 * alignment parsers. The collected padding, size, margins and, for a linear parent, weight and
 * layout gravity are then set on the pager and on the matching LayoutParams.
 */
package cn.com.obrafen.views.attr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.obrafen.views.article.LayoutXmlParser;
import cn.com.obrafen.views.index.head.IndexHeadCircularViewPager;

import org.xmlpull.v1.XmlPullParser;

/**
 * index头部循环Pager
 */
public class CircularPagerBuilder extends AttributeViewBuilder {
    public CircularPagerBuilder(Context context, LayoutXmlParser xmlParse) {
        super(context, xmlParse);
    }

    public View createCircularPager(XmlPullParser xml, View parent) {
        // The pager is typed as ViewGroup, so only ViewGroup and View methods are used on it
        // below.
        ViewGroup pager = new IndexHeadCircularViewPager(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // True selects the LinearLayout params path; false selects the RelativeLayout params path.
        boolean linearParams = xmlParse.checkLinearParent(params, params1, parent);
        int count = xml.getAttributeCount();
        // A count of -1 means the parser is not on a start tag. The pager is then returned with no
        // layout params.
        if (count == -1)
            return pager;
        for (int i = 0; i < count; i++) {
            String atts = xml.getAttributeName(i);
            String value = xml.getAttributeValue(i);
            applyAttribute(atts, value, pager);
            if (!linearParams) {
                xmlParse.parseRelativeRule(atts, value, params1);
                xmlParse.parseRelativeAlign(atts, value, params1);
            }
        }

        // A gravity attribute is parsed into the inherited field but never applied to the pager.
        pager.setPadding(padding[0], padding[1], padding[2], padding[3]);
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
            pager.setLayoutParams(params);
        } else {
            // RelativeLayout params have no weight or layout_gravity, so those values are dropped
            // on this path.
            params1.width = size[0];
            params1.height = size[1];
            params1.setMargins(margins[0], margins[1], margins[2], margins[3]);
            pager.setLayoutParams(params1);
        }
        return pager;
    }

}
