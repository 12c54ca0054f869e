package cn.com.obrafen.views.column.book;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.drararel.view.ViewHolder;
import cn.com.obrafen.model.TagInfoList.TagInfo;
import cn.com.obrafen.views.R;

import java.util.List;

/**
 * Cells of the column-ordering screen: the ordered ("booked") columns, which can be reordered by
 * dragging, or the columns that can still be ordered ("booking"). A column just moved into the
 * ordered grid is marked (TagInfo.isCheck).
 */
public class BookColumnAdapter extends BaseAdapter implements DragGridView.DragAdapter {
    public static final int BOOKED = 1;
    public static final int BOOKING = 2;

    private final Context context;
    private final List<TagInfo> columns;
    private final int type;

    public BookColumnAdapter(Context context, List<TagInfo> columns, int type) {
        this.context = context;
        this.columns = columns;
        this.type = type;
    }

    @Override
    public int getCount() {
        return columns.size();
    }

    @Override
    public TagInfo getItem(int position) {
        return columns.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Only the ordered columns are reordered; fixed columns keep their place. */
    @Override
    public void moveItem(int from, int to) {
        if (type != BOOKED || columns.get(from).getIsFix() == 1 || columns.get(to).getIsFix() == 1) {
            return;
        }
        columns.add(to, columns.remove(from));
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagInfo info = columns.get(position);
        ViewHolder holder = ViewHolder.get(context, convertView, R.layout.book_column_item);
        TextView name = holder.getView(R.id.book_column_name);
        String title = info.getColumnProperty().getCname();
        if (TextUtils.isEmpty(title)) {
            title = info.getColumnProperty().getName();
        }
        name.setText(TextUtils.isEmpty(title) ? info.getTagName() : title);
        name.setTextColor(type == BOOKED && info.isCheck() ? Color.parseColor("#d0021b") : Color.parseColor("#333333"));
        return holder.getRootView();
    }
}
