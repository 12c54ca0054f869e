package cn.com.ralrinix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.ralrinix.adapter2.CommonViewHolder;

import java.util.List;

/**
 * RecyclerView adapter over a list whose rows use one layout (convert), where a subclass may mark
 * single positions as ad rows (getItemViewType returns ADV_TYPE) drawn with their own layout
 * (getAdvLayoutId, convertAdvItem). The ad rows take their place in the list like any other row.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    /** View type of an ad row. */
    public static final int ADV_TYPE = 1;

    protected Context context;
    protected int layoutId;
    protected List<T> datas;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        this.context = context;
        this.layoutId = layoutId;
        this.datas = datas;
    }

    /** Binds the row of item at position. */
    public abstract void convert(CommonViewHolder holder, T item, int position);

    /** Binds the ad row at position. */
    protected void convertAdvItem(CommonViewHolder holder, int position) {
    }

    /** The layout of ad rows. */
    protected int getAdvLayoutId() {
        return layoutId;
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == ADV_TYPE ? getAdvLayoutId() : layoutId;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new CommonViewHolder(context, view, parent, 0);
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        holder.setPosition(position);
        if (getItemViewType(position) == ADV_TYPE) {
            convertAdvItem(holder, position);
        } else {
            convert(holder, datas.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }
}
