/*
 * Builds a user's profile page as a view that a host activity shows: a header with avatar, name
 * and counts, a card list, and a follow button. Construction runs initViews, then initHeader, then
 * loadUserInfo(false), whose reply fills the counts and loads the first card page through the list
 * controller, which fetches through loadCards. The followed flag is shared state: the profile
 * reply and the follow and unfollow callbacks set it, refreshFollowButton draws it, and onClick
 * reads it to pick the action. The host must forward onActivityResult so the page can reload after
 * screens it opened return.
 */
package cn.com.ralrinix.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.widget.CheckFooterListView;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.SystemUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.R;
import cn.com.ralrinix.database.UserCardInfoDatabase;
import cn.com.ralrinix.listener.ContentView;
import cn.com.obrafen.listener.DataCallback;
import cn.com.ralrinix.model.Card;
import cn.com.ralrinix.model.UserCardInfoList;
import cn.com.ralrinix.model.UserCardInfoList.UserCardInfo;
import cn.com.ralrinix.request.UserApiManager;
import cn.com.ralrinix.util.AvatarLoader;
import cn.com.ralrinix.util.Navigator;

import java.util.List;

/**
 * 用户卡片信息页，包含关注、取消关注等操作
 */
public class UserCardInfoPage implements OnClickListener, ContentView {

    private Context context;
    private View rootView;
    private View barLayout;
    private CheckFooterListView listView;
    private Button followButton;
    private ImageView avatarView;
    private TextView userNameView;
    private TextView titleView;
    private TextView cardNumberView;
    private TextView followNumberView;
    private TextView fansNumberView;
    private TextView noCardTipView;
    private View cardLayout;
    private View followLayout;
    private View fansLayout;

    /**
     * Anonymous subclass created in initHeader; its loadData hands network fetches to loadCards,
     * and its handleResult can trigger a quiet header reload.
     */
    private CardListController cardListLoader;
    private UserApiManager userService;

    /**
     * Set from the server's isFollowed value and after a successful follow or unfollow; onClick
     * reads it to choose between the two calls.
     */
    private boolean followed = false;

    /**
     * Request code that onActivityResult answers with a header-only reload that leaves the card
     * list alone.
     */
    public static final int REQUEST_REFRESH = 102;

    public static final String USER_EXTRA = "USER";

    private UserInfo user;

    /**
     * @param user
     *            当前操作的用户信息
     */
    public UserCardInfoPage(Context context, UserInfo user) {
        this.context = context;
        this.user = user;
        // The first network load also starts from here, so the page starts loading as soon as it
        // is constructed.
        initViews();
    }

    /**
     * 关注
     */
    private void followUser(List<UserCardInfo> list) {
        SystemUtils.setTitleBarVisible(context, true);
        userService.getFollowState(UserUtils.getUid(context), list, true,
                new DataCallback() {

                    @Override
                    public void setData(Entry model) {
                        // The loading state is hidden for every reply, but followed changes only
                        // on an ErrorInfo whose number is 0, so a failed or other-typed reply
                        // leaves the button text as it was.
                        SystemUtils.setTitleBarVisible(context, false);
                        if (model instanceof ErrorInfo
                                && ((ErrorInfo) model).getNo() == 0) {
                            followed = true;
                            refreshFollowButton();
                        }
                    }
                });
    }

    /**
     * 取消关注
     */
    private void unfollowUser(List<UserCardInfo> list) {
        // Same loading handling as followUser, but success clears followed instead of setting it.
        SystemUtils.setTitleBarVisible(context, true);
        userService.unfollow(UserUtils.getUid(context), list, true,
                new DataCallback() {

                    @Override
                    public void setData(Entry model) {
                        SystemUtils.setTitleBarVisible(context, false);
                        if (model instanceof ErrorInfo
                                && ((ErrorInfo) model).getNo() == 0) {
                            followed = false;
                            refreshFollowButton();
                        }
                    }
                });
    }

