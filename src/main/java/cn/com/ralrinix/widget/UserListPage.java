/*
 * Shows a paged list of users in a CheckFooterListView: recommended users, or the friends or fans
 * of a given user, chosen by pageType. On construction it builds the views, registers a global
 * card listener, shows cached rows from UserCardDatabase, sets the titles and requests the first
 * page. userCards holds every page loaded so far. loadingMore decides whether a response appends
 * to it or replaces it, and the adapter is rebuilt from it each time. "Follow all" sends every
 * loaded user to getFollowState, and a 0 error number leads to completeRegistration. Construction
 * also finishes any LoginActivity in SlateApplication.activityStack.
 */
package cn.com.ralrinix.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.widget.CheckFooterListView;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.SystemUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.LoginActivity;
import cn.com.ralrinix.R;
import cn.com.ralrinix.WidgetCallbacks;
import cn.com.ralrinix.adapter.RecommendUserAdapter;
import cn.com.ralrinix.database.UserCardDatabase;
import cn.com.ralrinix.listener.CardCallback;
import cn.com.ralrinix.listener.CardListener;
import cn.com.obrafen.listener.DataCallback;
import cn.com.ralrinix.model.UserCardInfoList;
import cn.com.ralrinix.request.UserApiManager;
import cn.com.ralrinix.util.Navigator;
import cn.com.ralrinix.listener.ContentView;

import java.util.List;

public class UserListPage implements OnClickListener, ContentView {

	public static final int TYPE_RECOMMEND = 0;
	public static final int TYPE_FRIENDS = 1;
	public static final int TYPE_FANS = 2;

	public static final String PAGE_TYPE_KEY = "page_type";

	private Context context;
	private View rootView;
	private View barLayout;
	private TextView titleView;
	private TextView noTipView;
	private Button completeButton;
	private ImageView dividerView;
	private Button followAllButton;
	private RecommendUserAdapter adapter;
	private CheckFooterListView listView;

	private int pageType;
	private UserInfo user;
	private UserApiManager dataService;

	public UserListPage(Context context, int pageType, UserInfo user) {
		this.context = context;
		this.pageType = pageType;
		this.user = user;
		initView();
		// The stack is keyed by class name, so at most one LoginActivity entry is finished here.
		if (ListUtils.containsKey(SlateApplication.activityStack,
				LoginActivity.class.getName())) {
			(SlateApplication.activityStack.get(LoginActivity.class.getName()))
					.finish();
		}
	}

	private void followAll(final List<UserCardInfoList.UserCardInfo> users) {
		// Turned on before the request and turned off again in the callback, whatever the outcome.
		SystemUtils.setTitleBarVisible(context, true);
		String deviceId = UserUtils.getUid(context);
		// Only an ErrorInfo numbered 0 leads on to completeRegistration. Any other response only
		// hides the loading indicator.
		dataService.getFollowState(deviceId, users, false, new DataCallback() {
			@Override
			public void setData(Entry data) {
				SystemUtils.setTitleBarVisible(context, false);
				if (data instanceof ErrorInfo) {
					ErrorInfo error = (ErrorInfo) data;
					if (error.getNo() == 0) {
						completeRegistration();
					}
				}
			}
		});
	}

