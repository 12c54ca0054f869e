/*
 * Builds an ImageView from the current XML tag. Each attribute first goes through the base
 * handling and then through image-specific handling: scale type, a "use" marker, and max width and
 * height. For a non-linear parent each attribute is also parsed into RelativeLayout rules. After
 * the loop, padding, size, margins and linear-only weight and layout gravity are applied to the
 * image and to the matching LayoutParams.
 */
package cn.com.obrafen.views.attr;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.obrafen.views.R;
import cn.com.obrafen.views.article.LayoutXmlParser;
import cn.com.drararel.util.ImageUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * 设置ImageView的属性的帮助类
 */
public class ImageViewBuilder extends AttributeViewBuilder{

    public ImageViewBuilder(Context context, LayoutXmlParser xmlParse) {
        super(context, xmlParse);
    }

    /**
     * 3、对imageview设置
     */
    private void applyImageAttribute(String atts, String value, ImageView view) {
        // The base step runs first, so padding, size and margins are recorded before the
        // image-only attributes are checked.
        super.applyAttribute(atts, value, view);// 父类
        applyImageExtras(atts, value, view);
    }

    /**
     * 特殊对待imageview
     * 
     * @param atts
     * @param value
     * @param view
     */
    private void applyImageExtras(String atts, String value, ImageView view) {
        // scaleType is applied to the view and also kept under the R.id.scale_type key. The same
        // string can be read back later; for example "fitXY" is both set and stored.
        if (atts.equalsIgnoreCase("scaleType")) {
            ImageUtils.setScaleType(view, value);  // 设置scaleType类型
            view.setTag(R.id.scale_type, value);
        } else if (atts.equals("use")) {
            view.setTag(R.id.img_use, value);
        } else if (atts.equalsIgnoreCase("maxWidth")) {
            // maxWidth and maxHeight are converted by the parser's dimension routine before being
            // set on the view.
            view.setMaxWidth(xmlParse.parseDimension(value));
        } else if (atts.equalsIgnoreCase("maxHeight")) {
            view.setMaxHeight(xmlParse.parseDimension(value));
        }
    }

    /***************************************************************
     * image 相关
     **************************************************************/
    public View createImageView(XmlPullParser xml, View parent) {
        ImageView image = new ImageView(context);
        // 1、布局类型参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // True fills and attaches the LinearLayout params; false fills and attaches the
        // RelativeLayout params.
        boolean linearParams = xmlParse.checkLinearParent(params, params1, parent);
        
        // 2、获取标签的属性
        int count = xml.getAttributeCount();
        // -1 means the parser is not positioned on a start tag. The image is returned without
        // padding or params.
        if (count == -1)
            return image;
        
        for (int i = 0; i < count; i++) {
            String atts = xml.getAttributeName(i);
            String value = xml.getAttributeValue(i);

            // 3、对imageview设置
            applyImageAttribute(atts, value, image);
            
            if (!linearParams) {// 相对布局
                xmlParse.parseRelativeRule(atts, value, params1);
                xmlParse.parseRelativeAlign(atts, value, params1);
            }
        }
        
        // Gravity may have been parsed into the field but is not applied to an ImageView.
        image.setPadding(padding[0], padding[1], padding[2], padding[3]);
        
        // Weight and layout gravity are copied only when set (not -1) and only on the linear path.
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
            image.setLayoutParams(params);
        } else {
            params1.width = size[0];
            params1.height = size[1];
            params1.setMargins(margins[0], margins[1], margins[2], margins[3]);
            image.setLayoutParams(params1);
        }
        return image;
    }
}
