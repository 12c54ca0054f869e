/*
 * Builds a FullVideoView from the current XML tag. Attributes go through the base handling and,
 * for a non-linear parent, the RelativeLayout rule and alignment parsers. A scaleType value is
 * stored as the view's plain tag. Padding, size, margins and linear-only weight and layout gravity
 * are then applied, and the view is attached to the LayoutParams that match the parent.
 */
package cn.com.obrafen.views.attr;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.obrafen.views.article.LayoutXmlParser;
import cn.com.obrafen.widget.FullVideoView;

import org.xmlpull.v1.XmlPullParser;

public class VideoViewBuilder extends AttributeViewBuilder {

    public VideoViewBuilder(Context context, LayoutXmlParser xmlParse) {
        super(context, xmlParse);
    }

    public View createVideoView(XmlPullParser xml, View parent) {
        // The view is typed as FrameLayout, so only FrameLayout and View methods are used below.
        FrameLayout video = new FullVideoView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        boolean linearParams = xmlParse.checkLinearParent(params, params1, parent);
        int count = xml.getAttributeCount();
        // -1 means the parser is not on a start tag. The video view is returned without padding or
        // params.
        if (count == -1)
            return video;
        for (int i = 0; i < count; i++) {
            String atts = xml.getAttributeName(i);
            String value = xml.getAttributeValue(i);
            applyAttribute(atts, value, video);
            if (!linearParams) {
                xmlParse.parseRelativeRule(atts, value, params1);
                xmlParse.parseRelativeAlign(atts, value, params1);
            }
            // The scaleType string replaces the untyped tag and is not otherwise applied. For
            // scaleType="fitCenter" the tag becomes "fitCenter".
            if (atts.equalsIgnoreCase("scaleType")) {
                video.setTag(value);
            }
        }

        video.setPadding(padding[0], padding[1], padding[2], padding[3]);
        // True from the parent check selects these LinearLayout params, with weight and layout
        // gravity applied only when not -1.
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
            video.setLayoutParams(params);
        } else {
            // The relative path copies only size and margins; rules were written into params1
            // during the loop.
            params1.width = size[0];
            params1.height = size[1];
            params1.setMargins(margins[0], margins[1], margins[2], margins[3]);
            video.setLayoutParams(params1);
        }
        return video;
    }
}
