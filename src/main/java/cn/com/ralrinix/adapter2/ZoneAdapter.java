/*
 * Binds each ZoneBean into a row showing its city and zone number. Tapping a row saves
 * "city;number" as a recent city, returns the zone number under extra "num" with result code
 * 22222, and closes the hosting screen. The adapter's context must therefore be a
 * SelectZoneActivity, or the click fails with ClassCastException.
 */
package cn.com.ralrinix.adapter2;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.com.ralrinix.R;
import cn.com.ralrinix.SelectZoneActivity;
import cn.com.ralrinix.model.ZoneBean;

import java.util.List;

public class ZoneAdapter extends BaseRecyclerAdapter<ZoneBean> {
	public ZoneAdapter(Context context, int layoutId,
			List<ZoneBean> datas) {
		super(context, layoutId, datas);

	}

	@Override
	public void convert(CommonViewHolder holder, final ZoneBean zone, final int position) {
		holder.setText2(R.id.tvCity, zone.getCity());
		holder.setText2(R.id.tvNum, zone.getZoneNum());
		// Each bind replaces the row's earlier listener, so a tap always reports the zone bound
		// last, which the final parameter captures.
		holder.getItemView().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 添加到最近使用的城市
						((SelectZoneActivity) context).saveRecentCity(zone.getCity()
								+ ";" + zone.getZoneNum());
						Intent intent = new Intent();
						intent.putExtra("num", zone.getZoneNum());
						((SelectZoneActivity) context).setResult(
								22222, intent);
						((SelectZoneActivity) context).finish();
					}
				});
	}
}
