package cn.com.ralrinix.adapter2;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts header rows above the rows of another adapter. A header is a layout with its data, filled
 * in onBindHeaderHolder; the inner adapter's rows follow the headers.
 */
public abstract class ZoneHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** View types of the headers start here, so they never meet the inner adapter's types. */
    private static final int HEADER_TYPE_BASE = 100000;

    private final RecyclerView.Adapter inner;
    /** Layout of each header, by position. */
    private final SparseArray<Integer> headerLayouts = new SparseArray<Integer>();
    /** Data of each header, by position. */
    private final SparseArray<Object> headerDatas = new SparseArray<Object>();

    public ZoneHeaderAdapter(RecyclerView.Adapter inner) {
        this.inner = inner;
    }

    /** Fills the header at pos, built from layout itemLayoutId, with its data o. */
    protected abstract void onBindHeaderHolder(CommonViewHolder holder, int pos, int itemLayoutId, Object o);

    /** Sets (or replaces) the header at pos: its layout and its data. */
    public ZoneHeaderAdapter setHeaderView(int pos, int layoutId, Object data) {
        headerLayouts.put(pos, layoutId);
        headerDatas.put(pos, data);
        return this;
    }

    public int getHeaderViewCount() {
        return headerLayouts.size();
    }

    private boolean isHeader(int position) {
        return position < getHeaderViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return HEADER_TYPE_BASE + position;
        }
        return inner.getItemViewType(position - getHeaderViewCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= HEADER_TYPE_BASE) {
            int layoutId = headerLayouts.get(viewType - HEADER_TYPE_BASE);
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new CommonViewHolder(parent.getContext(), view, parent, viewType - HEADER_TYPE_BASE);
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position)) {
            onBindHeaderHolder((CommonViewHolder) holder, position, headerLayouts.get(position),
                    headerDatas.get(position));
        } else {
            inner.onBindViewHolder(holder, position - getHeaderViewCount());
        }
    }

    @Override
    public int getItemCount() {
        return getHeaderViewCount() + inner.getItemCount();
    }
}
