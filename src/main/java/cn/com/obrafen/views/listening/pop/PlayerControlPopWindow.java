/*
 * Bottom popup for the listening player that shows one of three option lists (playlist, sleep
 * timer or playback speed), chosen by the type code. The constructor stores the context, type and
 * listener, then init inflates the layout, builds the list through initView, and immediately shows
 * the inner window field. getControlListData supplies the rows from the host activity's article
 * list or the shared constant lists. getControlSelectIndex supplies the highlighted row from the
 * presenter's position or a match against the manager's current timer or speed value. Clicks go to
 * the listener, deletes and clear-all go to the ListeningPlayerActvity host, and dismissal tells
 * that host to reset its reference.
 */
package cn.com.obrafen.views.listening.pop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.listening.ArticleListeningManager;
import cn.com.obrafen.views.listening.ListeningPlayerActvity;
import cn.com.obrafen.views.listening.model.ArticleListeningConstants;
import cn.com.drararel.SlateApplication;
import cn.com.ralrinix.vip.PlayerControlItem;

import java.util.ArrayList;
import java.util.List;

public class PlayerControlPopWindow extends PopupWindow {
    private Context mContext;
    private View conentView;
    /**
     * This inner window is the one actually displayed, and every dismiss in this class goes
     * through it.
     */
    private PopupWindow window;
    private int mType;
    private OnPopItemClickListener mOnPopItemClickListener;
    PlayerControlAdapter adapter;
    ListView listView;
    TextView playlist_title_tv;

