package cn.com.obrafen.views.listening.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round cover of the floating audio players: the cover (setImageBitmap) cut to a circle, a ring
 * that shows the progress (setAngle, 0..1) and the play or pause icon in the middle
 * (setPlayerImageResource); the ring is highlighted while the audio plays.
 */
public class CircleImageView extends ImageView {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final RectF ringRect = new RectF();
    private float angle;
    private boolean playing;
    private Drawable icon;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /** The icon in the middle (play or pause); playing highlights the ring. */
    public void setPlayerImageResource(int resId, boolean playing) {
        this.icon = resId == 0 ? null : getResources().getDrawable(resId);
        this.playing = playing;
        invalidate();
    }

    /** The progress, 0..1, drawn as the ring's arc from the top clockwise. */
    public void setAngle(float angle) {
        this.angle = Math.max(0f, Math.min(1f, angle));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float stroke = ringPaint.getStrokeWidth();
        float radius = Math.min(w, h) / 2f - stroke;
        clip.reset();
        clip.addCircle(w / 2f, h / 2f, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        ringRect.set(w / 2f - radius, h / 2f - radius, w / 2f + radius, h / 2f + radius);
        ringPaint.setColor(Color.parseColor("#33000000"));
        canvas.drawOval(ringRect, ringPaint);
        ringPaint.setColor(playing ? Color.parseColor("#d0021b") : Color.parseColor("#999999"));
        canvas.drawArc(ringRect, -90, angle * 360, false, ringPaint);
        if (icon != null) {
            int size = (int) (radius * 0.9f);
            int left = (w - size) / 2;
            int top = (h - size) / 2;
            icon.setBounds(left, top, left + size, top + size);
            icon.draw(canvas);
        }
    }
}
