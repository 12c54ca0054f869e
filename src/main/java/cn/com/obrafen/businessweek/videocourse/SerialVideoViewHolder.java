/*
 * Caches the four child views of a serial video course row, so the adapter can rebind a recycled
 * row without looking them up again.
 */
package cn.com.obrafen.businessweek.videocourse;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;

public class SerialVideoViewHolder {
    public TextView titleView, buyedView, subTitleView;
    public ImageView imageView;

    public void bindViews(View convertView) {
        titleView = (TextView) convertView.findViewById(R.id.video_serial_title);
        buyedView = (TextView) convertView.findViewById(R.id.video_serial_buyed_tv);
        subTitleView = (TextView) convertView.findViewById(R.id.video_serial_sub_tv);
        imageView = (ImageView) convertView.findViewById(R.id.go_watch_serial_video_im);

    }

    /**
     * The adapter calls this before each rebind; the body is empty, so each view keeps its old
     * state until the adapter sets it.
     */
    public void recycle() {

    }
}