    /**
     * 加载user详细信息
     * 
     * @param needNotDismiss
     *            为true时不显示加载状态，也不重新加载卡片列表
     */
    private void loadUserInfo(final boolean needNotDismiss) {
        // A quiet reload (true) keeps the loading indicator off; only the full load turns it on.
        if (!needNotDismiss) {
            SystemUtils.setTitleBarVisible(context, true);
        }
        // For example, with signed-in uid A viewing user A the visitor uid becomes empty, viewing
        // user B it stays A; a null signed-in uid also gives empty.
        String visitorUid = UserUtils.getUid(context);
        // 访客是自己时不传访客uid
        visitorUid = (visitorUid == null || visitorUid.equals(user.getUid())) ? ""
                : visitorUid;
        userService.getUserCardInfo(user.getUid(), visitorUid, new DataCallback() {

            @Override
            public void setData(Entry model) {
                // Any reply that is not a UserCardInfo only hides the loading state; the counts
                // and follow state keep their old values.
                if (model instanceof UserCardInfo) {
                    UserCardInfo card = (UserCardInfo) model;
                    // 各成员计数信息
                    cardNumberView.setText(AvatarLoader.formatNumber(card
                            .getCardNum()));
                    followNumberView.setText(AvatarLoader
                            .formatNumber(card.getFollowNum()));
                    fansNumberView.setText(AvatarLoader.formatNumber(card
                            .getFansNum()));
                    // 是否添加过关注
                    if (card.getIsFollowed() == 1) {
                        followed = true;
                    } else {
                        followed = false;
                    }
                    // isFollowed counts as followed only when it is exactly 1; any other value
                    // means not followed.
                    refreshFollowButton();
                    // A full load goes on to fetch the first card page with timeline id "0"; a
                    // quiet reload skips this, so a list refresh that calls back here does not
                    // restart the list.
                    if (!needNotDismiss) {
                        cardListLoader.loadData("0", false, false);
                    }
                } else {
                    SystemUtils.setTitleBarVisible(context, false);
                }
            }
        });
    }

