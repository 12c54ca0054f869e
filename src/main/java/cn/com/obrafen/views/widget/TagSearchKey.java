/*
 * Shows one checkable wrapper per adapter item and turns clicks on this view into tag toggles.
 * setAdapter registers this view for data changes and rebuilds the children, wrapping each item
 * view from the adapter in a TagView. onTouchEvent keeps a copy of the last ACTION_UP event. When
 * performClick follows such an event, it uses the event's coordinates to find the tag that was
 * hit, toggles it and tells the listener.
 */
package cn.com.obrafen.views.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.com.obrafen.views.adapter.TagAdapter;
import cn.com.ralrinix.widget.SearchKey;

public class TagSearchKey extends SearchKey implements
		TagAdapter.OnDataChangeListener {

	public TagSearchKey(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TagSearchKey(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TagSearchKey(Context context) {
		this(context, null);
	}

	public interface OnTagClickListener {
		boolean onTagClick(View view, int position, SearchKey parent);
	}

	private OnTagClickListener onTagClickListener;
	private TagAdapter adapter;
	private MotionEvent lastTouchEvent;

	/**
	 * Compares by identity and returns -1 when the view is not a direct child, including null.
	 */
	private int getChildIndex(View view) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			if (getChildAt(i) == view) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Casts every child to TagView, which holds because rebuildTags adds only TagView wrappers.
	 * Hit rects are in this view's coordinates, the same as the event's getX/getY. For example,
	 * point (12, 40) lies inside a child with bounds 0,30,100,60.
	 */
	private TagView findTagViewAt(int x, int y) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final TagView view = (TagView) getChildAt(i);
			if (view.getVisibility() != View.GONE) {
				final Rect outRect = new Rect();
				view.getHitRect(outRect);
				if (outRect.contains(x, y)) {
					return view;
				}
			}
		}

		return null;
	}

	private void toggleChecked(TagView view) {
		if (!view.isChecked()) {
			view.setChecked(true);
		} else {
			view.setChecked(false);
		}
	}

	/**
	 * Each item view is wrapped in a new TagView so the wrapper can own the checked state.
	 */
	private void rebuildTags() {

		// remove all child views
		removeAllViews();

		// rebuild
		TagAdapter adapter = this.adapter;
		View tagView;

		for (int i = 0; i < adapter.getCount(); i++) {
			tagView = adapter.getView(this, i,
					adapter.getItem(i));
			TagView tag = new TagView(getContext());
			// The item view copies the wrapper's drawable state, so state_checked from TagView
			// reaches the item's own selectors.
			tagView.setDuplicateParentStateEnabled(true);
			// Uses the item's layout params if it has them; otherwise the wrapper gets
			// wrap_content with a 5dp margin on every side.
			if (tagView.getLayoutParams() != null) {
				tag.setLayoutParams(tagView.getLayoutParams());
			} else {
				ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
						ViewGroup.MarginLayoutParams.WRAP_CONTENT,
						ViewGroup.MarginLayoutParams.WRAP_CONTENT);
				lp.setMargins(dpToPx(getContext(), 5), dpToPx(getContext(), 5),
						dpToPx(getContext(), 5), dpToPx(getContext(), 5));
				tag.setLayoutParams(lp);
			}
			tag.addView(tagView);
			addView(tag);
		}
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel; for example, 5dp at density 2.75
	 * gives 13.75 + 0.5, which becomes 14.
	 */
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void onDataChanged() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The event is copied with obtain because the platform may reuse the dispatched
			// MotionEvent after this call returns.
			lastTouchEvent = MotionEvent.obtain(event);
		}

		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		// With no stored up event, such as a click made from code, the base click behaviour runs
		// instead.
		if (lastTouchEvent == null) {
			return super.performClick();
		}

		final int x = (int) lastTouchEvent.getX();
		final int y = (int) lastTouchEvent.getY();
		// Clearing the event means a later click without a new touch does not reuse old
		// coordinates.
		lastTouchEvent = null;

		TagView tagView = findTagViewAt(x, y);
		// position is -1 when no tag was hit, but it is only used inside the null check below.
		int position = getChildIndex(tagView);

		if (tagView != null) {
			toggleChecked(tagView);
			if (onTagClickListener != null) {
				return onTagClickListener.onTagClick(tagView.getTagView(),
						position, this);
			}
		}

		// The click counts as handled whenever a touch was recorded, even if no tag was hit.
		return true;
	}

	/**
	 * The adapter must be non-null, since it is dereferenced at once; tags are rebuilt straight
	 * away.
	 */
	public void setAdapter(TagAdapter adapter) {
		this.adapter = adapter;
		this.adapter.setOnDataChangeListener(this);
		rebuildTags();
	}

	public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
		this.onTagClickListener = onTagClickListener;
		// A null listener leaves the clickable flag as it was.
		if (onTagClickListener != null) {
			setClickable(true);
		}
	}
}
