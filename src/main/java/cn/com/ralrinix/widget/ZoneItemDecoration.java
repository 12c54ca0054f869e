package cn.com.ralrinix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cn.com.ralrinix.model.BaseIndexPinyinBean;

/**
 * Group titles of an indexed list: a title band (the row's suspension tag) above the first row of
 * each group, and the title of the group at the top kept on top while the list scrolls.
 */
public class ZoneItemDecoration extends RecyclerView.ItemDecoration {
    private List<? extends BaseIndexPinyinBean> datas;
    private final Paint bgPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    private int titleHeight;
    private int titleBgColor;
    private int titleFontSize;
    private int titleFontColor;
    private int headerViewCount;

    public ZoneItemDecoration(Context context, List<? extends BaseIndexPinyinBean> datas) {
        this.datas = datas;
    }

    public ZoneItemDecoration setTitleHeight(int titleHeight) {
        this.titleHeight = titleHeight;
        return this;
    }

    public ZoneItemDecoration setTitleBgColor(int titleBgColor) {
        this.titleBgColor = titleBgColor;
        return this;
    }

    public ZoneItemDecoration setTitleFontSize(int titleFontSize) {
        this.titleFontSize = titleFontSize;
        return this;
    }

    public ZoneItemDecoration setTitleFontColor(int titleFontColor) {
        this.titleFontColor = titleFontColor;
        return this;
    }

    /** Takes the colours and size set so far into the paints. */
    public ZoneItemDecoration initPaint() {
        bgPaint.setColor(titleBgColor);
        textPaint.setColor(titleFontColor);
        textPaint.setTextSize(titleFontSize);
        return this;
    }

    /** Rows above the indexed ones, which get no title. */
    public ZoneItemDecoration setHeaderViewCount(int headerViewCount) {
        this.headerViewCount = headerViewCount;
        return this;
    }

    public ZoneItemDecoration setDatas(List<? extends BaseIndexPinyinBean> datas) {
        this.datas = datas;
        return this;
    }

    /** Index in datas of the row at adapter position, or -1 for a header row or none. */
    private int dataIndex(int position) {
        int index = position - headerViewCount;
        return datas == null || index < 0 || index >= datas.size() ? -1 : index;
    }

    /** Whether the row at index starts a group (its tag differs from the row above). */
    private boolean startsGroup(int index) {
        String tag = datas.get(index).getSuspensionTag();
        if (tag == null || !datas.get(index).isShowSuspension()) {
            return false;
        }
        return index == 0 || !tag.equals(datas.get(index - 1).getSuspensionTag());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int index = dataIndex(parent.getChildAdapterPosition(view));
        if (index >= 0 && startsGroup(index)) {
            outRect.set(0, titleHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int index = dataIndex(parent.getChildAdapterPosition(child));
            if (index >= 0 && startsGroup(index)) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int bottom = child.getTop() - params.topMargin;
                drawTitle(c, left, right, bottom - titleHeight, datas.get(index).getSuspensionTag());
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        View first = parent.getChildAt(0);
        int index = dataIndex(parent.getChildAdapterPosition(first));
        if (index < 0 || datas.get(index).getSuspensionTag() == null) {
            return;
        }
        int top = parent.getPaddingTop();
        // The next group's title pushes the sticky one up.
        if (index + 1 < datas.size() && startsGroup(index + 1) && first.getBottom() < top + titleHeight) {
            top = first.getBottom() - titleHeight;
        }
        drawTitle(c, parent.getPaddingLeft(), parent.getWidth() - parent.getPaddingRight(), top,
                datas.get(index).getSuspensionTag());
    }

    private void drawTitle(Canvas c, int left, int right, int top, String tag) {
        c.drawRect(left, top, right, top + titleHeight, bgPaint);
        textPaint.getTextBounds(tag, 0, tag.length(), bounds);
        c.drawText(tag, left + titleHeight / 2f, top + (titleHeight + bounds.height()) / 2f, textPaint);
    }
}
