/*
 * Backs a list of recommended users, each row showing avatar, nickname, a card count and a follow
 * button. Tapping the button sends a one-user request through UserApiManager. When the reply is an
 * ErrorInfo with code 0 and a login user was given, onFollowResult flips the row's follow flag,
 * redraws the list and records the change in followChanged, which the host reads through
 * isFollowChanged. Rows open the user's card page unless pageType is 0, and the title bar is shown
 * while a request is pending and hidden again in the callback.
 */
package cn.com.ralrinix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.drararel.model.Entry;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.SystemUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.drararel.view.ViewHolder;
import cn.com.ralrinix.R;
import cn.com.obrafen.listener.DataCallback;
import cn.com.ralrinix.model.UserCardInfoList;
import cn.com.ralrinix.model.UserCardInfoList.UserCardInfo;
import cn.com.ralrinix.request.UserApiManager;
import cn.com.ralrinix.util.AvatarLoader;
import cn.com.ralrinix.util.Navigator;

import java.util.List;

/**
 * 推荐用户adapter
 * 
 */
public class RecommendUserAdapter extends BaseListAdapter<UserCardInfo> {
	private Context context;
	/**
	 * 当前用户uid
	 */
	private String currentUid = "";
	/**
	 * Singleton from UserApiManager.getInstance, used for both the follow and the unfollow
	 * requests.
	 */
	private UserApiManager userService;
	/**
	 * 页面类型，为0时列表条目不可点击
	 */
	private int pageType;
	/**
	 * 登录用户
	 */
	private UserInfo loginUser;
	/**
	 * 关注状态是否发生了变化
	 */
	private boolean followChanged = false;

	/**
	 * The current uid is read once here, so the self check in getView keeps comparing against this
	 * value even if the login changes later. If loginUser is null, successful replies never update
	 * any row.
	 */
	public RecommendUserAdapter(Context context, int pageType,
			UserInfo loginUser) {
		super(context);
		this.context = context;
		this.pageType = pageType;
		currentUid = UserUtils.getUid(context);
		userService = UserApiManager.getInstance(this.context);
		this.loginUser = loginUser;
	}

	/**
	 * 关注单个用户
	 * 
	 * @param user
	 */
	private void followUser(final UserCardInfo user) {
		if (user == null) {
			return;
		}
		// Wraps the single user in a UserCardInfoList because the API call takes a list.
		UserCardInfoList list = new UserCardInfoList();
		list.getList().add(user);
		// Shows the title bar as a busy indicator; onFollowResult hides it again whatever the
		// reply is.
		SystemUtils.setTitleBarVisible(context, true);
		userService.getFollowState(
				UserUtils.getUid(context), list.getList(), false,
				new DataCallback() {
					@Override
					public void setData(Entry entry) {
						// Code 2 marks a follow, so a successful reply sets isFollowed to 1.
						onFollowResult(entry, user, 2);
					}
				});
	}

	/**
	 * 关注或者取消关注后的操作
	 * 
	 * @param entry
	 * @param user
	 * @param is_followed
	 *            2关注 3取消关注
	 */
	private void onFollowResult(Entry entry, UserCardInfo user, int is_followed) {
		// Hidden before any checks so a failed reply, or one that is not an ErrorInfo, also clears
		// the busy state.
		SystemUtils.setTitleBarVisible(context, false);
		if (entry instanceof ErrorInfo) {
			ErrorInfo info = (ErrorInfo) entry;
			// Only code 0 counts as success; any other code leaves the row unchanged.
			if (info.getNo() == 0) {
				if (loginUser != null) {
					followChanged = true;
					// Maps the action code to the row flag: 2 gives 1 (followed) and 3 gives 0.
					user.setIsFollowed(is_followed == 2 ? 1 : 0);
					notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 取消关注单个用户
	 * 
	 * @param user
	 */
	private void unfollowUser(final UserCardInfo user) {
		if (user == null) {
			return;
		}
		UserCardInfoList list = new UserCardInfoList();
		list.getList().add(user);
		SystemUtils.setTitleBarVisible(context, true);
		// Takes the same one-user list and callback path as followUser, but passes 3 so that a
		// success clears isFollowed.
		userService.unfollow(
                UserUtils.getUid(context), list.getList(), false,
				new DataCallback() {
					@Override
					public void setData(Entry entry) {
						onFollowResult(entry, user, 3);
					}
				});
	}

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        final UserCardInfo item = getItem(position);
        ViewHolder holder = ViewHolder
                .get(context, convertView, R.layout.recommenduser_list_item);
        ImageView recommend_avatar = (ImageView) holder
                .getView(R.id.recommend_avatar);
        TextView user_name = (TextView) holder
                .getView(R.id.recommend_user_name);
        TextView user_info = (TextView) holder
                .getView(R.id.recommend_user_info);
        final Button cbRecommend = (Button) holder
                .getView(R.id.recommend_checkbox);
        AvatarLoader.loadAvatar(context, "", recommend_avatar);
        if (item == null) {
            return convertView;
        }
        user_name.setText(item.getNickName());
        // Avatar loading is skipped while the list is scrolling; appendUsers clears isScrolling so
        // newly added rows load theirs.
        if (!isScrolling
                && !TextUtils.isEmpty(item.getAvatar())) {
            AvatarLoader.loadAvatar(context,
                    item.getAvatar(), recommend_avatar);
        }
        user_info.setText(String.format(context.getString(R.string.card_num),
                item.getCardNum()));
		// The item's uid must be non-null, since equals is called on it.
		final boolean isSelf = item.getUid().equals(currentUid);
        // INVISIBLE keeps the button's space in the row layout.
        cbRecommend.setVisibility(isSelf ? View.INVISIBLE : View.VISIBLE);
        // Only 0 shows the follow label and colour; any other value shows the followed ones.
        if (item.getIsFollowed() == 0) {
            cbRecommend.setText(R.string.follow);
            cbRecommend.setTextColor(context.getResources().getColor(
                    R.color.follow_all));
        } else {
            cbRecommend.setText(R.string.followed);
            cbRecommend.setTextColor(context.getResources().getColor(
                    R.color.listitem_des));
        }
        cbRecommend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is already invisible for self; this guard also keeps any click from
                // sending a request about the current user.
                if (isSelf) {
                    // 如果是自己，不做操作
                    return;
                }
                // Only 1 triggers an unfollow; every other value, including 0, sends a follow.
                if (item.getIsFollowed() == 1) {
                    unfollowUser(item);
                } else {
                    followUser(item);
                }
            }
        });
        if (pageType != 0) {
            // Builds a UserInfo holding only the uid, nickname and avatar from the card and opens
            // that user's card page.
            holder.getRootView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UserInfo user = new UserInfo();
                    user.setUid(item.getUid());
                    user.setNickName(item.getNickName());
                    user.setAvatar(item.getAvatar());
                    Navigator.openUserCard(context, user,
                            false);
                }
            });
        }

        return holder.getRootView();
    }

	/**
	 * Becomes true once any follow or unfollow on this adapter has succeeded and is never reset to
	 * false.
	 */
	public boolean isFollowChanged() {
		return followChanged;
	}

	public void appendUsers(List<UserCardInfo> users) {
		// Clears the scroll flag so the appended rows load their avatars when drawn.
		isScrolling = false;
		// Locks the caller's list while copying it in, one item at a time, through add.
		synchronized (users) {
			for (UserCardInfo user : users) {
				add(user);
			}
		}
	}

}
