/*
 * Binds one article's fields into a head section and runs the paging indicator and dots above an
 * article list. Each view is looked up by key in viewMap, and any action whose key is missing is
 * skipped. buildDots makes one dot per article, placeHeadAnim sets the indicator when there is a
 * single article, and moveHeadAnim slides the indicator from page to page. previousOffset carries
 * the last indicator offset from one moveHeadAnim call to the next, so each slide starts where the
 * last one ended. showHeadViews and hideHeadViews toggle the same group of views together.
 */
package cn.com.obrafen.views.article;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.obrafen.CommonArticleActivity;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.ViewTranslator;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.index.list.ArticleListAdapter;
import cn.com.obrafen.views.index.head.IndexHeadCircularViewPager;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.util.ListUtils;

import java.util.HashMap;
import java.util.List;

public class IndexHeadBinder extends BaseArticleView{

	public IndexHeadBinder(Context context, HashMap<String, View> viewMap,
						   List<View> paragraphClickViewList, List<View> ninePatchviews) {
		super(context, viewMap, paragraphClickViewList, ninePatchviews);
		// framePadding stays 0 when the map has no "frame" entry.
		initFramePadding();
	}
	
	private int framePadding;
	
	// Horizontal padding of the frame, subtracted from the screen width for the head indicator
	private void initFramePadding() {
		if (!viewMap.containsKey("frame")) return;
		View v = viewMap.get("frame");
		framePadding = v.getPaddingLeft() + v.getPaddingRight();
	}
	
	@Override
	protected void bindTitle(ArticleItem item, ArticleListAdapter adapter) {
		if (!viewMap.containsKey("title")) return;
		View v = viewMap.get("title");
		if (!(v instanceof TextView)) return;
		TextView title = (TextView) v;
		final String text = item.getTitle();
		ViewParent vp = title.getParent();
		RelativeLayout bg = null;
		if (vp instanceof RelativeLayout) {
			bg = (RelativeLayout) vp;
		}
		// The old text is cleared and the parent is hidden first, so an earlier title does not
		// stay on screen. Both come back only when the new text is non-empty and the parent is a
		// RelativeLayout.
		title.setText("");
		if (bg != null) {
			bg.setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(text)) {
			if (bg != null) {
				bg.setVisibility(View.VISIBLE);
				title.setVisibility(View.VISIBLE);
				title.setText(text);
			}
		}
	}
	
	public void placeHeadAnim(List<ArticleItem> articles) {
		if (!ListUtils.containsKey(viewMap, "head_anim")) return;
		View v = viewMap.get("head_anim");
		// With one article the indicator goes from 0 to the full usable width. That is the same
		// end point moveHeadAnim gives for pos 0 of 1.
		if(articles.size() == 1){
			ViewTranslator.translate(v, 0, SlateApplication.screenWidth - framePadding);
		}
	}
	
	// Moves the head indicator to the share of the usable width that belongs to the given position
	public void moveHeadAnim(List<ArticleItem> articles, int pos) {
		if (!ListUtils.containsKey(viewMap, "head_anim")) return;
		View v = viewMap.get("head_anim");
		if (!ListUtils.isNotEmpty(articles)) {
			return;
		}
		// Integer division happens before Math.round, so the result is truncated. For example, a
		// width of 1080, padding of 40, 4 articles and pos 1 give 1040*2/4 = 520.
		currentOffset = Math.round((SlateApplication.screenWidth - framePadding)
				* (pos + 1) / articles.size());
		ViewTranslator.translate(v, previousOffset, currentOffset);
		// The next call starts its translation from this offset.
		previousOffset = currentOffset;
	}
	
