/*
 * Replaces a text view's content with an article title, drawing an icon in front of it at x times
 * the icon's size when the article's level is above 0.
 */
package cn.com.obrafen.businessweek.green;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.attr.DrawableSpan;

public class GreenTitleUtils {

    public static void setTitleWithPrefix(Context context, TextView pageTitleTextView, float x, final ArticleItem articleItem) {
        if (pageTitleTextView == null) {
            return;
        }
        // Both branches clear the view first, so repeated calls never stack prefixes or titles;
        // the icon takes the place of the first two characters of the string.
        if (articleItem.getProperty().getLevel() > 0) {
            pageTitleTextView.setText("");
            Drawable d = context.getResources().getDrawable(R.drawable.green_title_white_prefix);
            d.setBounds(0, 0, (int) (d.getMinimumWidth() * x), (int) (d.getMinimumHeight() * x));
            DrawableSpan span = new DrawableSpan(d);
            SpannableString ss = new SpannableString("图片  ");
            ss.setSpan(span, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            pageTitleTextView.append(ss);
            pageTitleTextView.append(articleItem.getTitle());
        } else {
            pageTitleTextView.setText("");
            pageTitleTextView.append(articleItem.getTitle());
        }

    }

}
