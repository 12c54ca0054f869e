/*
 * Holds the four views of one serial video course row, looked up once from the inflated layout so
 * the list adapter can refill them without searching again.
 */
package cn.com.obrafen.businessweek.videocourse;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.businessweek.R;

public class MySerialVideoCourseItemHolder {
    public TextView title;
    public TextView videoSerialTitle;
    public TextView desc;
    public ImageView goWatchSerialVideoIm;

    /**
     * Must run once on a freshly inflated row before any field is read; a field stays null if its
     * id is not in that layout.
     */
    public void initViewHolder(View contentView) {
        this.title = (TextView) contentView.findViewById(R.id.video_serial_title);
        this.videoSerialTitle = (TextView) contentView.findViewById(R.id.video_serial_buyed_tv);
        this.desc = (TextView) contentView.findViewById(R.id.video_serial_sub_tv);
        this.goWatchSerialVideoIm = (ImageView) contentView.findViewById(R.id.go_watch_serial_video_im);
    }

    public void resetViewHolder(){

    }
}