	public void showHeadViews() {
		if (viewMap.containsKey("title")) {
			viewMap.get("title").setVisibility(View.VISIBLE);
		}
		if (viewMap.containsKey("outline")) {
			viewMap.get("outline").setVisibility(View.VISIBLE);
		}
		if (viewMap.containsKey("head_dot")) {
			View title = viewMap.get("title");
			if (title!=null && title instanceof TextView) {
				TextView titleText = (TextView) title;
				String text = (String) titleText.getText();
				if (text != null) {
					text = text.trim();
				}
				// A title that is blank after trimming hides both the title and the dots. The
				// final head_dot check below then leaves the dots hidden, because the title is
				// GONE.
				if (!TextUtils.isEmpty(text)) {
					titleText.setVisibility(View.VISIBLE);
				}else {
					if (viewMap.containsKey("head_dot")) {
						viewMap.get("head_dot").setVisibility(View.GONE);
					}
					titleText.setVisibility(View.GONE);
				}
			}
		}
		if (viewMap.containsKey("head_anim")) {
			viewMap.get("head_anim").setVisibility(View.VISIBLE);
		}
		// The dots are shown only when there is no title view, or the title was not set to GONE
		// above.
		if (viewMap.containsKey("head_dot")
				&& (viewMap.get("title") == null || viewMap.get("title").getVisibility() != View.GONE)) {
			viewMap.get("head_dot").setVisibility(View.VISIBLE);
		}
	}
	
	public void hideHeadViews() {
		if (viewMap.containsKey("title")) {
			View title = viewMap.get("title");
			if (title!=null && title instanceof TextView) {
				TextView titleText = (TextView) title;
				ViewParent vp = title.getParent();
				RelativeLayout rl = null;
				if (vp instanceof RelativeLayout) {
					rl = (RelativeLayout) vp;
				}
				titleText.setText("");
				if (rl != null) {
					rl.setVisibility(View.INVISIBLE);
				}
			}
		}
		if (viewMap.containsKey("outline")) {
			viewMap.get("outline").setVisibility(View.GONE);
		}
		if (viewMap.containsKey("head_dot")) {
			viewMap.get("head_dot").setVisibility(View.GONE);
		}
		if (viewMap.containsKey("head_anim")) {
			viewMap.get("head_anim").setVisibility(View.GONE);
		}
		if (viewMap.containsKey("head_dot")) {
			viewMap.get("head_dot").setVisibility(View.GONE);
		}
	}
	
	public void bindArticle(ArticleItem item) {
		bindTitle(item, null);
		bindDesc(item, 0, null);
		bindImage(item, 0, null);
		bindDate(item, 0, null);
		bindFavorite(item);
		bindCategory(item);
		bindOutline(item, 0, null);
		bindAuthor(item, 0, null);
		bindVideo(item, false, null);
		applyNinePatch();
		// Click views are bound last, after the content and nine-patch backgrounds are in place.
		// Every bind call gets position 0 and a null adapter.
		bindClickViews(item, CommonArticleActivity.ListType.Default);
	}

	private int previousOffset;
	private int currentOffset;

	public void buildDots(List<ArticleItem> articles, List<ImageView> dots) {
		if (!ListUtils.containsKey(viewMap, "head_dot")) return;
		
		View container = viewMap.get("head_dot");
		if (!(container instanceof LinearLayout)) return;
		LinearLayout dotContainer = (LinearLayout) container;
		// Old dots are removed so that a rebuild does not stack them. The caller's dots list is
		// only appended to, so the caller must clear it before a rebuild.
		dotContainer.removeAllViews();
		final int dotSize;
		
		// An Integer stored under the R.id.dot_size tag overrides the default dot dimension.
		if (dotContainer.getTag(R.id.dot_size) instanceof Integer) {
			dotSize = (Integer) dotContainer.getTag(R.id.dot_size);
		} else {
			dotSize = context.getResources().getDimensionPixelOffset(R.dimen.atlas_dot_size);
		}
		// All dots share this single LayoutParams, and the 5 left margin is in pixels.
		LinearLayout.LayoutParams dotparam = new LinearLayout.LayoutParams(dotSize, dotSize);
		dotparam.leftMargin = 5;
		for (int i = 0; i < articles.size(); i++) {
			ImageView dot = new ImageView(context);
			// Only the first dot starts active, matching the pager's first page.
			if (i == 0) {
				dot.setImageResource(R.drawable.dot_active);

			} else {
				dot.setImageResource(R.drawable.dot);
			}
			dotContainer.addView(dot, dotparam);
			dots.add(dot);
		}
	}

	public IndexHeadCircularViewPager getHeadViewPager() {
		IndexHeadCircularViewPager viewPager=null;
		// Returns null both when the key is missing and when the view is some other type.
		if (!ListUtils.containsKey(viewMap, "head_view_pager")) return null;
		View view = viewMap.get("head_view_pager");
		if (view instanceof IndexHeadCircularViewPager) {
			 viewPager = (IndexHeadCircularViewPager) view;
		}
		return viewPager;
	}
}
