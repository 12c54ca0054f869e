package cn.com.ralrinix.zone;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.com.ralrinix.R;
import cn.com.ralrinix.SelectZoneActivity;
import cn.com.ralrinix.model.ZoneBean;

import java.util.List;

/**
 * 区号列表 Adapter
 */
public class ZoneAdapter extends CommonAdapter<ZoneBean>
{


    public ZoneAdapter(Context context, int layoutId, List<ZoneBean> datas)
    {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(final ViewHolder holder, final ZoneBean cityBean, final int position)
    {
        holder.setText(R.id.tvCity, cityBean.getCity());
        holder.setText(R.id.tvNum, cityBean.getZoneNum());

        // The click handler casts mContext to SelectZoneActivity. Any other context throws
        // ClassCastException.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SelectZoneActivity)mContext).saveRecentSearch(cityBean.getCity() + ";" + cityBean.getZoneNum());
                Intent intent = new Intent();
                // The caller receives result code 22222 with extra "num", for example "+86". The
                // recent search is stored as "city;zoneNum".
                intent.putExtra("num", cityBean.getZoneNum());
                ((SelectZoneActivity)mContext).setResult(22222, intent);
                ((SelectZoneActivity)mContext).finish();
            }
        });

    }

}
