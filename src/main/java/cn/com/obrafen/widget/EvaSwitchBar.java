/*
 * A bitmap toggle switch. A wide track image is viewed through a frame-sized window whose position
 * reflects the checked state, and a mask shapes the result. Tapping toggles through onClick.
 * Dragging sets offset, which onDraw uses to slide the window; releasing past half the travel
 * toggles, while a shorter drag snaps back. Both paths update checked and then notify the
 * listener, whereas setChecked changes the state and redraws without notifying. The view measures
 * itself to the frame bitmap's size.
 */
package cn.com.obrafen.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.obrafen.R;

public class EvaSwitchBar extends View implements View.OnClickListener {
	private Bitmap bottomBitmap = null;
	private Bitmap btnBitmap = null;
	private Bitmap frameBitmap = null;
	private Bitmap maskBitmap = null;
	private int maxOffset = 0;
	private float currentX = 0f;
	private float downX = 0f;
	private Rect frameRect = null;
	private Rect clipRect = null;
	private int offset = 0;
	private Paint maskPaint = null;
	private boolean checked;
	private OnCheckedChangeListener listener = null;
	private boolean dragCanceled = false;

	public EvaSwitchBar(Context context) {
		this(context, null);
		initBitmaps();
	}

	public EvaSwitchBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initBitmaps();
	}

	public EvaSwitchBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBitmaps();
	}

	public void initBitmaps() {
		bottomBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.switch_bottom);
		btnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_btn);
		frameBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.switch_frame);
		maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_mask);
		setOnClickListener(this);
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// The travel of the sliding window, which is how much wider the track is than the frame,
		// e.g. 100 - 60 = 40 pixels.
		maxOffset = bottomBitmap.getWidth() - frameBitmap.getWidth();
		frameRect = new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
		clipRect = new Rect();
		maskPaint = new Paint();
		maskPaint.setAntiAlias(true);
		maskPaint.setAlpha(255);
		// DST_IN keeps the already drawn layer only where the mask image is opaque, so the mask
		// cuts the switch's outline.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	@Override
	public void onClick(View v) {
		boolean c = this.checked;
		offset = !c ? -maxOffset : maxOffset;
		checked = !c;
		if (listener != null)
			listener.onCheckedChanged(EvaSwitchBar.this, checked);
		invalidate();
		// invalidate only schedules a redraw, so the later onDraw runs with offset back at 0 and
		// draws the window for the new checked state.
		offset = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With track 100, frame 60 and maxOffset 40, an offset of 0 shows source columns 0..60
		// when checked and 40..100 when unchecked. A nonzero drag offset shifts the window by
		// -offset.
		if (offset > 0 || (offset == 0 && checked)) {
			if (clipRect != null)
				clipRect.set(-offset, 0, frameBitmap.getWidth() - offset, frameBitmap.getHeight());
		} else if (offset < 0 || (offset == 0 && !checked)) {
			if (clipRect != null)
				clipRect.set(maxOffset - offset, 0, bottomBitmap.getWidth() - offset,
						frameBitmap.getHeight());
		}
		// Drawing into an offscreen layer makes the DST_IN mask act only on this switch's pixels
		// rather than on what lies beneath it on the canvas. restoreToCount then composites the
		// layer back.
		int saved = canvas.saveLayer(new RectF(frameRect), null, Canvas.ALL_SAVE_FLAG);
		canvas.drawBitmap(bottomBitmap, clipRect, frameRect, null);
		canvas.drawBitmap(btnBitmap, clipRect, frameRect, null);
		canvas.drawBitmap(frameBitmap, 0f, 0f, null);
		canvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);
		canvas.restoreToCount(saved);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(frameBitmap.getWidth(), frameBitmap.getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			dragCanceled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			currentX = event.getX();
			offset = (int) (currentX - downX);
			// A drag in the direction the switch cannot go (left while checked, right while
			// unchecked) is flattened to 0 and remembered, so the release is swallowed instead of
			// being passed on.
			if ((checked && offset < 0) || (!checked && offset > 0)) {
				dragCanceled = true;
				offset = 0;
			}
			// Clamp to the travel, e.g. a 55 px drag with maxOffset 40 becomes 40.
			if (Math.abs(offset) > maxOffset)
				offset = offset > 0 ? maxOffset : -maxOffset;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// maxOffset / 2 is integer division. With 40, a release at 1..19 px snaps back and
			// 21..40 toggles, while exactly 20 matches neither branch.
			if (Math.abs(offset) > 0 && Math.abs(offset) < maxOffset / 2) {
				offset = 0;
				invalidate();
				return true;
			} else if (Math.abs(offset) > maxOffset / 2 && Math.abs(offset) <= maxOffset) {
				offset = offset > 0 ? maxOffset : -maxOffset;
				checked = !checked;
				if (listener != null)
					listener.onCheckedChanged(EvaSwitchBar.this, checked);
				invalidate();
				offset = 0;
				return true;
			} else if (offset == 0 && dragCanceled) {
				offset = 0;
				dragCanceled = false;
				return true;
			}
			// Other releases, such as a tap with no movement, go to the View's own touch handling.
			return super.onTouchEvent(event);
		}
		invalidate();
		return super.onTouchEvent(event);
	}

	/**
	 * Unlike a tap or a drag, this does not call the listener.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public void setOnChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	public interface OnCheckedChangeListener {
		// The button state has been changed.
		public void onCheckedChanged(EvaSwitchBar switchBar, boolean checked);
	}
}
