/*
 * Shows a bottom sheet for one of three player controls, chosen by the type constant: the
 * playlist, the sleep timer or the playback speed. The constructor builds and immediately shows an
 * inner PopupWindow, and setupPlaylist fills a PlayerControlAdapter from getPlaylistItems and
 * highlights the row from getSelectedIndex; both read the hosting ListeningPlayerActvity or
 * PlaybackManager. Taps pass the chosen option to the OnPopItemClickListener. In the playlist
 * form, long-press delete and the clear-all button change the activity's playlist and reload the
 * adapter. Dismissal is reported back to the activity through onPlayControlDismissed.
 */
package cn.com.obrafen.views.listening.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.listening.ListeningPlayerActvity;
import cn.com.obrafen.views.listening.PlaybackManager;
import cn.com.obrafen.views.listening.playdata.PlayerConfig;
import cn.com.drararel.SlateApplication;
import cn.com.ralrinix.vip.PlaybackOption;

import java.util.ArrayList;
import java.util.List;

public class PlayerControlPopup extends PopupWindow {
	private Context context;
	private int type;
	private View contentView;
	/**
	 * The window that showPopup displays and that the close buttons dismiss.
	 */
	private PopupWindow popupWindow;
	ListView playlistView;
	PlayerControlAdapter adapter;
	TextView titleView;
	private OnPopItemClickListener listener;

	/**
	 * Receives the row position and the adapter's option at that row, after the highlight has
	 * already moved to it.
	 */
	public interface OnPopItemClickListener {
		void onItemSelected(int position, PlaybackOption item);
	}

	/**
	 * Builds and shows the popup at once, so the context must be able to host a window when this
	 * runs; afterwards adapter and titleView are set, which refreshSelection relies on.
	 */
	public PlayerControlPopup(Context context, int type, OnPopItemClickListener listener) {
		this.context = context;
		this.type = type;
		this.listener = listener;
		showPopup();
	}

	private void resetPlayback() {
		if (context != null && context instanceof ListeningPlayerActvity) {
			((ListeningPlayerActvity) context).resetPlayer();
		}
	}

	/**
	 * Asks the activity to drop the entry and uses its return value as the new highlighted index,
	 * then rebuilds the rows from the activity's updated playlist. Example: with five entries and
	 * a return of 2 the counter shows 3/4; once the list is empty the counter reads 0/0 rather
	 * than result plus one.
	 */
	private void removeItemAt(int position) {
		if (context != null && context instanceof ListeningPlayerActvity) {
			int result = ((ListeningPlayerActvity) context).removePlaylistItem(position);
			ArrayList<PlaybackOption> items = getPlaylistItems();
			adapter.setItems(items);
			adapter.setSelectedPosition(result, true);
			if (items.isEmpty()) {
				titleView.setText("播放列表 " + 0 + "/" + items.size());
			} else {
				titleView.setText("播放列表 " + String.valueOf(result + 1) + "/" + items.size());
			}
		}
	}