	/**
	 * On a non-empty page, the rows are appended when loadingMore is set and replace userCards
	 * otherwise. The adapter is then cleared and refilled from all of userCards. For example, a
	 * 20-row page followed by a 7-row page shows 27 rows, and the footer is removed because 7 <
	 * 20.
	 */
	private void onCardsLoaded(Entry data, final String timelineId) {
		boolean succ = false;
		if (data instanceof UserCardInfoList) {
			UserCardInfoList result = (UserCardInfoList) data;
			List<UserCardInfoList.UserCardInfo> list = result.getList();
			succ = ListUtils.isNotEmpty(list);
			if (succ) {
				if (loadingMore) {
					userCards.getList().addAll(list);
					userCards.setOffsetId(result.getOffsetId());
				} else {
					userCards = result;
				}
				SystemUtils.setTitleBarVisible(context, false);
				noTipView.setVisibility(View.GONE);
				adapter.clear();
				adapter.appendUsers(userCards.getList());
				listView.finishLoad(true);
				// A page shorter than 20 rows is taken as the last one, so the footer is removed
				// and no further load is offered.
				if (list.size() < 20) {
					listView.removeFooter();
				} else {
					listView.resetFooterPadding();
				}
			} else {
				// An empty first page clears the list; an empty load-more keeps the rows already
				// shown and marks the load as failed.
				if (!loadingMore) {
					adapter.clear();
					SystemUtils.setTitleBarVisible(context, false);
				} else {
					listView.finishLoad(false);
				}
				if (adapter.getCount() == 0) {
					noTipView.setVisibility(View.VISIBLE);
					listView.removeFooter();
				} else {
					noTipView.setVisibility(View.GONE);
				}
				return;
			}
		}

		// Reached only when data is not a UserCardInfoList, such as an error, because the
		// empty-list branch returns first.
		if (!succ) {
			if (loadingMore) {
				listView.showClickToLoad();
			} else {
				SystemUtils.setTitleBarVisible(context, false);
			}
		}
	}

	private void completeRegistration() {
		// Only when pageCode is 102 is readyCallback fired and this activity finished;
		// Navigator.openHome runs in every case.
		if (SlateApplication.pageCode == 102) {
			CardCallback callback = WidgetCallbacks.readyCallback;
			if (callback != null) {
				callback.onReady();
			}
			((Activity) context).finish();
		}
		Navigator.openHome(context, true);
	}

	private UserCardInfoList loadCachedCards() {
		// Stays -1 when nothing is loaded, which is always the case at the restoreCache call
		// during construction.
		int lastCardId = -1;
		if (userCards != null && ListUtils.isNotEmpty(userCards.getList())) {
			lastCardId = userCards.getList().get(userCards.getList().size() - 1)
					.getDb_id();
		}
		return UserCardDatabase.getInstance(context).queryCardList(
				pageType + "", user.getUid(), lastCardId);
	}

	private void requestCards(boolean forceUpdate) {
		if (forceUpdate) {
			SystemUtils.setTitleBarVisible(context, true);
		}
		// The first page uses timeline id "0" and card id -1. A load-more uses the server's offset
		// id and the db id of the last row held.
		final String timelineId = loadingMore ? userCards.getOffsetId() : "0";
		int cardId = -1;
		if (loadingMore) {
			cardId = userCards.getList().get(userCards.getList().size() - 1)
					.getDb_id();
		}
		dataService.getTimelineList(user.getUid(), pageType, timelineId, cardId,
				context, new DataCallback() {
					@Override
					public void setData(Entry data) {
						onCardsLoaded(data, timelineId);
					}
				});
	}

