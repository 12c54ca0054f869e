/*
 * A FrameLayout that wraps a single item view and stores a checked flag. It reports that flag as
 * android's state_checked drawable state, so state-list backgrounds can draw the checked look.
 */
package cn.com.obrafen.views.widget;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class TagView extends FrameLayout implements Checkable {
	public TagView(Context context) {
		super(context);
	}

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean checked;

	public View getTagView() {
		return getChildAt(0);
	}

	@Override
	public boolean isChecked() {
		return this.checked;
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is requested so there is room to merge the checked state.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}
}
