package cn.com.obrafen.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Gradient ("jianbian") layer of a template item: clear at its top, darkening towards its bottom,
 * so white text laid over a picture stays readable.
 */
public class JianBianIndexItem extends View {
    private final Paint paint = new Paint();
    private int startColor = Color.TRANSPARENT;
    private int endColor = Color.parseColor("#99000000");

    public JianBianIndexItem(Context context) {
        this(context, null);
    }

    public JianBianIndexItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Colours at the top and at the bottom of the gradient. */
    public void setColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setShader(new LinearGradient(0, 0, 0, getHeight(), startColor, endColor, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
