/*
 * Draws a red 270-degree arc whose start angle advances on a repeating posted Runnable. start
 * begins the tick chain and stop ends it and clears the drawing. Attaching to a window resumes the
 * chain while running, and detaching cancels it.
 */
package cn.com.obrafen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Red ring loading spinner: a turning arc while started, nothing drawn while stopped.
 */
public class RedProcess extends View {
    /**
     * 10 degrees every 30 ms gives one full turn in 36 frames, about 1.08 s.
     */
    private static final int STEP_DEGREES = 10;
    private static final long FRAME_MS = 30;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean running;
    private int angle;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // The modulo keeps the angle in 0..359.
            angle = (angle + STEP_DEGREES) % 360;
            invalidate();
            // Reposts itself only while running, so stop ends the chain.
            postDelayed(this, FRAME_MS);
        }
    };

    public RedProcess(Context context) {
        this(context, null);
    }

    public RedProcess(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.parseColor("#e4322e"));
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        // Removing first keeps a single chain of ticks, so the speed does not double.
        removeCallbacks(tick);
        post(tick);
    }

    public void stop() {
        running = false;
        removeCallbacks(tick);
        // Redraws once so onDraw clears the arc.
        invalidate();
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the pending tick, so a running spinner must repost it.
        if (running) {
            removeCallbacks(tick);
            post(tick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        float size = Math.min(getWidth(), getHeight());
        // Stroke is a tenth of the smaller side and at least 2 px, e.g. 40 px gives a 4 px stroke.
        float stroke = Math.max(2f, size / 10f);
        paint.setStrokeWidth(stroke);
        // Centres a square in the view and insets it by half the stroke so the stroke stays
        // inside.
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        bounds.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(bounds, angle, 270, false, paint);
    }
}
