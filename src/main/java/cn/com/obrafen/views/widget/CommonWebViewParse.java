/*
 * Turns the attributes of the parser's current XML element into a CommonWebView whose layout
 * params suit its parent. Each attribute goes through the inherited parse. When the parent is not
 * a linear layout, each attribute also goes through the anchor and parent alignment rules. After
 * the loop, the inherited padding, xy, margin, weight and layout_gravity fields are read, so they
 * hold whatever the parse calls left there.
 */
package cn.com.obrafen.views.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.obrafen.views.xmlparse.XMLParse;
import cn.com.obrafen.views.xmlparse.widget.BaseViewParse;
import cn.com.obrafen.widget.CommonWebView;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析网页view
 * 
 */
public class CommonWebViewParse extends BaseViewParse {

    public CommonWebViewParse(Context context, XMLParse xmlParse) {
        super(context, xmlParse);
    }

    public View createCommonWebView(XmlPullParser parser, View previousView) {
        CommonWebView view = new CommonWebView(mContext, false);

        LinearLayout.LayoutParams lCParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        RelativeLayout.LayoutParams rCParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Both params objects are built up front, and this result decides which one is filled and
        // attached at the end; the other is dropped.
        boolean isLinearLayout = xmlParse.isLinearLayoutParent(lCParams,
                rCParams, previousView);
        int count = parser.getAttributeCount();
        // XmlPullParser gives -1 when the current event is not a start tag, and the view is then
        // returned with no padding or layout params applied.
        if (count == -1) {
            return view;
        }
        for (int index = 0; index < count; index++) {

            String attr = parser.getAttributeName(index);
            String valAttr = parser.getAttributeValue(index);
            parse(attr, valAttr, view);
            if (!isLinearLayout) {
                xmlParse.parseAlignAnchor(attr, valAttr, rCParams);
                xmlParse.parseAlignParent(attr, valAttr, rCParams);
            }
            if (attr.equalsIgnoreCase("scaleType")) {
                // scaleType 的值存为 view 的 tag
                view.setTag(valAttr);
            }
        }
        view.setPadding(padding[0], padding[1], padding[2], padding[3]);

        if (isLinearLayout) {
            lCParams.width = xy[0];
            lCParams.height = xy[1];
            // Here -1 means unset, so weight and gravity keep their defaults in that case; the
            // relative branch never uses them.
            if (weight != -1) {
                lCParams.weight = weight;
            }
            if (layout_gravity != -1) {
                lCParams.gravity = layout_gravity;
            }
            lCParams.setMargins(margin[0], margin[1], margin[2], margin[3]);
            view.setLayoutParams(lCParams);
        } else {
            rCParams.width = xy[0];
            rCParams.height = xy[1];
            rCParams.setMargins(margin[0], margin[1], margin[2], margin[3]);
            view.setLayoutParams(rCParams);
        }
        return view;
    }
}
