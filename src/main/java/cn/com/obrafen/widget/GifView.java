package cn.com.obrafen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays an animated GIF resource in a loop. A resource that is not a GIF is drawn as a still
 * drawable.
 */
public class GifView extends View {
    private Movie movie;
    private Drawable still;
    private long movieStart;

    public GifView(Context context) {
        super(context);
        // Movie drawing is not supported by the hardware canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResource(int resId) {
        InputStream in = getResources().openRawResource(resId);
        movie = Movie.decodeStream(in);
        try {
            in.close();
        } catch (Exception ignored) {
        }
        if (movie == null) {
            still = getResources().getDrawable(resId, getContext().getTheme());
        } else {
            still = null;
        }
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    /**
     * Plays the GIF in data (e.g. downloaded from a URL). Data that is not a GIF is drawn as a
     * still image.
     */
    public void setMovieBytes(byte[] data) {
        movie = Movie.decodeByteArray(data, 0, data.length);
        if (movie == null) {
            android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length);
            still = bitmap == null ? null : new android.graphics.drawable.BitmapDrawable(getResources(), bitmap);
        } else {
            still = null;
        }
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    /** A height left to the content (wrap_content) follows the picture's proportions at the given width. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = movie != null ? movie.width() : still != null ? still.getIntrinsicWidth() : 0;
        int h = movie != null ? movie.height() : still != null ? still.getIntrinsicHeight() : 0;
        if (w > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(), resolveSize(getMeasuredWidth() * h / w, heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie != null) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) {
                movieStart = now;
            }
            int duration = movie.duration();
            movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
            float sx = getWidth() / (float) Math.max(1, movie.width());
            float sy = getHeight() / (float) Math.max(1, movie.height());
            canvas.save();
            canvas.scale(sx, sy);
            movie.draw(canvas, 0, 0);
            canvas.restore();
            if (getVisibility() == VISIBLE) {
                postInvalidateOnAnimation();
            }
        } else if (still != null) {
            still.setBounds(0, 0, getWidth(), getHeight());
            still.draw(canvas);
        }
    }
}
