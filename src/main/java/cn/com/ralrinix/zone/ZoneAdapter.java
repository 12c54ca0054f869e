/*
 * Binds the city and dialing code of each zone entry to a row. Tapping a row stores the entry as
 * recent, returns the code to SelectZoneActivity with result code 22222 and extra "num", and
 * finishes that activity.
 */
package cn.com.ralrinix.zone;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.com.ralrinix.R;
import cn.com.ralrinix.SelectZoneActivity;
import cn.com.ralrinix.adapter2.BaseRecyclerAdapter;
import cn.com.ralrinix.adapter2.CommonViewHolder;
import cn.com.ralrinix.model.ZoneBean;

import java.util.List;

/**
 * 区号列表 Adapter
 */
public class ZoneAdapter extends BaseRecyclerAdapter<ZoneBean>
{


    public ZoneAdapter(Context context, int layoutId, List<ZoneBean> datas)
    {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(final CommonViewHolder holder, final ZoneBean cityBean, final int position)
    {
        holder.setText2(R.id.tvCity, cityBean.getCity());
        holder.setText2(R.id.tvNum, cityBean.getZoneNum());

        // The click handler casts context to SelectZoneActivity. Any other context throws
        // ClassCastException.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SelectZoneActivity)context).saveRecentCity(cityBean.getCity() + ";" + cityBean.getZoneNum());
                Intent intent = new Intent();
                intent.putExtra("num", cityBean.getZoneNum());
                ((SelectZoneActivity)context).setResult(22222, intent);
                ((SelectZoneActivity)context).finish();
            }
        });

    }

}
