/*
 * List adapter that renders PlayerControlItem rows for the player control popup, showing each
 * title and highlighting one selected row. The popup fills it with setPlayerClockControlList, sets
 * the selection with setSelectedPos, and then attaches it to a ListView. getView reuses rows
 * through a ViewHolder tag and restyles every row on each bind. The type code passed in chooses
 * which drawable marks the selection.
 */
package cn.com.obrafen.views.listening.pop;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.views.listening.model.ArticleListeningConstants;
import cn.com.ralrinix.R;
import cn.com.ralrinix.vip.PlayerControlItem;

import java.util.ArrayList;

public class PlayerControlAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Defaults to 0 and is not bounds-checked; an index outside 0..count-1 leaves no row
     * highlighted.
     */
    private int selectedPos = 0;
    private Context mContext;
    /**
     * The adapter keeps its own list, so clearing it never empties the shared constant lists
     * passed in.
     */
    ArrayList<PlayerControlItem> playerClockControlList = new ArrayList<>();
    private int type;

    public PlayerControlAdapter(Context context, int type) {
        mContext = context;
        this.type = type;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Does not notify the view; callers follow with setSelectedPos(..., true) or
     * notifyDataSetChanged. A null argument throws at size().
     */
    public void setPlayerClockControlList(ArrayList<PlayerControlItem> playerClockControlList) {
        this.playerClockControlList.clear();
        if (playerClockControlList.size() > 0) {
            this.playerClockControlList.addAll(playerClockControlList);
        }
    }

    /**
     * Pass notify false before the adapter is attached, as the popup does during setup.
     */
    public void setSelectedPos(int selectedPos, boolean notify) {
        this.selectedPos = selectedPos;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return playerClockControlList.size();
    }

    @Override
    public PlayerControlItem getItem(int position) {
        return playerClockControlList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot distinguish rows.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.player_control_item, null);
            holder = new ViewHolder();
            holder.textView = ((TextView) convertView.findViewById(R.id.item_name_text));
            holder.img = ((ImageView) convertView.findViewById(R.id.item_img_im));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PlayerControlItem item = getItem(position);
        // Color and image are reset on every bind because a recycled view may still carry the
        // highlight from another position.
        holder.textView.setTextColor(Color.parseColor("#ffffff"));
        holder.img.setVisibility(View.INVISIBLE);
        if (selectedPos == position) {
            holder.img.setVisibility(View.VISIBLE);
            holder.img.setImageResource(getSelectedIm());
            holder.textView.setTextColor(Color.parseColor("#3fa7ed"));
        }
        holder.textView.setText(item.title);
        return convertView;
    }

    /**
     * The playlist popup uses its own selected drawable, and the timer and speed popups share the
     * default one.
     */
    public int getSelectedIm() {
        int selectedIm = R.drawable.item_img_selected_im;
        if (type == ArticleListeningConstants.PLAYER_CONTROLLER_PLAYLIST) {
            selectedIm = R.drawable.item_img_playlist_selected_im;
        }
        return selectedIm;
    }

    public static class ViewHolder {
        public TextView textView;
        public ImageView img;
    }
}
