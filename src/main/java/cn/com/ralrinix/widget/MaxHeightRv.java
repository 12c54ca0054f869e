/*
 * A RecyclerView whose height is capped by the maxHeight XML attribute. When the cap is positive,
 * onMeasure swaps the parent's height spec for an AT_MOST spec, so the list shrinks to fit its
 * content but never grows past the cap.
 */
package cn.com.ralrinix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.ralrinix.R;

public class MaxHeightRv extends RecyclerView {
    private int maxHeight;

    public MaxHeightRv(Context context) {
        super(context);
    }

    public MaxHeightRv(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public MaxHeightRv(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRv);
        maxHeight =
                typedArray.getLayoutDimension(R.styleable.MaxHeightRv_maxHeight, maxHeight);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 设置了最大高度时限制高度不超过该值
        heightMeasureSpec = maxHeight > 0 ?
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
