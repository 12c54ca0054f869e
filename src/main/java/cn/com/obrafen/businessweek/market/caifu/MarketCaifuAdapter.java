/*
 * Binds a list of articles to row views. Each row shows a thumbnail, a title that may carry a
 * scaled drawable prefix, a formatted date and, for items with audio, a headset icon that opens a
 * player screen. setCaiFuDatas replaces the adapter's own copy of the rows and triggers a redraw.
 * getView reads that copy by position and reuses rows through a tag-held ViewHolder.
 */
package cn.com.obrafen.businessweek.market.caifu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

public class MarketCaifuAdapter extends BaseAdapter {
    private Context context;
    private List<ArticleItem> articleItems = new ArrayList<ArticleItem>();

    public MarketCaifuAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * A null argument is ignored; otherwise the old rows are replaced by a copy of the new ones
	 * and the list redraws.
	 */
	public void setCaiFuDatas(List<ArticleItem> caiFuDatas) {
		if ( caiFuDatas != null ){
			this.articleItems.clear();
	        this.articleItems.addAll(caiFuDatas);	        
            notifyDataSetChanged();
		}
	}
	
    @Override
    public int getCount() {
        return articleItems.size();
    }

    @Override
    public Object getItem(int location) {
        return articleItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ArticleItem articleItem = articleItems.get(position);

		ViewHolder viewHolder;
		// A row is inflated only when no recycled view is given; otherwise the holder kept as its
		// tag supplies the child views.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shang_makert_caifu, null);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.shang_img);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.shang_title);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.shang_inputtime);
			viewHolder.style5_headset_img = (ImageView) convertView.findViewById(R.id.style5_headset_img);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		convertView.setTag(viewHolder);
		// Reset on every bind so a recycled row does not keep the previous item's picture.
		viewHolder.img.setImageResource(R.drawable.new_img_holder_fang);
		viewHolder.img.setBackgroundColor(Color.parseColor("#f9f9f9"));
		// The first thumbnail wins over the first picture; its URL is stored as the image view's
		// tag and handed to the shared image loader.
		if ( articleItem.getThumbList() != null && articleItem.getThumbList().size() > 0 ){
			viewHolder.img.setTag(articleItem.getThumbList().get(0).getUrl());
			ImageLoader.getInstance().displayImage((String) viewHolder.img.getTag(), viewHolder.img);
		}else if ( articleItem.getPicList() != null && articleItem.getPicList().size() > 0 ){
			viewHolder.img.setTag(articleItem.getPicList().get(0).getUrl());
			ImageLoader.getInstance().displayImage((String) viewHolder.img.getTag(), viewHolder.img);
		} 
		
		// Cleared first because the prefixed branch appends to existing text, so a recycled row
		// would otherwise collect titles.
		viewHolder.title.clearComposingText();
		viewHolder.title.setText("");
		if (articleItem.getProperty().getLevel() == 0) {
			viewHolder.title.setText(articleItem.getTitle());
		} else {
			try {
				Drawable d = context.getResources().getDrawable(
						R.drawable.caijin_title_prefix);
				// The prefix drawable is drawn at 80% of its minimum size, e.g. 50 by 20 px
				// becomes 40 by 16.
				d.setBounds(0, 0, (int) (d.getMinimumWidth() * 0.8f),
						(int) (d.getMinimumHeight() * 0.8f));
				DrawableSpan ivs = new DrawableSpan(d);
				SpannableString ss = new SpannableString(" 专享  ");
		        ss.setSpan(ivs, 0, 4, 33);
		        viewHolder.title.append(ss);
                viewHolder.title.append(articleItem.getTitle());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		viewHolder.time.setText(DateUtil.formatDotDate(articleItem
				.getInputtime()));
		
        if (viewHolder.style5_headset_img != null) {
            // Hidden by default so recycled rows lose the icon; it is shown only for items with
            // audio.
            viewHolder.style5_headset_img.setVisibility(View.GONE);
            if (articleItem.isHasAudio()) {
                viewHolder.style5_headset_img.setVisibility(View.VISIBLE);
                viewHolder.style5_headset_img
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The player screen is started by class name with the tapped item
                                // and an autoplay flag.
                                Intent intent = new Intent().setClassName(context, "cn.com.obrafen.views.listening.ListeningPlayerActvity");
                                intent.putExtra("currentItem", articleItem);
                                intent.putExtra("autoPlay", true);
                                context.startActivity(intent);
                            }
                        });
            } else {
                viewHolder.style5_headset_img
                        .setVisibility(View.GONE);
            }
        }
        
		return convertView;
	}

	class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView time;
		public ImageView style5_headset_img;
	}
}
