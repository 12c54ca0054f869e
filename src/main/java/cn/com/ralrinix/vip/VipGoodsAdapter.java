/*
 * Adapter over a private copy of the membership levels it is given: setData replaces the copy and
 * refreshes the view. Each row shows the level's icon, title and text. The icon comes from the
 * server's URL through the image loader or, when there is no URL, from VipIconHelper by level id.
 */
package cn.com.ralrinix.vip;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.model.vip.VipGoods;
import cn.com.ralrinix.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The membership levels of the upgrade page, one row each: icon, title and text.
 */
public class VipGoodsAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<VipGoods> goods = new ArrayList<VipGoods>();

    public VipGoodsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<VipGoods> data) {
        // The data is copied, so later changes to the caller's list do not reach the adapter until
        // setData is called again; null empties it.
        goods.clear();
        if (data != null) {
            goods.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public VipGoods getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.vipup_goods_item, parent, false);
        }
        VipGoods item = getItem(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.vipup_image);
        ((TextView) convertView.findViewById(R.id.vipup_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.vipup_content)).setText(item.getContent());
        if (!TextUtils.isEmpty(item.getIcon().getUrl())) {
            ImageLoader.getInstance().displayImage(item.getIcon().getUrl(), image);
        } else {
            // A reused row may still have a download pending for its earlier item; cancelling it
            // stops that image from replacing the local icon.
            ImageLoader.getInstance().cancelDisplayTask(image);
            VipIconHelper.setIcon(image, item.getLevelId());
        }
        return convertView;
    }
}
