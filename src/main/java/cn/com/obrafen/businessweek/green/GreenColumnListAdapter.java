/*
 * Supplies article rows for the column list to an AdapterView. setArticleItems replaces the
 * backing list and triggers a redraw, and getCount, getItem and getView then read that list by
 * position. Each getView inflates a row and binds it through GreenColumnItemHolder. It then loads
 * the first thumbnail, puts an icon before the title for items whose property level is positive,
 * and shows the read time. Last, it wires the headset icon to open the listening player for
 * articles with audio.
 */
package cn.com.obrafen.businessweek.green;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.listening.ListeningPlayerActvity;
import cn.com.obrafen.views.attr.DrawableSpan;
import cn.com.drararel.util.DeviceInfo;
import cn.com.drararel.util.ListUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 绿色线上的更多专栏列表页面的 适配器
 */
public class GreenColumnListAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private Context context;
    // 列表数据
    private List<ArticleItem> articleItems = new ArrayList<>();

    /**
     * 设置绿色列表数据，用来显示ui
     *
     * @param articleItems 绿色专栏列表数据
     */
    public void setArticleItems(List<ArticleItem> articleItems) {
        // Stores the caller's list reference; notifyDataSetChanged makes the attached view query
        // getCount and getView again.
        this.articleItems = articleItems;
        notifyDataSetChanged();
    }

    /**
     * 构造函数
     *
     * @param context
     */
    public GreenColumnListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Reports zero rows whenever ListUtils.isNotEmpty rejects the list.
        return ListUtils.isNotEmpty(articleItems) ? articleItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return articleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 设置标题前缀icon，
    private void setTitlePrefix(TextView titleText, float densiTy, final ArticleItem articleItem) {
        // Items whose property level is zero or negative get no icon, so the title appended by
        // getView stands alone.
        if (titleText == null || articleItem.getProperty().getLevel() <= 0) {
            return;
        }
        Drawable bitmapDrawable = context.getResources().getDrawable(R.drawable.green_title_prefix);
        // The drawable's minimum size is scaled by densiTy and truncated; with 0.75, a 40 by 24
        // drawable gets bounds of 30 by 18.
        int width = (int) (bitmapDrawable.getMinimumWidth() * densiTy);
        int height = (int) (bitmapDrawable.getMinimumHeight() * densiTy);
        bitmapDrawable.setBounds(0, 0, width, height);
        DrawableSpan verticalImageSpan = new DrawableSpan(bitmapDrawable);
        // The span covers the first two characters (length 4 minus 2), so the placeholder
        // characters are drawn as the icon and the two trailing spaces separate it from the title
        // appended next.
        SpannableString spannableString = new SpannableString("图片" + "  ");
        spannableString.setSpan(verticalImageSpan, 0, spannableString.length() - 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleText.append(spannableString);
    }

    /**
     * 设置更多专栏页面列表item
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ArticleItem articleItem = articleItems.get(position);

        GreenColumnItemHolder viewHolder;

        {
            // A new row is inflated on every call and convertView is not reused, so each row
            // starts from the layout's own text before the prefix and title are appended.
            viewHolder = new GreenColumnItemHolder();
            convertView = inflater.inflate(R.layout.green_column_article_item, null);
            viewHolder.initViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        List<ArticleItem.Picture> thumbPicture = articleItem.getThumbList();

        // 设置预览图片
        if (ListUtils.isNotEmpty(thumbPicture)) {
            // Only the first thumbnail is shown; with no thumbnails the image view keeps whatever
            // the layout defines.
            String previewUrl = thumbPicture.get(0).getUrl();
            ImageLoader.getInstance().displayImage(previewUrl, viewHolder.sub_article_im, DeviceInfo.createDisplayOptions());
            viewHolder.sub_article_im.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // 设置标题前缀icon，如果有级别的话
        setTitlePrefix(viewHolder.sub_article_title, 0.75f, articleItem);

        // 设置标题
        viewHolder.sub_article_title.append(articleItem.getTitle());

        // 阅读时间
        viewHolder.sub_article_read_info.setText(String.valueOf(articleItem.getReadtime()));

        // 设置listening icon
        if (viewHolder.headsetIconImg != null) {
            viewHolder.headsetIconImg.setVisibility(View.GONE);
            // The icon is hidden first and shown only for items with audio; its click opens
            // ListeningPlayerActvity with the item under "currentItem" and "autoPlay" set to true.
            if (articleItem.isHasAudio()) {
                viewHolder.headsetIconImg.setVisibility(View.VISIBLE);
                viewHolder.headsetIconImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ListeningPlayerActvity.class);
                        intent.putExtra("currentItem", articleItem);
                        intent.putExtra("autoPlay", true);
                        context.startActivity(intent);
                    }
                });
            } else {
                viewHolder.headsetIconImg.setVisibility(View.GONE);
            }

        }
        return convertView;

    }

}
