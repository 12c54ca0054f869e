/*
 * Builds a RoundAngleImageView from the current XML start tag, using the same steps as
 * PlainViewParser. Shared attributes go through applyAttribute, and relative rules are parsed only
 * for a non-linear parent. The inherited padding, size and margin fields are applied after the
 * loop. Three view-specific attributes are checked on each pass, after the shared handling has
 * already seen them.
 */
package cn.com.obrafen.views.attr;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.obrafen.views.article.LayoutXmlParser;
import cn.com.obrafen.widget.RoundAngleImageView;

import org.xmlpull.v1.XmlPullParser;

public class RoundAngleImageParser extends AttributeViewBuilder {

	public RoundAngleImageParser(Context context, LayoutXmlParser xmlParse) {
		super(context, xmlParse);
	}
	
	public View createView(XmlPullParser parser, View parent) {
		RoundAngleImageView img = new RoundAngleImageView(context);
		LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams rParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		boolean isLogicControlLayout = xmlParse.checkLinearParent(linearParam, rParam, parent);

		int count = parser.getAttributeCount();
		// -1 means the parser is not on a start tag; the image is returned without padding or
		// LayoutParams.
		if (count == -1) {
			return img;
		}
		for (int i = 0; i < count; i++) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			applyAttribute(name, value, img);
			if (!isLogicControlLayout) {
				xmlParse.parseRelativeRule(name, value, rParam);
				xmlParse.parseRelativeAlign(name, value, rParam);
			}
			// Names match case-insensitively; scaleType is only kept as the raw string in the
			// view's tag and is not applied to the image here.
			if(name.equalsIgnoreCase("scaleType")) {
				img.setTag(value);
			} else if(name.equalsIgnoreCase("roundWidth")) {
				// Integer.parseInt throws NumberFormatException for a value such as "5dp", and
				// that exception leaves createView before any LayoutParams are set.
				img.setRoundWidth(Integer.parseInt(value));
			}else if(name.equalsIgnoreCase("roundHeight")) {
				img.setRoundHeight(Integer.parseInt(value));
			}
		}
		// ***********最终设置*******************************
		img.setPadding(padding[0], padding[1], padding[2], padding[3]);
		// Weight and gravity are copied only for a linear parent, and only when not -1;
		// RelativeLayout params get size and margins alone.
		if (isLogicControlLayout) {
			linearParam.width = size[0];
			linearParam.height = size[1];
			if (layoutWeight != -1) {
				linearParam.weight = layoutWeight;
			}
			if (layoutGravity != -1) {
				linearParam.gravity = layoutGravity;
			}
			linearParam.setMargins(margins[0], margins[1], margins[2],
					margins[3]);
			img.setLayoutParams(linearParam);
		} else {
			rParam.width = size[0];
			rParam.height = size[1];
			rParam.setMargins(margins[0], margins[1], margins[2], margins[3]);
			img.setLayoutParams(rParam);
		}
		return img;
	}	
}