	/**
	 * setupPlaylist runs before the window exists; the close listeners read popupWindow only when
	 * tapped, and by then it is set.
	 */
	private void showPopup() {
		contentView = LayoutInflater.from(context).inflate(R.layout.view_player_control_dialog, null);
		contentView.findViewById(R.id.play_cancle_im).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		setupPlaylist();
		// Width fills the screen; height comes from calcPopupHeight, so the playlist form is
		// taller.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, calcPopupHeight());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.fetch_image_popup_anim);
		popupWindow.update();
		// A background drawable lets touches outside the window and the back key dismiss it on
		// older Android versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (context != null && context instanceof ListeningPlayerActvity) {
					((ListeningPlayerActvity) context).onPlayControlDismissed();
				}
			}
		});
	}

	/**
	 * Wires the sheet's views to the option list; the playlist form shows bar, the cancel button
	 * and a position counter, while the other types show otherBar and hide the cancel button.
	 */
	private void setupPlaylist() {
		final ArrayList<PlaybackOption> contents = getPlaylistItems();
		final int count = contents.size();
		// Read once here; the counter below uses it, so in the playlist form a position of 0 with
		// 3 entries shows 1/3.
		int position = this.getSelectedIndex();
		View otherBar = (View) contentView.findViewById(R.id.playlist_other_bar_view);
		View bar = contentView.findViewById(R.id.playlist_bar_view);
		titleView = (TextView) contentView.findViewById(R.id.playlist_title_tv);
		TextView playTitle = (TextView) contentView.findViewById(R.id.play_title_tv);
		playTitle.setText(getTitle());
		TextView cancleBtn = (TextView) contentView.findViewById(R.id.play_control_list_cancel_tv);
		ImageView deleteBtn = (ImageView) contentView.findViewById(R.id.play_delete_all_im);
		playlistView = (ListView) contentView.findViewById(R.id.play_control_list);
		adapter = new PlayerControlAdapter(context, type);
		adapter.setItems(contents);
		adapter.setSelectedPosition(position, false);
		playlistView.setAdapter(adapter);
		playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// With no listener, a tap changes nothing, not even the highlight.
				if (listener != null) {
					adapter.setSelectedPosition(position, true);
					listener.onItemSelected(position, adapter.getItem(position));
					int count = adapter.getCount();
					titleView.setText("播放列表 " + String.valueOf(position + 1) + "/" + count);
				}
			}
		});

		playlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Only the playlist form offers deletion; returning true in every case consumes
				// the long press, so no item click follows it.
				if (type == PlayerConfig.TYPE_PLAYLIST) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("是否删除该文章音频");
					// The negative button carries the delete action and the positive one only
					// closes the dialog; position is the row that was pressed when the dialog
					// opened.
					builder.setNegativeButton("删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							removeItemAt(position);
							dialogInterface.dismiss();
						}
					});
					builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
						}
					});
					final AlertDialog dialog = builder.create();
					dialog.show();
				}
				return true;
			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The activity resets its player first; the adapter then gets an empty list, and
				// notifyDataSetChanged is needed because setItems does not redraw.
				resetPlayback();
				ArrayList<PlaybackOption> emptyItems = new ArrayList<>();
				adapter.setItems(emptyItems);
				adapter.notifyDataSetChanged();
				titleView.setText("播放列表 " + 0 + "/" + 0);
				Toast.makeText(context, "列表已经清空", Toast.LENGTH_SHORT).show();
			}
		});
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});
		if (type == PlayerConfig.TYPE_PLAYLIST) {
			bar.setVisibility(View.VISIBLE);
			cancleBtn.setVisibility(View.VISIBLE);
			titleView.setText("播放列表 " + String.valueOf(position + 1) + "/" + count);

			// Leaves 90 px of empty space below the last playlist row; setPadding takes pixels.
			playlistView.setPadding(0, 0, 0, 90);
		} else {
			otherBar.setVisibility(View.VISIBLE);
			cancleBtn.setVisibility(View.GONE);
			playlistView.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * For the playlist, builds fresh options from the activity's playlist, with the title as the
	 * name and the article id as a string in actionClicked; outside that activity the list is
	 * empty. Timer and speed return the shared PlayerConfig lists themselves, not copies, and an
	 * unknown type returns an empty list.
	 */
	public ArrayList<PlaybackOption> getPlaylistItems() {
		if (type == PlayerConfig.TYPE_PLAYLIST) {
			ArrayList<PlaybackOption> contents = new ArrayList<>();
			if (context != null && context instanceof ListeningPlayerActvity) {
				List<ArticleItem> list = ((ListeningPlayerActvity) context).getPlaylist();
				for (int i = 0, len = list.size(); i < len; i++) {
					ArticleItem item = list.get(i);
					PlaybackOption o = new PlaybackOption();
					o.actionName = item.getTitle();
					o.actionClicked = "" + item.getArticleId();
					contents.add(o);
				}
			}
			return contents;
		} else if (type == PlayerConfig.TYPE_SLEEP_TIMER) {
			return PlayerConfig.SLEEP_TIMER_OPTIONS;
		} else if (type == PlayerConfig.TYPE_SPEED) {
			return PlayerConfig.SPEED_OPTIONS;
		}
		return new ArrayList<>();
	}

	/**
	 * Finds the row to highlight: the list player's position for the playlist, otherwise the
	 * option whose actionClicked equals the stored clock or speed string exactly. No match,
	 * including a null stored value, leaves 0; for example a stored speed of "1.0" gives 2, but
	 * "1" gives 0.
	 */
	public int getSelectedIndex() {
		int result = 0;
		if (type == PlayerConfig.TYPE_PLAYLIST) {
			result = PlaybackManager.INSTANCE.getListPlayer().getPosition();
		} else if (type == PlayerConfig.TYPE_SLEEP_TIMER) {
			String clock = PlaybackManager.INSTANCE.getClock();
			ArrayList<PlaybackOption> contents = PlayerConfig.SLEEP_TIMER_OPTIONS;
			for (int i = 0, len = contents.size(); i < len; i++) {
				PlaybackOption item = contents.get(i);
				if (item.actionClicked.equals(clock)) {
					result = i;
					break;
				}
			}
		} else if (type == PlayerConfig.TYPE_SPEED) {
			String speed = PlaybackManager.INSTANCE.getSpeed();
			ArrayList<PlaybackOption> contents = PlayerConfig.SPEED_OPTIONS;
			for (int i = 0, len = contents.size(); i < len; i++) {
				PlaybackOption item = contents.get(i);
				if (item.actionClicked.equals(speed)) {
					result = i;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Takes a fraction of the screen height and truncates it: with 1920 px the playlist gets 1190
	 * and the other types get 806.
	 */
	int calcPopupHeight() {
		int screenHeight = SlateApplication.screenHeight;
		int height;
		if (type == PlayerConfig.TYPE_PLAYLIST) {
			height = (int) (screenHeight * .62);
		} else {
			height = (int) (screenHeight * .42);
		}
		return height;
	}

	/**
	 * Header text for the sheet; an unknown type gives an empty string.
	 */
	public String getTitle() {
		String result = "";
		if (type == PlayerConfig.TYPE_PLAYLIST) {
			result = "播放列表";
		} else if (type == PlayerConfig.TYPE_SLEEP_TIMER) {
			result = "设置定时";
		} else if (type == PlayerConfig.TYPE_SPEED) {
			result = "倍速播放";
		}
		return result;
	}

	/**
	 * Re-reads the playing position and redraws, in the playlist form only; the counter in
	 * titleView is left unchanged.
	 */
	public void refreshSelection() {
		if (type == PlayerConfig.TYPE_PLAYLIST) {
			int position = this.getSelectedIndex();
			adapter.setSelectedPosition(position, true);
		}
	}
}