    /**
     * Must run after initViews has looked up every view, since it fills the header and wires
     * listeners on those views.
     */
    private void initHeader(View headView) {
        userService = UserApiManager.getInstance(context);

        AvatarLoader.loadAvatar(context, user.getAvatar(),
                avatarView);
        userNameView.setText(user.getNickName());
        cardListLoader = new CardListController(context, listView) {

            @Override
            public void handleResult(Entry model, String timelineId,
                    boolean isGetMore, boolean isPull) {
                super.handleResult(model, timelineId, isGetMore, isPull);
                // True for pull-to-refresh and load-more, false for the first load; only those two
                // cases reload the header counts, and only when the returned page has cards.
                boolean isDelete = isPull || isGetMore ? true : false;
                if (isDelete && model instanceof Card) {
                    if (ListUtils.isNotEmpty(((Card) model)
                            .getCardItemList())) {
                        loadUserInfo(true);
                    }
                }
            }

            @Override
            public Card getCard(String timelineId) {
                // Cached cards come from the local database, keyed by timeline id and this page's
                // uid.
                return UserCardInfoDatabase.getInstance(context)
                        .loadCards(
                                timelineId,
                                user.getUid());
            }

            @Override
            public void loadData(String timelineId, boolean isGetMore,
                    boolean isPullRefresh) {
                super.loadData(timelineId, isGetMore, isPullRefresh);
                loadCards(timelineId, isGetMore, isPullRefresh);
            }

            @Override
            public void setFooterVisible(boolean isVisible) {
                // The controller's footer state is shown through the no-card tip.
                noCardTipView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
            
        };
        cardListLoader.initList(true, headView);
        // On one's own page the follow button is hidden and the avatar and card-count area become
        // clickable; for other users only the follow and fans areas below get listeners.
        if (user.getUid().equals(UserUtils.getUid(context))) {
            followButton.setVisibility(View.GONE);
            avatarView.setOnClickListener(this);
            cardLayout.setOnClickListener(this);
            titleView.setText(R.string.me);
        } else {
            titleView.setText(user.getNickName());
        }
        followLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        if (!user.getUid().equals(
                UserUtils.getUid(context))) {
            // Drops the first character of the user_no_card string and puts the viewed user's
            // nickname in its place.
            noCardTipView.setText(user.getNickName()
                    + context.getString(R.string.user_no_card).substring(
                            1));
        }
        // 加载相应个人用户数据
        loadUserInfo(false);
    }

    private void initViews() {
        // Inflated without a parent; the host gets it through getView.
        rootView = LayoutInflater.from(context).inflate(R.layout.activity_user_card_info,
                null);
        barLayout = rootView.findViewById(R.id.bar_layout);
        followButton = (Button) rootView.findViewById(R.id.button_follow);
        titleView = (TextView) rootView.findViewById(R.id.card_info_title);
        noCardTipView = (TextView) rootView.findViewById(R.id.user_card_info_no_tip);
        listView = (CheckFooterListView) rootView.findViewById(R.id.card_list_view);
        // The header is a separate layout that initHeader hands to the list controller as the list
        // header, so its views scroll with the cards.
        View headView = LayoutInflater.from(context).inflate(
                R.layout.activity_card_info_head, null);
        avatarView = (ImageView) headView
                .findViewById(R.id.user_card_info_avatar);
        userNameView = (TextView) headView
                .findViewById(R.id.user_card_info_user_name);
        cardNumberView = (TextView) headView.findViewById(R.id.card_number);
        followNumberView = (TextView) headView.findViewById(R.id.follow_number);
        fansNumberView = (TextView) headView.findViewById(R.id.fan_number);
        cardLayout = headView.findViewById(R.id.card_info_layout_card);
        followLayout = headView.findViewById(R.id.card_info_layout_follow);
        fansLayout = headView.findViewById(R.id.card_info_layout_fans);
        rootView.findViewById(R.id.button_back).setOnClickListener(
                this);
        followButton.setOnClickListener(this);
        initHeader(headView);
    }

    private void loadCards(final String timelineId, final boolean isGetMore,
            final boolean isPull) {
        // Success replies and non-Card replies both go on to the controller's handleResult.
        userService.getTimelineCardById(user.getUid(), timelineId, false,
                new DataCallback() {

                    @Override
                    public void setData(Entry model) {
                        if (model instanceof Card) {
                            Card card = (Card) model;
                            // A Card with a nonzero error number shows its description in the
                            // title and switches the list to click-to-load; it is not passed to
                            // the controller.
                            if (card.getError().getNo() == 0) {
                                cardListLoader.handleResult(model, timelineId,
                                        isGetMore, isPull);
                            } else {
                                SystemUtils.setTitleText(context, card
                                        .getError().getDesc());
                                listView.showClickToLoad();
                            }
                        } else {
                            cardListLoader.handleResult(model, timelineId,
                                    isGetMore, isPull);
                        }
                    }
                });
    }

    /**
     * 更新关注按钮状态
     */
    private void refreshFollowButton() {
        if (followed) {
            followButton.setText(R.string.followed);
        } else {
            followButton.setText(R.string.follow);
        }
    }

    @Override
    public void setBarVisible(boolean isVisible) {
        barLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Back finishes the host, so context must be an Activity here.
        if (v.getId() == R.id.button_back) {
            ((Activity)context).finish();
        } else if (v.getId() == R.id.button_follow) {
            // This guard stops the button from acting when it is hidden on one's own page.
            if (followButton.getVisibility() == View.VISIBLE) {
                // The API takes a list, so a one-element list holding only the viewed uid is
                // built.
                UserCardInfo info = new UserCardInfo();
                info.setUid(user.getUid());
                UserCardInfoList list = new UserCardInfoList();
                list.getList().add(info);
                if (followed) {
                    unfollowUser(list.getList());
                } else {
                    followUser(list.getList());
                }
            }
        } else if (v.getId() == R.id.user_card_info_avatar) {
            // The avatar listener is set only on one's own page, and this check repeats that rule.
            if (user.getUid().equals(UserUtils.getUid(context))) {
                Navigator.openUserInfo(context, 0, null, null, 0);
            }
        } else if (v.getId() == R.id.card_info_layout_follow) {
            // The follow area passes 1 and the fans area passes 2, both for the viewed user.
            Navigator.openFriendList(context, user, 1, false);
        } else if (v.getId() == R.id.card_info_layout_fans) {
            Navigator.openFriendList(context, user, 2, false);
        }
    }

    /**
     * The page is not an Activity and gets no results of its own, so the host must call this.
     * REQUEST_REFRESH reloads only the header, while 1002 and 111 reload both the header and the
     * card list.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_REFRESH) {
            // 刷新用户metaData
            loadUserInfo(true);
        } else if (requestCode == 1002
                || requestCode == 111) {
            // 刷新用户数据
            loadUserInfo(false);
        }
    }

}