	private void initList() {
		dataService = UserApiManager.getInstance(context);
		// Pull-to-refresh is disabled; new rows arrive only through the footer's load callback.
		listView.setRefreshEnabled(false, false);
		adapter = new RecommendUserAdapter(context, pageType, user);
		listView.setAdapter(adapter);
		// Cached rows appear at once; updateTitle then issues the network request that replaces
		// them.
		restoreCache();
		listView.setCallBack(new CheckFooterListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// A further page is requested only once at least 20 rows are shown and userCards
				// holds data.
				if (adapter.getCount() >= 20
						&& userCards != null
						&& ListUtils.isNotEmpty(userCards.getList())) {
					loadingMore = true;
					requestCards(false);
				}
			}
		});

		followAllButton.setOnClickListener(this);
		completeButton.setOnClickListener(this);

		updateTitle(true);
	}

	/**
	 * Null until the cache or a first non-empty response fills it.
	 */
	private UserCardInfoList userCards;
	/**
	 * Created on the constructing thread, so posted reloads run on that thread's looper.
	 */
	private Handler handler = new Handler();
	/**
	 * Set by the footer callback and cleared only in reloadFromStart.
	 */
	private boolean loadingMore = false;

	private void restoreCache() {
		UserCardInfoList cached = loadCachedCards();
		if (ListUtils.isNotEmpty(cached.getList())) {
			userCards = cached;
			adapter.appendUsers(userCards.getList());
		}
	}

	private void initView() {
		rootView = LayoutInflater.from(context).inflate(
				R.layout.activity_recommenduser, null);
		barLayout = rootView.findViewById(R.id.bar_layout);
		titleView = (TextView) rootView
				.findViewById(R.id.recommend_user_bar_title);
		completeButton = (Button) rootView
				.findViewById(R.id.complete);
		followAllButton = (Button) rootView
				.findViewById(R.id.button_follow_all);
		dividerView = (ImageView) rootView
				.findViewById(R.id.recommend_divider);
		listView = (CheckFooterListView) rootView
				.findViewById(R.id.recommend_user_list_view);
		noTipView = (TextView) rootView
				.findViewById(R.id.no_friend_tip);

		// The listener is a static field, so the most recently built page receives the card
		// events. Only friend lists react, reloading from the first page.
		WidgetCallbacks.cardListener = new CardListener() {
			@Override
			public void onUpdated(int cardId) {
			}

			@Override
			public void onRemoved(int cardId) {
				if (pageType == TYPE_FRIENDS) {
					reloadFromStart();
				}
			}

			@Override
			public void onChanged(int cardId) {
			}

			@Override
			public void onAdded(int cardId) {
				if (pageType == TYPE_FRIENDS) {
					reloadFromStart();
				}
			}
		};

		initList();
	}

	private void updateTitle(boolean forceUpdate) {
		// True when the listed user is the logged-in one. user.getUid() must not be null.
		boolean current = user.getUid()
				.equals(UserUtils.getUid(context));
		switch (pageType) {
		// Only the recommend page shows follow-all and the divider, and only it relabels the
		// complete button.
		case TYPE_RECOMMEND:
			followAllButton.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.VISIBLE);
			completeButton.setText(R.string.complete);
			titleView.setText(R.string.recommend_user);
			break;
		case TYPE_FRIENDS:
			if (current) {
				titleView.setText(R.string.my_friends);
				noTipView
						.setText(R.string.no_friend_tip);
			} else {
				titleView.setText(R.string.his_friends);
				// The other user's nickname replaces the first character of the own-list tip; a
				// 10-character tip contributes its last 9 characters.
				noTipView.setText(user.getNickName()
						+ context.getString(
								R.string.no_friend_tip).substring(
								1));
			}
			break;
		case TYPE_FANS:
			if (current) {
				titleView
						.setText(R.string.my_fans);
				noTipView.setText(R.string.no_fan_tip);
			} else {
				titleView.setText(R.string.his_fans);
				noTipView.setText(user.getNickName()
						+ context.getString(R.string.no_fan_tip)
								.substring(1));
			}
			break;
		}
		// The tip stays hidden until onCardsLoaded decides whether the list is empty.
		noTipView.setVisibility(View.GONE);
		requestCards(forceUpdate);
	}

	@Override
	public void setBarVisible(boolean isVisible) {
		barLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public View getView() {
		return rootView;
	}

	public RecommendUserAdapter getAdapter() {
		return adapter;
	}

	public View getBackButton() {
		return rootView.findViewById(R.id.button_back);
	}

	private void reloadFromStart() {
		// Cleared so the response replaces userCards instead of appending to it.
		loadingMore = false;
		// Posted, so the request starts after the listener callback that triggered it returns.
		handler.post(new Runnable() {
			@Override
			public void run() {
				requestCards(false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.complete) {
			// The complete button acts only on the recommend page.
			if (pageType == TYPE_RECOMMEND) {
				completeRegistration();
			}
		} else if (v.getId() == R.id.button_follow_all) {
			// Nothing is followed until userCards has been filled by a load or the cache.
			if (userCards != null) {
				followAll(userCards.getList());
			}
		}
	}
}
