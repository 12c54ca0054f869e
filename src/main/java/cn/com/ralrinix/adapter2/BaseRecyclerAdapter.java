package cn.com.ralrinix.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over a list, one item layout per row. Subclasses fill a row in convert,
 * through the CommonViewHolder's view setters.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    protected Context context;
    protected int layoutId;
    protected List<T> datas;
    private ItemClickListener<T> itemClickListener;

    public BaseRecyclerAdapter(Context context, int layoutId, List<T> datas) {
        this.context = context;
        this.layoutId = layoutId;
        this.datas = datas;
    }

    /** Fills the row of item at position. */
    public abstract void convert(CommonViewHolder holder, T item, int position);

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new CommonViewHolder(context, view, parent, 0);
    }

    @Override
    public void onBindViewHolder(final CommonViewHolder holder, int position) {
        holder.setPosition(position);
        convert(holder, datas.get(position), position);
        if (itemClickListener != null) {
            final int headerCount = holder.getLayoutPosition() - position;
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    pos = pos == RecyclerView.NO_POSITION ? pos : pos - headerCount;
                    if (pos != RecyclerView.NO_POSITION && itemClickListener != null) {
                        itemClickListener.onItemClick((ViewGroup) v.getParent(), v, datas.get(pos), pos);
                    }
                }
            });
            holder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getAdapterPosition();
                    pos = pos == RecyclerView.NO_POSITION ? pos : pos - headerCount;
                    return pos != RecyclerView.NO_POSITION && itemClickListener != null
                            && itemClickListener.onItemLongClick((ViewGroup) v.getParent(), v, datas.get(pos), pos);
                }
            });
        }
    }

    /** Row taps go to the listener (set it before the rows are bound). */
    public void setOnItemClickListener(ItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    /** Redraws the rows after the list was changed in place. */
    public void refresh() {
        notifyDataSetChanged();
    }

    /** Shows datas instead of the current list. */
    public void setDatas(List<T> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }
}
