/*
 * Builds a plain View from the current XML start tag. Each attribute goes through the inherited
 * applyAttribute. When checkLinearParent reports a non-linear parent, each attribute also goes
 * through the relative-rule and alignment parsers into a RelativeLayout.LayoutParams. After the
 * loop, the inherited padding, size and margin fields are copied onto the chosen LayoutParams,
 * plus weight and gravity for a linear parent only, and that LayoutParams is set on the view.
 */
package cn.com.obrafen.views.attr;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.obrafen.views.article.LayoutXmlParser;

import org.xmlpull.v1.XmlPullParser;

public class PlainViewParser extends AttributeViewBuilder {

	public PlainViewParser(Context context, LayoutXmlParser xmlParse) {
		super(context, xmlParse);
	}

	public View createView(XmlPullParser parser, View parent) {
		View view = new View(context);
		LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams rParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Both LayoutParams objects are made up front; the returned flag picks which one the view
		// finally gets and whether relative rules are parsed at all.
		boolean isLogicControlLayout = xmlParse.checkLinearParent(linearParam, rParam, parent);

		int count = parser.getAttributeCount();
		// XmlPullParser returns -1 when it is not on a start tag, so the bare view comes back with
		// no padding or LayoutParams applied.
		if (count == -1) {
			return view;
		}
		for (int i = 0; i < count; i++) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			applyAttribute2(name, value, view);
			if (!isLogicControlLayout) {
				xmlParse.parseRelativeRule(name, value, rParam);
				xmlParse.parseRelativeAlign(name, value, rParam);
			}
		}
		// ***********最终设置*******************************
		view.setPadding(padding[0], padding[1], padding[2], padding[3]);
		if (isLogicControlLayout) {
			linearParam.width = size[0];
			linearParam.height = size[1];
			// -1 means the value was never set, so the weight and gravity the constructor gave are
			// kept.
			if (layoutWeight != -1) {
				linearParam.weight = layoutWeight;
			}
			if (layoutGravity != -1) {
				linearParam.gravity = layoutGravity;
			}
			linearParam.setMargins(margins[0], margins[1], margins[2],
					margins[3]);
			view.setLayoutParams(linearParam);
		} else {
			rParam.width = size[0];
			rParam.height = size[1];
			rParam.setMargins(margins[0], margins[1], margins[2], margins[3]);
			view.setLayoutParams(rParam);
		}
		return view;
	}

	private void applyAttribute2(String atts, String value, View view) {
		super.applyAttribute(atts, value, view);
	}
}
