/*
 * Holds the views of a column header block so a caller can fill them after one lookup. These are
 * the logo bar, the category image and the cover article's image, title and read info. It also
 * holds the sub-article and PDF containers, an extension area, the advertisement images and a
 * headset icon.
 */
package cn.com.obrafen.businessweek.green;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.model.ArticleItem;

public class ColumnHeaderHolder {

	public View logoBar;
	public ImageView catImage;
	public LinearLayout coverInfo;
	public ImageView coverImage;
	public TextView coverTitle;
	public TextView coverReadInfo;
	public LinearLayout subArticles;
	public LinearLayout pdfContainer;
	public View moreView;
	public LinearLayout extentContainer;
	public ImageView extentImage;
	public ImageView advImage;
	public ImageView advTopImage;
	public ImageView headsetImageView;
	public ArticleItem coverArticle;

	/**
	 * Each field is a plain findViewById result, so any id absent from the inflated layout leaves
	 * its field null. coverArticle is not set here and stays null until something assigns it.
	 */
	public void bindViews(View view) {
		logoBar = view.findViewById(R.id.citylab_logo_bar);
		catImage = (ImageView) view.findViewById(R.id.cat_title);
		moreView = (View) view.findViewById(R.id.green_cat_more);

		coverInfo = (LinearLayout) view
				.findViewById(R.id.cover_article_info_ll);

		coverTitle = (TextView) view
				.findViewById(R.id.cover_article_title);
		coverReadInfo = (TextView) view
				.findViewById(R.id.cover_article_read_info);
		coverImage = (ImageView) view.findViewById(R.id.cover_article_im);

		subArticles = (LinearLayout) view.findViewById(R.id.sub_article_ll);
		pdfContainer = (LinearLayout) view.findViewById(R.id.sub_pdf_ll);
		extentContainer = (LinearLayout) view
				.findViewById(R.id.item_extent_container);
		extentImage = (ImageView) view.findViewById(R.id.item_extent_im);
		advImage = (ImageView) view.findViewById(R.id.citylab_adv_im);
		advTopImage = (ImageView) view.findViewById(R.id.green_adv_top_im);
		headsetImageView = (ImageView) view
				.findViewById(R.id.style5_headset_img);
	}
}
