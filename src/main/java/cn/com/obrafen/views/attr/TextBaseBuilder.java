/*
 * Builds a TextView from one template XML element. Each attribute goes through the common handling
 * and then the text-specific branches, and also through relative-rule parsing when the parent is
 * not linear. After the loop, the inherited gravity, padding, size, margins, weight and
 * layout-gravity values are applied to LinearLayout or RelativeLayout params, chosen by the
 * parent. Title read/unread colours, fonts and the scroll-check flag are not applied to the view;
 * they are stored as view tags for binding code to read later.
 */
package cn.com.obrafen.views.attr;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.obrafen.views.R;
import cn.com.obrafen.views.article.LayoutXmlParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * 文本类控件(TextView/Button)的属性设置。模板里的文字属性: text, textColor, textSize, textStyle,
 * lines, maxLines, singleLine, ellipsize；标题的已读/未读颜色和字体(title_default_color/font,
 * title_readed_color/font)与 descCheckScroll 作为 tag 保存，由绑定类在绑定时使用。
 */
public class TextBaseBuilder extends AttributeViewBuilder {

    public TextBaseBuilder(Context context, LayoutXmlParser xmlParse) {
        super(context, xmlParse);
    }

    /**
     * TextView
     */
    public View createTextView(XmlPullParser xml, View parent) {
        TextView text = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Both param types are prepared up front; the returned flag says which one the parent
        // needs, and only that one is filled and set on the view.
        boolean linearParams = xmlParse.checkLinearParent(params, params1, parent);
        int count = xml.getAttributeCount();
        // XmlPullParser returns -1 when it is not on a start tag; the bare TextView is then
        // returned with no attributes or layout params.
        if (count == -1)
            return text;
        for (int i = 0; i < count; i++) {
            String atts = xml.getAttributeName(i);
            String value = xml.getAttributeValue(i);
            applyTextAttribute(atts, value, text);
            if (!linearParams) {
                xmlParse.parseRelativeRule(atts, value, params1);
                xmlParse.parseRelativeAlign(atts, value, params1);
            }
        }
        // -1 marks an unset value, so the TextView keeps its default.
        if (gravity != -1) {
            text.setGravity(gravity);
        }
        text.setPadding(padding[0], padding[1], padding[2], padding[3]);
        // Weight and layout gravity exist only on LinearLayout params, so the relative branch
        // leaves them out.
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
            text.setLayoutParams(params);
        } else {
            params1.width = size[0];
            params1.height = size[1];
            params1.setMargins(margins[0], margins[1], margins[2], margins[3]);
            text.setLayoutParams(params1);
        }
        return text;
    }

    /**
     * 通用属性之外的文字属性
     */
    protected void applyTextAttribute(String atts, String value, TextView view) {
        // Common view attributes are applied first; a name that matches none of the branches below
        // is handled by that call alone.
        super.applyAttribute(atts, value, view);
        String name = LayoutXmlParser.plainName(atts);
        if (name.equalsIgnoreCase("text")) {
            view.setText(value);
        } else if (name.equalsIgnoreCase("textColor")) {
            // Values not starting with # are ignored, and the current colour is kept.
            if (value.startsWith("#")) {
                view.setTextColor(Color.parseColor(value));
            }
        } else if (name.equalsIgnoreCase("textSize")) {
            // parseDimension's result is passed as raw pixels, so no further scaling by a
            // text-size unit happens.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, xmlParse.parseDimension(value));
        } else if (name.equalsIgnoreCase("textStyle")) {
            // A null typeface keeps the default family and applies only the parsed style.
            view.setTypeface(null, parseFont(value));
        } else if (name.equalsIgnoreCase("lines")) {
            view.setLines(parseInt(value, 1));
        } else if (name.equalsIgnoreCase("maxLines")) {
            view.setMaxLines(parseInt(value, 1));
        } else if (name.equalsIgnoreCase("singleLine")) {
            view.setSingleLine(Boolean.parseBoolean(value));
        } else if (name.equalsIgnoreCase("ellipsize")) {
            view.setEllipsize(parseEllipsize(value));
        } else if (name.equals("title_default_color")) {
            view.setTag(R.id.title_default_color, value);
        } else if (name.equals("title_readed_color")) {
            view.setTag(R.id.title_readed_color, value);
        } else if (name.equals("title_default_font")) {
            view.setTag(R.id.title_default_font, value);
        } else if (name.equals("title_readed_font")) {
            view.setTag(R.id.title_readed_font, value);
        } else if (name.equals("descCheckScroll")) {
            view.setTag(R.id.desc_check_scroll, value);
        }
    }

    /**
     * "bold"/"italic"/"bold|italic"，其他为普通字体
     */
    public static int parseFont(String value) {
        if (TextUtils.isEmpty(value))
            return Typeface.NORMAL;
        // These are substring tests, so order and separators do not matter: "italic|bold" gives
        // BOLD_ITALIC, and any value containing "bold" counts as bold.
        boolean bold = value.contains("bold");
        boolean italic = value.contains("italic");
        if (bold && italic)
            return Typeface.BOLD_ITALIC;
        if (bold)
            return Typeface.BOLD;
        if (italic)
            return Typeface.ITALIC;
        return Typeface.NORMAL;
    }

    private static TextUtils.TruncateAt parseEllipsize(String value) {
        if ("start".equalsIgnoreCase(value))
            return TextUtils.TruncateAt.START;
        if ("middle".equalsIgnoreCase(value))
            return TextUtils.TruncateAt.MIDDLE;
        if ("marquee".equalsIgnoreCase(value))
            return TextUtils.TruncateAt.MARQUEE;
        if ("end".equalsIgnoreCase(value))
            return TextUtils.TruncateAt.END;
        // Unknown or null values give null, which setEllipsize takes as no ellipsizing.
        return null;
    }

    private static int parseInt(String value, int def) {
        try {
            // Null, blank or non-numeric input falls back to def: " 3 " gives 3, and "abc" gives
            // def.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
