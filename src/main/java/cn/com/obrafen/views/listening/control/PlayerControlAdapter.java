/*
 * Backs the list inside the player control popup: it keeps its own copy of a list of
 * PlaybackOption entries and shows each one as a name row. The row at selectedPosition is
 * highlighted with a coloured name and a visible icon, and the icon's drawable depends on the
 * popup type. Callers fill the adapter with setItems and then move the highlight with
 * setSelectedPosition, whose needNotify flag decides whether the list redraws; setItems by itself
 * does not trigger a redraw.
 */
package cn.com.obrafen.views.listening.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.views.listening.playdata.PlayerConfig;
import cn.com.ralrinix.R;
import cn.com.ralrinix.vip.PlaybackOption;

import java.util.ArrayList;

public class PlayerControlAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private Context context;
	/**
	 * Index of the highlighted row; it starts at 0, so the first row is highlighted until a caller
	 * changes it, and an index past the end of items highlights nothing.
	 */
	private int selectedPosition = 0;
	ArrayList<PlaybackOption> items = new ArrayList<>();
	/**
	 * Popup type constant from PlayerConfig; here it only chooses the selected-row icon.
	 */
	private int type;

	public PlayerControlAdapter(Context ctx, int playerControlType) {
		context = ctx;
		type = playerControlType;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public PlaybackOption getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.player_control_item, null);
			h = new ViewHolder();
			h.name = (TextView) convertView.findViewById(R.id.item_name_text);
			h.icon = (ImageView) convertView.findViewById(R.id.item_img_im);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}

		final PlaybackOption o = getItem(position);

		// Colour and icon are reset on every call because a recycled row may still carry the
		// highlight of the row it showed before.
		h.name.setTextColor(Color.parseColor("#ffffff"));
		h.icon.setVisibility(View.INVISIBLE);
		if (selectedPosition == position) {
			h.icon.setVisibility(View.VISIBLE);
			h.icon.setImageResource(getSelectedIcon());
			h.name.setTextColor(Color.parseColor("#3fa7ed"));
		}
		h.name.setText(o.actionName);
		return convertView;
	}

	public int getSelectedIcon() {
		int res = R.drawable.item_img_selected_im;
		if (type == PlayerConfig.TYPE_PLAYLIST) {
			res = R.drawable.item_img_playlist_selected_im;
		}
		return res;
	}

	public static class ViewHolder {

		public ImageView icon;

		public TextView name;
	}

	/**
	 * Copies the entries into the adapter's own list, so later changes to the caller's list, such
	 * as the shared PlayerConfig option lists, do not reach the adapter; no redraw is requested,
	 * so one must follow.
	 */
	public void setItems(ArrayList<PlaybackOption> items1) {
		items.clear();
		if (items1.size() > 0) {
			items.addAll(items1);
		}
	}

	public void setSelectedPosition(int position, boolean needNotify) {
		selectedPosition = position;
		if (needNotify) {
			notifyDataSetChanged();
		}
	}
}
