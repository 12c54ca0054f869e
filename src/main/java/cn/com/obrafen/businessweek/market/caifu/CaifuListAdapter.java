/*
 * Feeds an Android list with article rows, each showing a thumbnail, a title, a formatted input
 * time and, for items with audio, a headset button. setItems copies a new list into the adapter's
 * own list and triggers a redraw. getView then binds one row at a time, reusing recycled views
 * through a holder kept in each view's tag. Every bound field is reset before it is set, so a
 * recycled row never keeps data from the item it showed before.
 */
package cn.com.obrafen.businessweek.market.caifu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.attr.DrawableSpan;
import cn.com.drararel.util.DateUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CaifuListAdapter extends BaseAdapter {
    private Context context;
    /**
     * The adapter owns this list, and setItems replaces its contents instead of keeping the
     * caller's list, so later changes to that list do not reach the adapter.
     */
    private List<ArticleItem> items = new ArrayList<ArticleItem>();

    public CaifuListAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null argument is ignored, which leaves the current rows and skips the redraw; an empty
     * list clears every row.
     */
    public void setItems(List<ArticleItem> items) {
        if (null != items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions, so they change whenever rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ArticleItem item = items.get(position);
        View view = convertView;
        CaifuViewHolder holder = null;
        if (null == view) {
            holder = new CaifuViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_shang_makert_caifu, null);
            holder.image = (ImageView) view.findViewById(R.id.shang_img);
            holder.title = (TextView) view.findViewById(R.id.shang_title);
            holder.inputTime = (TextView) view
                    .findViewById(R.id.shang_inputtime);
            holder.headsetIcon = (ImageView) view
                    .findViewById(R.id.style5_headset_img);
        } else {
            holder = (CaifuViewHolder) view.getTag();
        }
        // The holder is attached in both branches so the next recycle of this view finds it
        // through getTag.
        view.setTag(holder);
        // The placeholder is set first so a recycled row does not show the previous item's picture
        // while the new one loads; it stays if the item has no pictures.
        holder.image.setImageResource(R.drawable.new_img_holder_fang);
        holder.image.setBackgroundColor(Color.parseColor("#f9f9f9"));
        // The first thumbnail is preferred, and the first picture-list entry is the fallback.
        if (item.getThumbList() != null && item.getThumbList().size() > 0) {
            holder.image.setTag(item.getThumbList().get(0).getUrl());
            ImageLoader.getInstance().displayImage((String) holder.image.getTag(), holder.image);
        } else if (item.getPicList() != null && item.getPicList().size() > 0) {
            holder.image.setTag(item.getPicList().get(0).getUrl());
            ImageLoader.getInstance().displayImage((String) holder.image.getTag(), holder.image);
        }
        holder.title.clearComposingText();
        // Clearing is required because the prefixed branch appends, and appending to a recycled
        // title would add to the old text.
        holder.title.setText("");
        if (item.getProperty().getLevel() == 0) {
            holder.title.setText(item.getTitle());
        } else {
            try {
                Drawable drawable = context.getResources().getDrawable(
                        R.drawable.caijin_title_prefix);
                // Scales the prefix icon to 80% of its minimum size, so 50 by 20 pixels becomes 40
                // by 16.
                drawable.setBounds(
                        0,
                        0,
                        (int) (drawable.getMinimumWidth() * 0.8F),
                        (int) (drawable.getMinimumHeight() * 0.8F));
                DrawableSpan span = new DrawableSpan(drawable);
                SpannableString spannable = new SpannableString(" 专享  ");
                // The span covers the first four characters of the five-character string, so the
                // icon replaces them and the last space separates it from the title.
                spannable.setSpan(span, 0, 4,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title.append(spannable);
                holder.title.append(item.getTitle());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        holder.inputTime.setText(DateUtil.formatDotDate(item.getInputtime()));
        if (null != holder.headsetIcon) {
            // The button is hidden first so a recycled row from an audio item does not keep it;
            // GONE also removes its space from the layout.
            holder.headsetIcon.setVisibility(View.GONE);
            if (item.isHasAudio()) {
                holder.headsetIcon.setVisibility(View.VISIBLE);
                holder.headsetIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The player activity is named by a string, and the whole item goes in as
                        // an extra, which needs ArticleItem to be Serializable or Parcelable.
                        Intent i = new Intent().setClassName(context, "cn.com.obrafen.views.listening.ListeningPlayerActvity");
                        i.putExtra("currentItem", item);
                        i.putExtra("autoPlay", true);
                        context.startActivity(i);
                    }
                });
            } else {
                holder.headsetIcon.setVisibility(View.GONE);
            }

        }
        return view;

    }

    class CaifuViewHolder {
        public ImageView image;
        public TextView title;
        public TextView inputTime;
        public ImageView headsetIcon;

    }

}
