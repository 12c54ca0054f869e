/*
 * Wraps one row view for both ListView-style and RecyclerView adapters, caching each child view by
 * id in a SparseArray so repeated lookups skip findViewById. For ListView, obtain either inflates
 * a fresh row or pulls the holder back out of a recycled row's tag and refreshes its position.
 * Every setter fetches the child through getView, applies one change and returns this, so binding
 * code can chain calls. Rows made through the four-argument constructor carry the holder as their
 * tag, which obtain's reuse path depends on.
 */
package cn.com.ralrinix.adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 万能的ViewHolder
 *<br>
 * 用法示例：
 * 
 * <pre>
 * public void convert(CommonViewHolder viewHolder, MyItem item, int position)
 * {
 *      viewHolder.setText2(R.id.tv_username, item.getName());
 *      viewHolder.setImageResource2(R.id.iv_header, item.getHeadImageResId());
 *      viewHolder.setVisibility2(R.id.iv_header, item.isHeader());
 *      // etc.
 * }
 * 
 * </pre>
 * 
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Child views keyed by resource id, filled lazily by getView.
	 */
	private SparseArray<View> views;
	private Context context;
	private View itemView;
	/**
	 * Row index, set at construction and updated by obtain or setPosition on reuse.
	 */
	private int position;
	/**
	 * Only obtain writes this, and only when it inflates, so holders built directly through a
	 * constructor keep 0.
	 */
	private int layoutId;

	public View getItemView() {
		return itemView;
	}

	public int getLayoutId() {
		return layoutId;
	}

	/**
	 * A null convertView means no recycled row is available, so a new row is inflated from
	 * layoutId and wrapped. Otherwise the existing holder is reused, keeping the layoutId it was
	 * created with.
	 */
	public static CommonViewHolder obtain(Context context, View convertView,
			ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			View view = LayoutInflater.from(context).inflate(layoutId, parent, false);// 如果是xml布局报错，将第3个参数置为false
																						// context：上下文；resource：我们需要的xml布局文件；root：在布局文件上再嵌套一层布局文件；attachToRoot：是否嵌套。
			CommonViewHolder holder = new CommonViewHolder(context, view,
					parent, position);
			holder.layoutId = layoutId;
			return holder;
		} else {
			// The cast assumes the row was tagged by the four-argument constructor; a row with any
			// other tag fails here with ClassCastException.
			CommonViewHolder holder = (CommonViewHolder) convertView.getTag();
			holder.position = position;// listview复用需要重置position
			return holder;
		}
	}

	public CommonViewHolder(Context context, View itemView, ViewGroup parent,
			int position) {
		super(itemView);
		this.context = context;
		this.itemView = itemView;
		this.position = position;
		this.views = new SparseArray<View>();
		// Storing the holder as the row's tag lets obtain recover it from a recycled convertView.
		itemView.setTag(this);
	}

	/**
	 * Unlike the four-argument constructor, this one neither tags the row nor sets position, so
	 * position stays 0 and obtain cannot reuse rows created here.
	 */
	public CommonViewHolder(Context context, View itemView) {
		super(itemView);
		this.context = context;
		this.itemView = itemView;
		this.views = new SparseArray<View>();
	}

	/**
	 * The first call for an id searches the row and caches the result, and later calls read the
	 * cache. A missing id caches null, which SparseArray.get cannot tell from absent, so it is
	 * searched again each time. A wrong T fails with ClassCastException at the caller's
	 * assignment.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = itemView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	public CommonViewHolder addLinks(int viewId) {
		TextView view = getView(viewId);
		// Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in the
		// current text into links, so call it after setText2.
		Linkify.addLinks(view, Linkify.ALL);// 生成超链接

		return this;
	}
	// 通过别名来解决个别方法兼容不了的问题，比如setAlpha方法，SDK小于11的时候不兼容
	@SuppressLint("NewApi")
	public CommonViewHolder setAlpha2(int viewId, float value) {
		// On API 11 and above View.setAlpha applies directly. Older devices fake a fixed alpha
		// with an animation from value to value.
		if (Build.VERSION.SDK_INT >= 11) {
			getView(viewId).setAlpha(value);
		} else {
			// 通过AlphaAnimation来实现setAlpha效果
			AlphaAnimation alpha = new AlphaAnimation(value, value);
			// A zero duration with fillAfter keeps the final alpha applied after the animation, so
			// the view stays at that opacity.
			alpha.setDuration(0); // Make animation instant
			alpha.setFillAfter(true); // Tell it to persist after the animation
										// ends
			getView(viewId).startAnimation(alpha);
		}

		return this;
	}

	public CommonViewHolder setBackgroundColor2(int viewId, int color) {
		getView(viewId).setBackgroundColor(color);
		return this;
	}

	public CommonViewHolder setBackgroundResource2(int viewId, int backgroundRes) {
		getView(viewId).setBackgroundResource(backgroundRes);
		return this;
	}

	public CommonViewHolder setChecked2(int viewId, boolean checked) {
		// Any Checkable works, such as CheckBox or Switch; a view that is not Checkable throws
		// ClassCastException.
		Checkable view = (Checkable) getView(viewId);
		view.setChecked(checked);
		return this;
	}

	/**
	 * Visible gives wrap-content width and height; hidden collapses the row to a 1-pixel height
	 * and GONE. Existing layout params are changed in place. A row with no params gets new
	 * AbsListView.LayoutParams, the type a ListView-family parent uses.
	 */
	public void setVisibleWrapHeight(boolean visible) {
		View mView = getItemView();
		if (null != mView) {
			if (visible) {
				if (mView.getLayoutParams() != null) {
					mView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
					mView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					mView.setLayoutParams(new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				mView.setVisibility(View.VISIBLE);
			} else {
				if (mView.getLayoutParams() != null) {
					mView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
					mView.getLayoutParams().height = 1;
				} else {
					mView.setLayoutParams(new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 1));
				}
				mView.setVisibility(View.GONE);
			}
		}
	}

	public CommonViewHolder setImageBitmap2(int viewId, Bitmap bitmap) {
		((ImageView) getView(viewId)).setImageBitmap(bitmap);
		return this;
	}

	public CommonViewHolder setImageDrawable2(int viewId, Drawable drawable) {
		((ImageView) getView(viewId)).setImageDrawable(drawable);
		return this;
	}

	public CommonViewHolder setImageResource2(int viewId, int resId) {
		((ImageView) getView(viewId)).setImageResource(resId);
		return this;
	}

	/**
	 * Same as setVisibleWrapHeight except that the visible width is MATCH_PARENT, so the shown row
	 * spans the list.
	 */
	public void setVisibleFillWidth(boolean visible) {
		View mView = getItemView();
		if (null != mView) {
			if (visible) {
				if (mView.getLayoutParams() != null) {
					mView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
					mView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					mView.setLayoutParams(new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				mView.setVisibility(View.VISIBLE);
			} else {
				if (mView.getLayoutParams() != null) {
					mView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
					mView.getLayoutParams().height = 1;
				} else {
					mView.setLayoutParams(new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 1));
				}
				mView.setVisibility(View.GONE);
			}
		}
	}

	public CommonViewHolder setMax2(int viewId, int max) {
		((ProgressBar) getView(viewId)).setMax(max);
		return this;
	}

	public CommonViewHolder setOnClickListener2(int viewId, View.OnClickListener listener) {
		getView(viewId).setOnClickListener(listener);
		return this;
	}

	public CommonViewHolder setOnLongClickListener2(int viewId,
			View.OnLongClickListener listener) {
		getView(viewId).setOnLongClickListener(listener);
		return this;
	}

	public CommonViewHolder setOnTouchListener2(int viewId, View.OnTouchListener listener) {
		getView(viewId).setOnTouchListener(listener);
		return this;
	}

	public CommonViewHolder setProgress2(int viewId, int progress) {
		((ProgressBar) getView(viewId)).setProgress(progress);
		return this;
	}

	/**
	 * Max is set before progress because ProgressBar clamps progress to the current max. With max
	 * 100, setting progress 150 first would store 100, and only then would max rise to 200.
	 */
	public CommonViewHolder setProgressAndMax(int viewId, int progress, int max) {
		ProgressBar view = getView(viewId);
		view.setMax(max);
		view.setProgress(progress);
		return this;
	}

	public CommonViewHolder setRating2(int viewId, float rating) {
		((RatingBar) getView(viewId)).setRating(rating);
		return this;
	}

	/**
	 * Follows the same order as setProgressAndMax, so the rating is applied against the new max.
	 */
	public CommonViewHolder setRatingAndMax(int viewId, float rating, int max) {
		RatingBar view = getView(viewId);
		view.setMax(max);
		view.setRating(rating);
		return this;
	}

	public CommonViewHolder setSelected2(int viewId, boolean selected) {
		getView(viewId).setSelected(selected);
		return this;
	}

	public CommonViewHolder setTagWithKey(int viewId, int key, Object tag) {
		getView(viewId).setTag(key, tag);
		return this;
	}

	public CommonViewHolder setTag2(int viewId, Object tag) {
		getView(viewId).setTag(tag);
		return this;
	}

	public CommonViewHolder setText2(int viewId, String value) {
		((TextView) getView(viewId)).setText(value);
		return this;
	}

	public CommonViewHolder setTextColor2(int viewId, int textColor) {
		((TextView) getView(viewId)).setTextColor(textColor);
		return this;
	}

	@SuppressWarnings("deprecation")
	public CommonViewHolder setTextColorRes(int viewId, int textColorRes) {
		((TextView) getView(viewId)).setTextColor(context.getResources().getColor(textColorRes));
		return this;
	}

	/**
	 * Applies one typeface to every id given; an empty id list does nothing. OR-ing in
	 * SUBPIXEL_TEXT_FLAG keeps any paint flags already set.
	 */
	public CommonViewHolder setTypeface(Typeface typeface, int... viewIds) {
		for (int viewId : viewIds) {
			TextView view = (TextView) getView(viewId);
			view.setTypeface(typeface);
			view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}
		return this;
	}

	public CommonViewHolder setVisibility2(int viewId, boolean visible) {
		// false maps to GONE rather than INVISIBLE, so the hidden view also gives up its space in
		// the layout.
		getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	/** Shows or hides the row's own divider line (the view item_divider), when the row has one. */
	public CommonViewHolder setDividerVisible(boolean visible) {
		View divider = getView(cn.com.ralrinix.R.id.item_divider);
		if (divider != null) {
			divider.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
