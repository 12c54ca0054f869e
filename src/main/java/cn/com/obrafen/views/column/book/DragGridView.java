package cn.com.obrafen.views.column.book;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Grid of columns that shows all its rows (it sits in a scroll view) and lets the user reorder the
 * cells: a long press picks a cell up, moving the finger moves it to the cell under the finger,
 * lifting the finger drops it. The adapter does the move (DragAdapter.moveItem).
 */
public class DragGridView extends GridView {

    /** An adapter whose items can be moved. */
    public interface DragAdapter {
        void moveItem(int from, int to);
    }

    private int dragPosition = AdapterView.INVALID_POSITION;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!(getAdapter() instanceof DragAdapter)) {
                    return false;
                }
                dragPosition = position;
                view.setAlpha(0.5f);
                // The scroll view must not take the finger while a cell is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every row is laid out: the enclosing scroll view scrolls, not the grid.
        int expand = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expand);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == AdapterView.INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                ListAdapter adapter = getAdapter();
                if (target != AdapterView.INVALID_POSITION && target != dragPosition
                        && adapter instanceof DragAdapter) {
                    ((DragAdapter) adapter).moveItem(dragPosition, target);
                    dragPosition = target;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }

    private void endDrag() {
        dragPosition = AdapterView.INVALID_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(1f);
        }
        getParent().requestDisallowInterceptTouchEvent(false);
    }
}
