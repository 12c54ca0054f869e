/*
 * Backs a list of cards, each row showing the poster's nickname, avatar and time, the card text, a
 * favourite toggle and an actions icon. Poster details come from the Card set through setCard and
 * are looked up by uid in its user map. The favourite icon calls collectCard or uncollectCard.
 * These first need a login, opening the login screen with LOGIN_REQUEST_CODE otherwise, then send
 * the request through UserApiManager and, on code 0, flip the item's isFav flag, redraw and show a
 * result text in the title bar. The actions menu is a CardActionHandler made in the constructor
 * and dismissed on every scroll.
 */
package cn.com.ralrinix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.drararel.model.Entry;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.DateUtil;
import cn.com.drararel.util.SystemUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.drararel.view.ViewHolder;
import cn.com.ralrinix.R;
import cn.com.obrafen.listener.DataCallback;
import cn.com.ralrinix.model.Card;
import cn.com.ralrinix.model.Card.CardItem;
import cn.com.ralrinix.request.UserApiManager;
import cn.com.ralrinix.util.AvatarLoader;
import cn.com.ralrinix.util.CardActionHandler;
import cn.com.ralrinix.util.Navigator;

import java.util.List;

/**
 * 用户卡片列表的adapter
 * 
 */
public class UserCardAdapter extends BaseListAdapter<CardItem> {
	/**
	 * 当前登录用户的UID
	 */
	private String currentUid;
	private Context context;
	/**
	 * 为true时按卡片类型显示收藏按钮
	 */
	private boolean forUser = true;

	public UserCardAdapter(Context context) {
		super(context);
		this.context = context;
		// Created once and shared by all rows; onScroll dismisses it.
		cardActionHandler = new CardActionHandler(context,this);
	}

	/** 收藏 **/
	private void collectCard(final CardItem value) {
		// Keeps the uid in the field; an empty result means no login, and the login screen has
		// already been opened.
		currentUid = getCurrentUid();
		if (TextUtils.isEmpty(currentUid)) {
			return;
		}
		// Shows the title bar as a busy indicator; the callback hides it first.
		SystemUtils.setTitleBarVisible(context, true);
		UserApiManager
				.getInstance(context).favoriteCard(
						UserUtils.getUid(context), value.getId(),
						new DataCallback() {

							@Override
							public void setData(Entry entry) {
								SystemUtils.setTitleBarVisible(context, false);
								if (entry instanceof ErrorInfo) {
									ErrorInfo error = (ErrorInfo) entry;
									// Only code 0 marks the card as favourited; other codes keep
									// isFav and show the failure text, and a reply that is not an
									// ErrorInfo changes nothing but the title bar.
									if (error.getNo() == 0) {
										value.setIsFav(1);
										notifyDataSetChanged();
										SystemUtils.setTitleText(context, context.getString(R.string.collect_success));
									} else {
										SystemUtils.setTitleText(context, context.getString(R.string.collect_failed));
									}
								}
							}
						});

	}

	/**
	 * 检测用户是否登录
	 * 
	 * @return
	 */
	private boolean checkLogin() {
		// Returns false after opening the login screen when no user is logged in, and callers then
		// do nothing further.
		UserInfo user = UserUtils.getLoginUser(context);
		if (user == null) {
			Navigator.openLogin(context,
                    LOGIN_REQUEST_CODE);
			return false;
		}
		return true;
	}

	/**
	 * 获取用户uid
	 * 
	 * @return
	 */
	private String getCurrentUid() {
		// With a login user, returns the uid from UserUtils; otherwise opens the login screen and
		// returns an empty string, which callers test with TextUtils.isEmpty.
		UserInfo user = UserUtils.getLoginUser(context);
		if (user == null) {
			Navigator.openLogin(context,
					LOGIN_REQUEST_CODE);
		} else {
			return UserUtils.getUid(context);
		}
		return "";
	}

	/**
	 * 取消收藏
	 * 
	 * @param value
	 */
	private void uncollectCard(final CardItem value) {
		currentUid = getCurrentUid();
		if (TextUtils.isEmpty(currentUid)) {
			return;
		}
		SystemUtils.setTitleBarVisible(context, true);

		UserApiManager.getInstance(context).unfavoriteCard(
                UserUtils.getUid(context), value.getId(),
                new DataCallback() {

                    @Override
                    public void setData(Entry entry) {
                        SystemUtils.setTitleBarVisible(context, false);
                        if (entry instanceof ErrorInfo) {
                            ErrorInfo error = (ErrorInfo) entry;
                            if (error.getNo() == 0) {
                                // Success sets the favourite flag to 0 and redraws, so the icon
                                // changes to the unfavourited image.
                                value.setIsFav(0);
                                notifyDataSetChanged();
                                SystemUtils.setTitleText(context, context.getString(R.string.uncollect_success));
                            } else {
                                SystemUtils.setTitleText(context, context.getString(R.string.uncollect_failed));
                            }
                        }
                    }
                });
	}

