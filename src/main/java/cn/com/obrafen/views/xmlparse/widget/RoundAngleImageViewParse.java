/*
 * Creates a RoundAngleImageView from the attributes at the parser's current start tag and fits its
 * layout params to the parent type. Besides the shared attribute handling through the inherited
 * parse and xmlParse's alignment rules, it reads roundWidth and roundHeight as integers for the
 * corner size. After the loop, padding, size and margins are applied to the view. Weight and
 * gravity are applied only when the parent is linear.
 */
package cn.com.obrafen.views.xmlparse.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.obrafen.views.xmlparse.XMLParse;
import cn.com.obrafen.widget.RoundAngleImageView;

import org.xmlpull.v1.XmlPullParser;

/**
 * 圆角图片控件
 * 
 */
public class RoundAngleImageViewParse extends BaseViewParse {

	public RoundAngleImageViewParse(Context context, XMLParse xmlParse) {
		super(context, xmlParse);
	}

	public View createRoundAngleImageView(XmlPullParser parser, View parentView) {
		RoundAngleImageView view = new RoundAngleImageView(mContext);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Decides the params type before any attribute is read, since alignment parsing depends on
		// it.
		boolean isParentLinear = xmlParse.isLinearLayoutParent(linearParams,
				relativeParams, parentView);
		int count = parser.getAttributeCount(); // 属性个数
		// -1 is the XmlPullParser answer when not on a start tag; the view then has no params set.
		if (count == -1)
			return view;
		for (int position = 0; position < count; position++) {
			String attrName = parser.getAttributeName(position);
			String nameValue = parser.getAttributeValue(position);
			parse(attrName, nameValue, view);
			if (!isParentLinear) {
				xmlParse.parseAlignAnchor(attrName, nameValue, relativeParams);
				xmlParse.parseAlignParent(attrName, nameValue, relativeParams);
			}
			// Only kept as the view tag; no scale type is applied here.
			if (attrName.equalsIgnoreCase("scaleType")) {
				view.setTag(nameValue);
			}
			// The value must be a plain integer such as "8"; a value like "8dp" makes
			// Integer.parseInt throw NumberFormatException and aborts the whole view creation.
			if (attrName.equalsIgnoreCase("roundWidth")) {
				view.setRoundWidth(Integer.parseInt(nameValue));
			} else if (attrName.equalsIgnoreCase("roundHeight")) {
				view.setRoundHeight(Integer.parseInt(nameValue));
			}
		}
		view.setPadding(padding[0], padding[1], padding[2], padding[3]);
		if (isParentLinear) {
			linearParams.width = xy[0];
			linearParams.height = xy[1];
			// Both weight and gravity use -1 to mean not given, so defaults from the params
			// constructor stay.
			if (weight != -1) {
				linearParams.weight = weight;
			}
			if (layout_gravity != -1) {
				linearParams.gravity = layout_gravity;
			}
			linearParams.setMargins(margin[0], margin[1], margin[2], margin[3]);
			view.setLayoutParams(linearParams);
		} else {
			// The relative branch takes size and margins only, with alignment rules already added
			// inside the loop.
			relativeParams.width = xy[0];
			relativeParams.height = xy[1];
			relativeParams.setMargins(margin[0], margin[1], margin[2],
					margin[3]);
			view.setLayoutParams(relativeParams);
		}
		return view;
	}

}