    /**
     * Runs from the constructor after mType and mContext are set, because the height, title and
     * data all depend on them. The view must be inflated before initView looks up its children.
     */
    private void init() {
        conentView = LayoutInflater.from(mContext).inflate(
                R.layout.view_player_control_dialog, null);
        conentView.findViewById(R.id.play_cancle_im).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // window is assigned a few steps below, before the popup is shown and can receive
                // a click.
                window.dismiss();
            }
        });

        initView();
        // Full width, with the height taken from getPopWindowHeight.
        window = new PopupWindow(conentView, LinearLayout.LayoutParams.MATCH_PARENT, getPopWindowHeight());
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setAnimationStyle(R.style.fetch_image_popup_anim);
        window.update();
        // Together with setOutsideTouchable, the background lets a touch outside the popup dismiss
        // it.
        window.setBackgroundDrawable(new BitmapDrawable());
        // The popup is anchored at the bottom of its own content view and shown straight from the
        // constructor.
        window.showAtLocation(conentView, Gravity.BOTTOM, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                // instanceof is already false for null, so the reset only happens when the host is
                // a ListeningPlayerActvity.
                if (mContext != null && mContext instanceof ListeningPlayerActvity) {
                    ((ListeningPlayerActvity) mContext).resetListControlPopWindow();
                }
            }
        });

    }

    /**
     * For example, a screen height of 2000 gives (int) 1240.0 = 1240 for the playlist and 840 for
     * the other types; the cast truncates any fraction.
     */
    int getPopWindowHeight() {
        return mType == ArticleListeningConstants.PLAYER_CONTROLLER_PLAYLIST ?
                (int) (SlateApplication.height * 0.62) : (int) (SlateApplication.height * 0.42);
    }

    private void initView() {
        // total and position are read once here and used for the initial "播放列表 n/total" title.
        ArrayList<PlayerControlItem> dataList = getControlListData();
        int total = dataList.size();
        int position = getControlSelectIndex();
        View playlist_other_bar_view = conentView.findViewById(R.id.playlist_other_bar_view);
        View playlist_bar_view = conentView.findViewById(R.id.playlist_bar_view);
        playlist_title_tv = (TextView) conentView.findViewById(R.id.playlist_title_tv);
        TextView title_tv = (TextView) conentView.findViewById(R.id.play_title_tv);
        title_tv.setText(getTitle());
        TextView play_cancle_tv = (TextView) conentView.findViewById(R.id.play_control_list_cancel_tv);
        ImageView play_delete_all_im = (ImageView) conentView.findViewById(R.id.play_delete_all_im);
        listView = (ListView) conentView.findViewById(R.id.play_control_list);
        adapter = new PlayerControlAdapter(mContext, mType);
        // 显示适配器
        adapter.setPlayerClockControlList(dataList);
        // No notify is needed because the adapter is not attached to the list yet.
        adapter.setSelectedPos(position, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Without a listener, a click does nothing, not even move the highlight.
                if (mOnPopItemClickListener != null) {
                    adapter.setSelectedPos(position, true);
                    mOnPopItemClickListener.onPopItemClick(position, adapter.getItem(position));
                    int all = adapter.getCount();
                    // For example, tapping the third of five rows gives "播放列表 3/5". The text is
                    // updated for every type, but its bar is made visible only for the playlist.
                    playlist_title_tv.setText("播放列表 " + String.valueOf(position + 1) + "/" + all);
                }

            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only the playlist reacts to a long press. Returning true for every type consumes
                // the long press, so no click follows it.
                if (mType == ArticleListeningConstants.PLAYER_CONTROLLER_PLAYLIST) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("是否删除该文章音频");

                    // The negative button is labeled delete and the positive button is labeled
                    // cancel.
                    builder.setNegativeButton("删除",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // position is the long-pressed row index in the adapter's
                                    // current list.
                                    deleteSelectActicle(position);
                                    dialog.dismiss();
                                }
                            });
                    builder.setPositiveButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
                return true;
            }
        });
        play_delete_all_im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host clears its data first. The adapter is then emptied and notified
                // explicitly, because setPlayerClockControlList does not notify.
                clearPlaylistData();
                adapter.setPlayerClockControlList(new ArrayList<PlayerControlItem>());
                adapter.notifyDataSetChanged();
                playlist_title_tv.setText("播放列表 0/0");
                Toast.makeText(mContext, "列表已经清空", Toast.LENGTH_SHORT).show();
            }
        });
        play_cancle_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

        // The bottom padding values are raw pixels, not density-scaled units.
        if (mType == ArticleListeningConstants.PLAYER_CONTROLLER_PLAYLIST) {
            playlist_bar_view.setVisibility(View.VISIBLE);
            play_cancle_tv.setVisibility(View.VISIBLE);
            // For example, a current index of 0 with 4 articles shows "播放列表 1/4".
            playlist_title_tv.setText("播放列表 " + String.valueOf(position + 1) + "/" + total);
            listView.setPadding(0,0,0,90);
        } else {
            playlist_other_bar_view.setVisibility(View.VISIBLE);
            play_cancle_tv.setVisibility(View.GONE);
            listView.setPadding(0,0,0,0);
        }
    }

    /**
     * Lets the host move the highlight to the presenter's current position without reloading the
     * list; it does nothing for the timer and speed types.
     */
    public void updatePlaylistView() {
        if (mType == ArticleListeningConstants.PLAYER_CONTROLLER_PLAYLIST) {
            int position = getControlSelectIndex();
            adapter.setSelectedPos(position, true);
        }
    }

    private void clearPlaylistData() {
        if (mContext != null && mContext instanceof ListeningPlayerActvity) {
            ((ListeningPlayerActvity) mContext).clearAllData();
        }
    }

    private void deleteSelectActicle(int articleSelectIndex) {
        if (mContext != null && mContext instanceof ListeningPlayerActvity) {
            // The host deletes the article and returns the index to select next, and the list is
            // then re-read from the host.
            int position = ((ListeningPlayerActvity) mContext).deleteSelectActicle(articleSelectIndex);
            ArrayList<PlayerControlItem> dataList = getControlListData();
            adapter.setPlayerClockControlList(dataList);
            adapter.setSelectedPos(position, true);
            if (dataList.isEmpty()) {
                // An empty list shows "0/0" rather than a 1-based index.
                playlist_title_tv.setText("播放列表 0/" + dataList.size());
            } else {
                playlist_title_tv.setText("播放列表 " + String.valueOf(position + 1) + "/" + dataList.size());
            }

        }
    }

    /**
     * Building the popup shows it at once, because init ends by showing the window.
     */
    public PlayerControlPopWindow(final Context context, int type, OnPopItemClickListener onPopItemClickListener) {
        mContext = context;
        mType = type;
        mOnPopItemClickListener = onPopItemClickListener;
        init();
    }


    /**
     * An unknown type yields an empty title.
     */
    public String getTitle() {
        String str = "";
        if (mType == ArticleListeningConstants.PLAYER_CONTROLLER_PLAYLIST) {
            str = "播放列表";
        } else if (mType == ArticleListeningConstants.PLAYER_CONTROLLER_TIMER) {
            str = "设置定时";
        } else if (mType == ArticleListeningConstants.PLAYER_SPEED_TIMER) {
            str = "倍速播放";
        }
        return str;
    }

    /**
     * For the playlist, new items are built on every call, with each item's value being the
     * article id as a string. For the timer and speed, the shared static lists themselves are
     * returned and the adapter copies them. An unknown type, or a host that is not
     * ListeningPlayerActvity, gives an empty list.
     */
    public ArrayList<PlayerControlItem> getControlListData() {
        if (mType == ArticleListeningConstants.PLAYER_CONTROLLER_PLAYLIST) {
            // 获取播放列表的数据并显示
            ArrayList<PlayerControlItem> portraitList = new ArrayList<PlayerControlItem>();
            if (mContext != null && mContext instanceof ListeningPlayerActvity) {
                List<ArticleItem> playlist = ((ListeningPlayerActvity) mContext).getRecommedArticleList();
                int size = playlist.size();
                for (int i = 0; i < size; i++) {
                    ArticleItem item = playlist.get(i);
                    PlayerControlItem data = new PlayerControlItem();
                    data.title = item.getTitle();
                    data.value = item.getArticleId() + "";
                    portraitList.add(data);
                }
            }

            return portraitList;
        } else if (mType == ArticleListeningConstants.PLAYER_CONTROLLER_TIMER) {
            return ArticleListeningConstants.playerClockControlList;
        } else if (mType == ArticleListeningConstants.PLAYER_SPEED_TIMER) {
            return ArticleListeningConstants.playerSpeedControlList;
        }
        return new ArrayList<PlayerControlItem>();
    }


    /**
     * Defaults to 0, so an unmatched value highlights the first row. For example, a speed of "1.0"
     * selects index 2, "2.0" selects index 0, and a timer value of "1800000" selects index 3. A
     * null current value simply never matches, because equals is called on the item value.
     */
    public int getControlSelectIndex() {
        int mSelectedIndex = 0;
        if (mType == ArticleListeningConstants.PLAYER_CONTROLLER_PLAYLIST) {
            // The presenter's position is used as is and is not checked against the playlist size.
            mSelectedIndex = ArticleListeningManager.INSTANCE.getArticleListeningPresenter().getCurrentPos();

        } else if (mType == ArticleListeningConstants.PLAYER_CONTROLLER_TIMER) {
            String currentPlayTime = ArticleListeningManager.INSTANCE.getCurrentPlayColckTime();
            for (int i = 0; i < ArticleListeningConstants.playerClockControlList.size(); i++) {
                if (ArticleListeningConstants.playerClockControlList.get(i).value.equals(currentPlayTime)) {
                    mSelectedIndex = i;
                    break;
                }
            }
        } else if (mType == ArticleListeningConstants.PLAYER_SPEED_TIMER) {
            String currentPlaySpeed = ArticleListeningManager.INSTANCE.getCurrentPlaySpeed();
            for (int i = 0; i < ArticleListeningConstants.playerSpeedControlList.size(); i++) {
                if (ArticleListeningConstants.playerSpeedControlList.get(i).value.equals(currentPlaySpeed)) {
                    mSelectedIndex = i;
                    break;
                }
            }
        }
        return mSelectedIndex;
    }


    /**
     * Receives the tapped row index and its item, after the adapter has already moved the
     * highlight.
     */
    public interface OnPopItemClickListener {
        public void onPopItemClick(int pos, PlayerControlItem item);
    }
}