	/**
	 * 设置用户信息，包括用户头像，名字
	 * 
	 * @param userNameTv
	 * @param avatarIv
	 * @param timeTv
	 * @param item
	 */
	private void bindUserInfo(TextView userNameTv, ImageView avatarIv,
			TextView timeTv, CardItem item) {
		// Type 2 items are shown under the user in getFuid instead of getUid; for example, a type
		// 2 card looks up its fuid in the user map.
		String uid = item.getUid();
		if (item.getType() == 2) {
			uid = item.getFuid();
		}
		// setCard must be called before binding. If the map has no entry for the uid, the name,
		// time and click listener are cleared.
		final UserInfo user = card.getUserInfoMap().get(uid);
		if (user != null) {
			userNameTv.setText(user.getNickName());
			// Only the avatar load waits for scrolling to stop; the name, the click listener and
			// the time are still set.
			if (!isScrolling) {
				AvatarLoader.loadAvatar(context,
						user.getAvatar(), avatarIv);
			}
			avatarIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the avatar needs a login; without one, the login screen opens
					// instead of the user card.
					if (checkLogin()) {
						Navigator.openUserCard(context,
								user, false);
					}
				}
			});
			timeTv.setText(DateUtil.formatTimestamp(item.getTime()));
		} else {
			userNameTv.setText("");
			avatarIv.setOnClickListener(null);
			timeTv.setText("");
		}
	}

	/**
	 * Request code for every login screen this adapter opens.
	 */
	public static final int LOGIN_REQUEST_CODE = 100;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CardItem item = getItem(position);
		ViewHolder holder = ViewHolder.get(context, convertView,
                R.layout.user_card_list_item);
		ImageView dividerImage = (ImageView) holder.getView(R.id.divider);
		TextView itemCardContent = (TextView) holder
				.getView(R.id.item_card_content);
		// 点击图标
		ImageView itemCardSlidingIcon = (ImageView) holder
				.getView(R.id.user_card_sliding_button);
		View userInfoLayout = holder.getView(R.id.user_info_layout);
		ImageView itemAvatar = (ImageView) holder.getView(R.id.item_avatar);
		TextView itemUserName = (TextView) holder.getView(R.id.item_user_name);
		TextView timeTv = (TextView) holder.getView(R.id.time);
		ImageView favImageView = (ImageView) holder.getView(R.id.item_card_fav);
		// Both branches show the user block and bind the user info; only the forUser branch also
		// sets the favourite icon's visibility, hiding it for type 0 cards.
		if (!forUser) {
			userInfoLayout.setVisibility(View.VISIBLE);
			bindUserInfo(itemUserName, itemAvatar, timeTv, item);
		} else {
			userInfoLayout.setVisibility(View.VISIBLE);
			bindUserInfo(itemUserName, itemAvatar, timeTv, item);
			favImageView.setVisibility(item.getType() == 0 ? View.GONE
					: View.VISIBLE);
		}
		// 若不是第一条，则显示顶部分割线
		dividerImage.setVisibility(((position != 0)) ? View.VISIBLE : View.GONE);
		if (item != null) {
			if (!forUser) {
				bindUserInfo(itemUserName, itemAvatar, timeTv, item);
			}
			// 设置是否收藏图片
			if (item.getIsFav() == 0) {
				favImageView.setImageResource(R.drawable.nav_un_fav);
			} else {
				favImageView.setImageResource(R.drawable.nav_has_fav);
			}
			// 文字内容不为空时设置内容
			if (!TextUtils.isEmpty(item.getContents())) {
				itemCardContent.setText(item.getContents());
			} else {
				itemCardContent.setText("");
			}
			// Listeners are set again on each bind, so a recycled view acts on the item it now
			// shows.
			favImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (item.getIsFav() == 0) {
						collectCard(item);
					} else {
						uncollectCard(item);
					}
				}
			});
			itemCardSlidingIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hands the tapped icon and this row's item to the shared handler.
					cardActionHandler.showActions(v,item);
				}
			});
			holder.getRootView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// After the login check, opens the detail page with the whole card and this
					// row's position.
					if (checkLogin()) {
						Navigator.openCardDetail(context,
								card, position);
					}
				}
			});
		}
		return holder.getRootView();
	}

    private CardActionHandler cardActionHandler;

	private Card card;

	public void setCard(Card card) {
		// Must be set before rows are drawn, since bindUserInfo reads its user map.
		this.card = card;
	}

	public void appendCards(List<CardItem> cards) {
		// Clears the scroll flag so the appended rows load their avatars when drawn.
		isScrolling = false;
		synchronized (cards) {
			for (CardItem item : cards) {
				add(item);
			}
		}
	}

	public void setForUser(boolean forUser) {
		// When false, getView no longer sets the favourite icon's visibility by card type.
		this.forUser = forUser;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Dismisses the card actions on every scroll callback.
		cardActionHandler.dismiss();
	}
}
