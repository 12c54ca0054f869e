/*
 * Writes an article title into a TextView, with the white prefix icon placed before it when the
 * article's property level is positive.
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

public class GreenTitleUtil {

    /**
     * 设置标题前的文字
     * @param mContext             上下文
     * @param text                 文字控件
     * @param densiTy              比例
     * @param articleItem          文章实体
     */
    public static void setTitlePrefix(Context mContext, TextView text, float densiTy, final ArticleItem articleItem) {
        // Only a null view is ignored; articleItem and its property are dereferenced without a
        // check, so both must be non-null.
        if (text == null)
            return;

        if (articleItem.getProperty().getLevel() > 0) {
            // Both branches clear the text first, so calling this again on the same view replaces
            // the title instead of appending a second copy.
            text.setText("");
            Drawable firstDrawable = mContext.getResources().getDrawable(R.drawable.green_title_white_prefix);
            int firstWidth = (int) (firstDrawable.getMinimumWidth() * densiTy);
            int firstHeight = (int) (firstDrawable.getMinimumHeight() * densiTy);
            firstDrawable.setBounds(0, 0, firstWidth, firstHeight);
            DrawableSpan firstVerticalImageSpan = new DrawableSpan(firstDrawable);
            SpannableString firstSpannableString = new SpannableString("图片" + "  ");
            // Same sizing and span layout as GreenColumnListAdapter.setTitlePrefix: the icon
            // replaces the first two characters, and two spaces follow before the title.
            firstSpannableString.setSpan(firstVerticalImageSpan, 0, firstSpannableString.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append(firstSpannableString);
            text.append(articleItem.getTitle());
        } else {
            text.setText("");
            text.append(articleItem.getTitle());
        }
    }
}
