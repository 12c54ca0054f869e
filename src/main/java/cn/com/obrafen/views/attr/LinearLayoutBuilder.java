/*
 * Builds a LinearLayout from the current XML tag, adding weightSum and orientation to the base
 * attributes. A null parent marks the root layout. The root always gets LinearLayout params built
 * directly from the parsed size and no relative rules. A non-null parent goes through the same
 * linear-or-relative parent check as the other builders. Orientation and weightSum are fields that
 * are reset at the start of each call, while the inherited layout fields are not.
 */
package cn.com.obrafen.views.attr;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.obrafen.views.article.LayoutXmlParser;
import cn.com.drararel.util.ListUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * LinearLayout详细参数设置
 */
public class LinearLayoutBuilder extends AttributeViewBuilder {
    // 总权重值
    private int weightSum = 1;
    // 线性是纵向还是横向
    private boolean vertical = false;
    /**
     * Stores the last parent check result for this builder. The root path neither sets nor reads
     * it.
     */
    private boolean linearParams = true;

    public LinearLayoutBuilder(Context context, LayoutXmlParser xmlParse) {
        super(context, xmlParse);
    }

    /**
     * LinearLayout详细配置
     */
    public View createLinearLayout(XmlPullParser xml, View parent) {
        LinearLayout line = new LinearLayout(context);
        // Both fields are reset before parsing, so a previous tag's orientation or weightSum never
        // leaks into this one.
        vertical = false;
        weightSum = 1;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // A null parent means this is the root layout. There is no parent type to check, so it
        // always uses LinearLayout params.
        if (parent == null) {
            // 根布局，将属性填充到线性布局中即可
            int count = xml.getAttributeCount();
            // -1 means the parser is not on a start tag. The layout is returned with its defaults
            // and no params.
            if (count == -1)
                return line;
            for (int i = 0; i < count; i++) {
                String atts = xml.getAttributeName(i);
                String value = xml.getAttributeValue(i);
                applyLinearAttribute(atts, value, line);

            }
            // 根线性布局
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(size[0], size[1]);

            if (layoutWeight != -1) {
                params2.weight = layoutWeight;
            }
            // weightSum stays at 1 unless an attribute changes it. A declared weightSum of 1 is
            // therefore treated like no attribute, and the layout keeps its own default.
            if (weightSum != 1) {
                line.setWeightSum(weightSum);
            }
            // Gravity positions the children inside this layout, unlike layoutGravity, which
            // positions this layout in its parent.
            if (gravity != -1) {
               line.setGravity(gravity);
            }
            if (layoutGravity != -1) {
                params2.gravity = layoutGravity;
            }
            // vertical is reset on each call, so a missing or non-vertical orientation
            // gives HORIZONTAL.
            line.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            // The root's margins go on its own params, while padding is applied to the layout
            // itself.
            params2.setMargins(margins[0], margins[1], margins[2], margins[3]);
            line.setPadding(padding[0], padding[1], padding[2], padding[3]);
            line.setLayoutParams(params2);
        } else {
            // The result selects the params object: true uses LinearLayout params (weight,
            // layout_gravity), false uses RelativeLayout params with rules.
            linearParams = xmlParse.checkLinearParent(params, params1, parent);
            // xml中真正的line节点
            int count = xml.getAttributeCount();
            if (count == -1)
                return line;
            for (int i = 0; i < count; i++) {
                String atts = xml.getAttributeName(i);
                String value = xml.getAttributeValue(i);
                applyLinearAttribute(atts, value, line);
                if (!linearParams) {
                    xmlParse.parseRelativeRule(atts, value, params1);
                    xmlParse.parseRelativeAlign(atts, value, params1);
                }
            }

            // Same rule as the root path: a weightSum of 1 is never applied.
            if (weightSum != 1) {
                line.setWeightSum(weightSum);
            }
            if (gravity != -1) {
                line.setGravity(gravity);
            }
            // Orientation is always set explicitly, so an absent attribute gives HORIZONTAL.
            line.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            line.setPadding(padding[0], padding[1], padding[2], padding[3]);

            // On the relative path, weight and layout gravity are dropped because RelativeLayout
            // params have no such fields.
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
                line.setLayoutParams(params);
            } else {
                params1.width = size[0];
                params1.height = size[1];
                params1.setMargins(margins[0], margins[1], margins[2], margins[3]);
                line.setLayoutParams(params1);
            }
        }
        return line;
    }

    private void applyLinearAttribute(String atts, String value, LinearLayout view) {
       super.applyAttribute(atts, value, view);
        // Only "vertical", in any case, sets vertical. Any other value, such as "horizontal" or a
        // typo, leaves it false.
        if (atts.equalsIgnoreCase("orientation")) {
            if (value.equalsIgnoreCase("vertical")) {
                vertical = true;// 默认是横向
            }
        } else if (atts.equalsIgnoreCase("weightSum")) {
            // The value is parsed with 1 passed as the second argument. The result is applied only
            // when it differs from 1.
            weightSum = ListUtils.parseInt(value, 1);
        }
    }
}
