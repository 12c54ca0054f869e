package cn.com.obrafen.views.column.book;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The sideways-scrolling menu of the ordered columns that a template nav bar shows at its top
 * (NavBarView.setTopMenu).
 */
public class TopMenuHorizontalScrollView extends HorizontalScrollView {

    public TopMenuHorizontalScrollView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
    }

    public TopMenuHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }
}
