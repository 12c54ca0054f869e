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
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        holder.setPosition(position);
        convert(holder, datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }
}
