/*
 * Shows the user-center screen as a RelativeLayout that inflates its layout, routes its registered
 * entries to one click handler, and reflects the stored login user, VIP state, message count,
 * library entry and in-station ad. refreshAll is the hub: it reloads the user from storage,
 * redraws the header and posts message 1 to the handler a second later. On that message, a first
 * pass with a network runs syncUserOnLogin and later passes only redraw. syncUserOnLogin fetches
 * fresh user data, saves it, calls refreshAll again and also pulls point rules, which
 * getPointLists stores as preferences grouped by trigger. View updates run through the handler or
 * request callbacks, which share the user, loggedIn, ad-list and message fields.
 */
package cn.com.obrafen.businessweek;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.obrafen.businessweek.usercenter.UserCenterActivity;
import cn.com.obrafen.model.AdvList;
import cn.com.obrafen.model.AppValue;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.AdStat;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.views.ReadingHistoryActivity;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.DeviceInfo;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.SystemUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.MyVirtualMoneyActivity;
import cn.com.obrafen.listener.DataCallback;
import cn.com.ralrinix.model.Message;
import cn.com.ralrinix.model.PointListOutEntry;
import cn.com.ralrinix.model.UserCardInfoList;
import cn.com.ralrinix.request.ApiConfig;
import cn.com.ralrinix.request.UserApiManager;
import cn.com.ralrinix.util.AvatarLoader;
import cn.com.ralrinix.util.MessageReadState;
import cn.com.ralrinix.util.Navigator;

import com.google.gson.Gson;

import cn.com.drararel.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * View that owns the widgets and state below; it is its own OnClickListener, so onClick tells the
 * registered entries apart by view id.
 */
public class UserCenterTabView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private Button loginButton;
    /**
     * Set true by message 1 once a sync has been started for the current user, and reset to false
     * only when message 1 finds no user, so the next message 1 after a sync redraws instead of
     * syncing again.
     */
    private boolean loggedIn = false;
    protected TextView vipText;
    protected TextView userNameText;
    protected TextView vipEndTimeText;
    /**
     * Login user read from storage by initView and refreshAll, or replaced by syncUserOnLogin with
     * the server's answer; null means logged out and drives most visibility choices.
     */
    private UserInfo user;
    private RelativeLayout myOrderedLayout;
    private RelativeLayout myBookedLayout;
    private RelativeLayout myLicaiLayout;
    private RelativeLayout zhanneiLayout;
    private ImageView zhanneiIcon;
    private ImageView avatarImage;
    public RelativeLayout guideLayout;
    public ImageView guideImage;
    private ImageView closeImage;
    private RelativeLayout myLibraryLayout;
    private ImageView messageDot;
    private TextView messageNumber;
    private ImageView backImage;
    /**
     * Starts as a new Message and is replaced only by a Message reply in getMessageList, so it is
     * never null when onClick passes it to the message screen.
     */
    private Message message = new Message();
    private ImageView userLevelIcon;
    private Gson gson = new Gson();
    private UserApiManager userApi;
    /**
     * Rule ids grouped by trigger; getPointLists refills them through classifyRule and writes each
     * out as a JSON array under its trigger name.
     */
    private ArrayList<String> loginRuleIds = new ArrayList<>();
    private ArrayList<String> bindPhoneRuleIds = new ArrayList<>();
    private ArrayList<String> readRuleIds = new ArrayList<>();
    private ArrayList<String> shareRuleIds = new ArrayList<>();
    private ArrayList<String> consumeRuleIds = new ArrayList<>();
    /**
     * topAdvItems holds ads MainActivity picks by tag; zhanneiAdvItems is the subset MainActivity
     * filters from it, and the in-station click prefers that subset.
     */
    private List<AdvList.AdvItem> topAdvItems = new ArrayList<>();
    private List<AdvList.AdvItem> zhanneiAdvItems = new ArrayList<>();
    private View virtualMoneyRl;
    /**
     * Set by the card-info callback; it stays null if that request answers with null.
     */
    private UserCardInfoList.UserCardInfo userCardInfo;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * this view; codes 0, 1, 2 and 11 are posted by getUserCardInfo, refreshAll, loadAdvs and
     * checkMessageBadge.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Posted by getUserCardInfo after the card request answers; it stops at once when
                // no card info arrived.
                case 0:
                    if (userCardInfo == null) {
                        return;
                    }

                    break;
                // Posted one second after each refreshAll. With no user the header is reset to the
                // logged-out look. With a user and no sync yet, a sync starts only when the
                // network is up, and loggedIn turns true so the next message 1 lands in the redraw
                // branch. Offline, nothing new is posted until refreshAll is called again.
                case 1:
                    if (user == null) {
                        loginButton.setVisibility(View.VISIBLE);
                        userNameText.setVisibility(View.GONE);
                        myOrderedLayout.setVisibility(View.GONE);
                        myBookedLayout.setVisibility(View.GONE);
                        myLibraryLayout.setVisibility(GONE);
                        avatarImage.setImageResource(R.drawable.avatar_placeholder);
                        messageNumber.setVisibility(GONE);
                        // When customVipText is set, the label text is left as it is here and in
                        // updateVipState.
                        if (!SlateApplication.customVipText) {
                            vipText.setText(R.string.vip_open);
                        }
                        userLevelIcon.setVisibility(GONE);
                        vipEndTimeText.setText("");

                        loggedIn = false;
                    } else {
                        if (loggedIn) {
                            loginButton.setVisibility(View.GONE);
                            userNameText.setVisibility(View.VISIBLE);
                            myOrderedLayout.setVisibility(View.GONE);
                            myBookedLayout.setVisibility(View.VISIBLE);
                            refreshUserView();
                        } else {
                            // Without a network loggedIn stays false, so a later message 1 tries
                            // the sync again.
                            if (SystemUtils.isNetworkAvailable(context)) {
                                // Its callback calls refreshAll, which posts the next message 1.
                                // For example: refreshAll, then one second later a sync, then the
                                // reply and refreshAll, then one second later a redraw through
                                // refreshUserView, after which this chain queues no further
                                // message 1.
                                syncUserOnLogin();
                                loggedIn = true;
                            }
                        }
                    }
                    break;
                // Posted 500 ms after loadAdvs; it hides the in-station entry whatever the ad
                // lists hold.
                case 2:
                    zhanneiLayout.setVisibility(GONE);
                    break;
                // Posted by checkMessageBadge when the book cache already holds this user's uid;
                // it shows the library entry.
                case 11:
                    myLibraryLayout.setVisibility(VISIBLE);
                    break;

            }
        }
    };

    /**
     * 第三方登录后同步用户数据
     */

    private void syncUserOnLogin() {
        // Needs a user with a non-empty uid; otherwise nothing is requested and refreshAll is not
        // called. The fetched user replaces the field only when the reply is a UserInfo with error
        // number 0 and a non-empty uid; it is then marked logged in and saved with its name and
        // avatar. Any other reply still ends in refreshAll, so the header matches stored data.
        if (user != null && !TextUtils.isEmpty(user.getUid())) {
            userApi.getUserInfo(user.getUid(), user.getToken(), new DataCallback() {
                @Override
                public void setData(Entry data) {
                    // A null reply keeps the stored user and just redraws.
                    if (data == null) {
                        refreshAll();
                        return;
                    }
                    if (data instanceof UserInfo) {
                        UserInfo user2 = (UserInfo) data;
                        ErrorInfo errorInfo = user2.getError();
                        // A reply without error info is handled like a failure, and the old user
                        // stays.
                        if (errorInfo != null) {
                            if (errorInfo.getNo() == 0) {
                                if (!TextUtils.isEmpty(user2.getUid())) {
                                    user = user2;
                                    user.setLogined(true);
                                    Log.e("第三方登录返回uid", user.getUid());
                                    UserUtils.saveLoginUser(context, user);
                                    UserUtils.saveNameAndAvatar(context, user.getUserName(), user.getAvatar());
                                }
                            }
                        }
                    }
                    refreshAll();
                }
            });
            // Started right after the user request is sent, not after its reply, so it uses the
            // uid and token of the user as they were before the sync.
            getPointLists();
        }
    }


    public UserCenterTabView(Context context) {
        this(context, null);
    }


    /**
     * Both constructors end in initView, so the view is fully wired as soon as it is built, from
     * code or from XML.
     */
    public UserCenterTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // Read before inflation because refreshUserView at the end of initView needs it;
        // refreshAll reads it again anyway.
        user = UserUtils.getLoginUser(context);
        // Inflating with no parent drops the root's layout parameters, so match-parent parameters
        // are given when adding it. Every lookup below must follow this addView, since
        // findViewById searches this view's children.
        addView(LayoutInflater.from(context).inflate(R.layout.main_usercenter_view, null),
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        userApi = UserApiManager.getInstance(context);
        myOrderedLayout = findViewById(R.id.user_center_my_ordered);
        myBookedLayout = findViewById(R.id.user_center_my_booked);
        myLibraryLayout = findViewById(R.id.user_center_my_library_rl);
        myLicaiLayout = findViewById(R.id.user_center_my_licai);
        zhanneiLayout = findViewById(R.id.user_center_layout_zhannei);
        zhanneiIcon = findViewById(R.id.user_center_zhannei_icon);
        loginButton = findViewById(R.id.user_center_btn_login);
        closeImage = findViewById(R.id.close_im);
        avatarImage = findViewById(R.id.user_center_info_avatar);
        messageDot = findViewById(R.id.user_center_message_dot);
        userLevelIcon = findViewById(R.id.user_center_info_user_level_icon);
        messageNumber = findViewById(R.id.user_center_message_number);
        userNameText = findViewById(R.id.user_center_info_user_name);
        vipEndTimeText = findViewById(R.id.user_center_text_vip_endtime);
        vipText = findViewById(R.id.user_center_text_vip);
        guideLayout = findViewById(R.id.guide_ll);
        guideImage = findViewById(R.id.guide_custom_im);

        guideLayout.setOnClickListener(this);
        backImage = findViewById(R.id.back);
        // findViewById returns null when the inflated layout has no view with that id, so the back
        // button is wired only if present; the other lookups are used unguarded and must exist.
        if (backImage != null) {
            backImage.setOnClickListener(this);
        }
        findViewById(R.id.use_center_contain).setOnClickListener(this);
        findViewById(R.id.user_center_layout_business_card).setOnClickListener(this);
        findViewById(R.id.user_center_square).setOnClickListener(this);
        findViewById(R.id.user_center_my_ordered).setOnClickListener(this);
        findViewById(R.id.user_center_my_booked).setOnClickListener(this);
        findViewById(R.id.user_center_my_library_rl).setOnClickListener(this);
        findViewById(R.id.user_center_my_licai).setOnClickListener(this);
        findViewById(R.id.user_center_layout_buy).setOnClickListener(this);
        findViewById(R.id.user_center_layout_fav).setOnClickListener(this);
        findViewById(R.id.user_center_layout_history).setOnClickListener(this);
        findViewById(R.id.user_center_layout_setting).setOnClickListener(this);
        findViewById(R.id.user_center_layout_wx_miniprogram_test).setOnClickListener(this);
        findViewById(R.id.user_center_layout_vip_mine).setOnClickListener(this);
        findViewById(R.id.user_center_layout_magazine_order).setOnClickListener(this);
        findViewById(R.id.user_center_layout_code).setOnClickListener(this);
        findViewById(R.id.user_center_layout_zhannei).setOnClickListener(this);
        findViewById(R.id.user_center_my_vouchers_rl).setOnClickListener(this);//兑换券
        findViewById(R.id.user_center_my_points_rl).setOnClickListener(this);//魔力
        findViewById(R.id.user_center_layout_headset).setOnClickListener(this);//听阅
        closeImage.setOnClickListener(this);
        virtualMoneyRl = findViewById(R.id.user_center_my_virtualmoney_rl);//我的虚拟币
        virtualMoneyRl.setOnClickListener(this);//我的虚拟币
        loginButton.setOnClickListener(this);
        messageNumber.setOnClickListener(this);//我的消息
        messageDot.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        // Runs last because both calls touch the widgets found above; refreshAll also starts the
        // delayed message 1, the library check and the ad load.
        refreshUserView();
        refreshAll();

    }

    /**
     * Loads the avatar, with a null URL when logged out, and for a user shows the nickname and VIP
     * state; with no user it changes nothing else, leaving the logged-out look to refreshAll and
     * message 1.
     */
    private void refreshUserView() {
        AvatarLoader.loadAvatar(context, user == null ? null : user.getAvatar(), avatarImage);
        if (user != null) {
            userNameText.setText(user.getNickName());
            userNameText.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            updateVipState();

        }

    }

    /**
     * Controls the library entry's visibility. For a user whose uid is cached it posts message 11
     * at once; otherwise it drops any pending 11 and hands the handler to the cache's tag load.
     * With no user the entry is hidden by a posted runnable, so the hiding waits behind earlier
     * handler messages.
     */
    private void checkMessageBadge() {
        if (user != null) {
            if (BookArticleCache.INSTANCE.containsUid(user.getUid())) {
                handler.sendEmptyMessage(11);
            } else {
                handler.removeMessages(11);
                BookArticleCache.INSTANCE.loadArticleTags(getContext(), handler);
            }
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    myLibraryLayout.setVisibility(GONE);
                }
            };
            handler.post(runnable);
        }
    }

    /**
     * Appends the rule id to the list for its trigger; EVENT_CONSUME_FINANCIA and any unlisted
     * trigger are ignored. The trigger must not be null, since a switch on a null String throws
     * NullPointerException. A repeated rule id is added again.
     */
    private void classifyRule(PointListOutEntry.PointListOutEntry2.RulesBean rulesBean) {
        switch (rulesBean.getTrigger()) {
            case "EVENT_USER_LOGIN":
                loginRuleIds.add(rulesBean.getRuleId());
                break;
            case "EVENT_USER_BINDPHONE":
                bindPhoneRuleIds.add(rulesBean.getRuleId());
                break;
            case "EVENT_ARTILCE_READ":
                readRuleIds.add(rulesBean.getRuleId());
                break;
            case "EVENT_ARTILCE_SHARE":
                shareRuleIds.add(rulesBean.getRuleId());
                break;
            case "EVENT_CONSUME_GOODS":
                consumeRuleIds.add(rulesBean.getRuleId());
                break;
            case "EVENT_CONSUME_FINANCIA":

                break;
            default:
                break;
        }
    }

    /**
     * Maps the stored VIP level: above 0 shows the active icon and end date, -1 shows the expired
     * icon and timeout text, and anything else hides the icon and clears the date. The first
     * branch reads user.getEndTime, so it needs a non-null user; both callers check that first.
     */
    private void updateVipState() {
        if (UserUtils.getVipLevel(context) > 0) {
            userLevelIcon.setVisibility(VISIBLE);
            if (!SlateApplication.customVipText) {
                vipText.setText(R.string.vip_mine);
            }
            userLevelIcon.setImageResource(R.drawable.vip_level_in);
            // DateUtil formats the end time with dots, and the result fills the date_text
            // template.
            vipEndTimeText.setText(String.format(context.getString(R.string.date_text), DateUtil.formatDotDate(user.getEndTime())));

        } else if (UserUtils.getVipLevel(context) == -1) {
            if (!SlateApplication.customVipText) {
                vipText.setText(R.string.vip_open);
            }
            userLevelIcon.setVisibility(VISIBLE);
            userLevelIcon.setImageResource(R.drawable.vip_level_out);
            vipEndTimeText.setText(R.string.vip_time_out);
        } else {
            if (!SlateApplication.customVipText) {
                vipText.setText(R.string.vip_open);
            }
            userLevelIcon.setVisibility(GONE);
            vipEndTimeText.setText("");
        }
    }

    /**
     * Needs a non-null user; its only caller checks that.
     */
    private void getPointLists() {
        userApi.getPointList(user.getUid(), user.getToken(), AppConfig.getAppId(), new DataCallback() {
            @Override
            public void setData(Entry entry) {
                if (entry == null) {
                    return;
                }
                if (entry instanceof PointListOutEntry) {
                    PointListOutEntry rulesList = (PointListOutEntry) entry;
                    // The five lists are cleared only for a valid, non-empty answer, so a failed
                    // or empty reply leaves the earlier lists and saved preferences as they were.
                    if (rulesList.getData() != null && rulesList.getData().getErr().getNo() == 0 && ListUtils.isNotEmpty(rulesList.getData().getRules())) {
                        loginRuleIds.clear();
                        bindPhoneRuleIds.clear();
                        readRuleIds.clear();
                        shareRuleIds.clear();
                        consumeRuleIds.clear();
                        for (PointListOutEntry.PointListOutEntry2.RulesBean rulesBean : rulesList.getData().getRules()) {
                            // Each rule is also saved whole as JSON under its own rule id.
                            UserUtils.saveStringPref(context, rulesBean.getRuleId(), gson.toJson(rulesBean));
                            classifyRule(rulesBean);
                        }
                        // Example: rules login r1, read r2 and read r3 give EVENT_USER_LOGIN =
                        // ["r1"], EVENT_ARTILCE_READ = ["r2","r3"], and the other three keys the
                        // empty array [].
                        UserUtils.saveStringPref(context, "EVENT_USER_BINDPHONE", gson.toJson(bindPhoneRuleIds));
                        UserUtils.saveStringPref(context, "EVENT_USER_LOGIN", gson.toJson(loginRuleIds));
                        UserUtils.saveStringPref(context, "EVENT_ARTILCE_READ", gson.toJson(readRuleIds));
                        UserUtils.saveStringPref(context, "EVENT_ARTILCE_SHARE", gson.toJson(shareRuleIds));
                        UserUtils.saveStringPref(context, "EVENT_CONSUME_GOODS", gson.toJson(consumeRuleIds));
                    }
                }
            }
        });
    }

    /**
     * Acts only when hosted by MainActivity, which supplies the ads; in any other host the ad
     * lists keep what they held, empty at first, and message 2 is not posted.
     */
    public void loadAdvs() {
        if (context instanceof MainActivity) {
            topAdvItems.clear();
            topAdvItems.addAll(((MainActivity) context).getAdvItemsByTags(AppValue.advTagList));
            zhanneiAdvItems.clear();
            zhanneiAdvItems.addAll(((MainActivity) context).filterAdvItems(topAdvItems));
            handler.sendEmptyMessageDelayed(2, 500l);
        }

    }


    /**
     * Adds 0.5 before the int cast to round to the nearest pixel: 10 dp at density 2.75 gives 27.5
     * + 0.5 = 28.0, so 28.
     */
    public int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Public entry that redraws everything from stored state; for a user, updateVipState runs here
     * and again inside refreshUserView.
     */
    public void refreshAll() {
        user = UserUtils.getLoginUser(context);
        if (user != null) {
            loginButton.setVisibility(GONE);
            userNameText.setVisibility(VISIBLE);
            updateVipState();
            refreshUserView();
        } else {
            loginButton.setVisibility(VISIBLE);
            userNameText.setVisibility(GONE);
            refreshUserView();
        }
        // Each call queues one more message 1 and leaves earlier pending ones in place, so quick
        // repeated calls give repeated passes.
        handler.sendEmptyMessageDelayed(1, 1000l);
        checkMessageBadge();
        loadAdvs();
    }

    /**
     * Shows the headset guide once; after the flag is saved, later calls return here.
     */
    public void showHeadsetGuide() {
        if ("true".equals(UserUtils.getStringPref(context, "guide_headset_order_mine"))) {
            return;
        }
        if (context == null)
            return;
        // The context must be an Activity, since its window's decor view is read below; any other
        // context type throws ClassCastException here.
        final Activity activity = (Activity) context;
        final View headsetView = findViewById(R.id.user_center_layout_headset);
        if (headsetView != null) {
            // Posted so the position is read after layout has placed the entry.
            headsetView.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    headsetView.getLocationOnScreen(location);
                    // Places the guide image 300 dp above the entry: at screen y 1500 px and
                    // density 3, 1500 - 900 gives a top margin of 600. An entry less than 300 dp
                    // from the top gives a negative margin.
                    final int topMargin = location[1] - DeviceInfo.dpToPx(context, 300f);
                    ViewGroup frame = (ViewGroup) activity.getWindow().getDecorView();
                    // With no decor children it returns before saving the flag, so the guide is
                    // tried again on the next call.
                    if (frame == null || frame.getChildCount() <= 0)
                        return;
                    guideLayout.setVisibility(View.VISIBLE);
                    // The cast requires the guide image's parent to be a RelativeLayout.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) guideImage.getLayoutParams();
                    params.topMargin = topMargin;
                    guideImage.setLayoutParams(params);
                    UserUtils.saveStringPref(context, "guide_headset_order_mine", "true");
                }
            });
        }
    }

    /**
     * Requests messages for the stored uid with the saved read state, then shows a count or a dot;
     * an empty list or any non-Message reply hides both.
     */
    public void getMessageList() {
        userApi.getMessageList(UserUtils.getUid(context), MessageReadState.getReadState(context), new DataCallback() {
            @Override
            public void setData(Entry data) {
                if (data instanceof Message) {
                    message = (Message) data;
                    if(ListUtils.isNotEmpty(message.getMessageList())) {
                        // Style 1 shows the count, so three messages show "3"; any other style
                        // shows the dot. The count branch leaves the dot's visibility as it was.
                        if (SlateApplication.settings.getMessageStyle() == 1) {
                            messageNumber.setVisibility(VISIBLE);
                            messageNumber.setText("" + message.getMessageList().size());
                        } else {
                            messageDot.setVisibility(VISIBLE);
                            messageNumber.setVisibility(GONE);
                        }
                    }else {
                        messageNumber.setVisibility(GONE);
                        messageDot.setVisibility(GONE);
                    }
                } else {
                    messageNumber.setVisibility(GONE);
                    messageDot.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Requests card info only for a user with a uid, then posts message 0. The reply is cast
     * unchecked, so a non-null Entry of another type throws ClassCastException, while a null reply
     * is stored as null.
     */
    public void getUserCardInfo() {
        if (user != null && !TextUtils.isEmpty(user.getUid())) {
            userApi.getUserCardInfo(user.getUid(), null, new DataCallback() {
                @Override
                public void setData(Entry entry) {
                    userCardInfo = (UserCardInfoList.UserCardInfo) entry;
                    handler.sendEmptyMessage(0);
                }
            });
        }
    }


    /**
     * Dispatches on the view id of the views registered in initView. The login prompts pass
     * differing request codes to openLogin, used as they stand.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_center_layout_fav) {//我的收藏
            Navigator.openFavorites(context);
        } else if (id == R.id.user_center_info_avatar) { //跳转到头像界面
            // A logged-out tap on the avatar asks for login instead of opening user info.
            if (user == null) {
                Navigator.openLogin(context, 1);
            } else {
                Navigator.openUserInfo(context, 0, null, null, 0);
            }
        } else if (id == R.id.user_center_layout_magazine_order) {//杂志订阅
            if (user == null) {
                Navigator.openLogin(context, 7);
            } else {
                LinkRouter.openLink(context, ApiConfig.getMagazineOrderUrl(), false, "杂志订阅");
            }
        } else if (id == R.id.user_center_btn_login) { //登录按钮
            Navigator.openLogin(context, 1);
        } else if (id == R.id.user_center_layout_my_coin) { // 跳转到幼币中心
            Navigator.openPoints(context, false, false);
        } else if (id == R.id.user_center_layout_business_card) {// 跳转到名片管理
            Navigator.openCardManage(context, false);
        } else if (id == R.id.user_center_layout_card) {// 跳转到我的名片
            Navigator.openUserCard(context, user, false);
        } else if (id == R.id.user_center_layout_follow) {// 跳转到我的关注
            Navigator.openFriendList(context, user, 1, false);
        } else if (id == R.id.user_center_layout_fans) {// 跳转到我的粉丝
            Navigator.openFriendList(context, user, 2, false);
        } else if (id == R.id.user_center_square) {// 跳转到名片广场
            Navigator.openSquare(context, false);
        } else if (id == R.id.user_center_layout_setting) {//跳转到设置
            Navigator.openSettings(context, false);
        } else if (id == R.id.user_center_layout_wx_miniprogram_test) {//跳转到微信小程序测试入口
            // The link is shown in a toast, then opened with a fresh ArticleItem as the entry
            // array.
            String link2 = "slate://WXMiniProgram/gh_MINI_PROGRAM_ID";

            Toast.makeText(context, new StringBuilder().append("mock: ").append(link2).toString(), Toast.LENGTH_SHORT).show();
            LinkRouter.openLink(context, link2, new Entry[]{new ArticleItem()}, null);
        } else if (id == R.id.user_center_layout_buy) {// 跳转到购买
            LinkRouter.openLink(context, ApiConfig.getBuyUrl(), false, "");
        } else if (id == R.id.user_center_layout_code) {// 跳转到二维码
            ActivityHelper.logCodeClick(context);//二维码
            Navigator.openCode(context, false);
        } else if (id == R.id.user_center_my_ordered) {// 跳转到已订阅杂志
            LinkRouter.openLink(context, ApiConfig.getMyOrderedUrl(), false, "");
        } else if (id == R.id.user_center_layout_vip_mine) {// 跳转到VIP
            // Logged-in users go to their VIP page when the level is above 0 or the user status is
            // 4 or 2, and otherwise to the VIP intro; logged-out users are sent to login.
            if (Navigator.isLoggedIn(context)) {
                if (UserUtils.getVipLevel(context) > 0 || user.getUserStatus() == 4 || user.getUserStatus() == 2) {
                    Navigator.openMyVip(context, false);
                } else {
                    Navigator.openVipIntro(context, false);
                }
            } else {
                Navigator.openLogin(context, 6);
            }
        } else if (id == R.id.user_center_my_booked) {// 跳转到已图阅
            // The booked (subscribed) columns; opened by name, the screen is not always built in.
            context.startActivity(new Intent().setClassName(context, "cn.com.obrafen.views.column.book.NewBookActivity"));
        } else if (id == R.id.user_center_my_licai) {// 跳转到理财会员
            LinkRouter.openLink(context, ApiConfig.getLicaiUrl(), false, ""); // 理财会员
        } else if (id == R.id.user_center_layout_zhannei) {
            // Takes the first filtered in-station ad, falling back to the first top ad; nothing
            // happens when both lists are empty or the chosen ad has no sources. Only the first
            // source link opens, then the click is logged with the ad id and reported to
            // MainActivity when it is the host.
            AdvList.AdvItem advItem2 = null;
            if (ListUtils.isNotEmpty(zhanneiAdvItems)) {
                advItem2 = zhanneiAdvItems.get(0);
            } else if (ListUtils.isNotEmpty(topAdvItems)) {
                advItem2 = topAdvItems.get(0);
            }
            if (advItem2 != null) {
                if (ListUtils.isNotEmpty(advItem2.getSourceList())) {
                    LinkRouter.openLink(context, advItem2.getSourceList().get(0).getLink(), new Entry[]{new ArticleItem()}, null);
                    ActivityHelper.logAdClick(context, UserUtils.getUid(context), advItem2.getAdvId() + "");
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).onAdvClick();
                    }
                }
            }
        } else if (id == R.id.user_center_my_vouchers_rl) {//兑换券
            // The voucher page opens only for a logged-in user.
            if (user == null) {
                Navigator.openLogin(context, -1);
            } else {
                LinkRouter.openLink(context, ApiConfig.getVouchersUrl(), false, "");
            }
        } else if (id == R.id.user_center_my_virtualmoney_rl) {//我的虚拟币

            ActivityHelper.logVirtualMoneyClick(context);
            Class<?> classObjects = MyVirtualMoneyActivity.class;
            Navigator.openActivity(context, classObjects, false);
        } else if (id == R.id.user_center_layout_history) {//阅读历史
            Navigator.openActivity(context, ReadingHistoryActivity.class, false);
        } else if (id == R.id.user_center_my_library_rl) {//我的图书馆
            // The library list opens by class name, with tag name and title both set to the
            // library label and position 0.
            Intent intent = new Intent().setClassName(context, "cn.com.obrafen.businessweek.BookListActivity");
            intent.putExtra("booklist_tagname","我的图书馆");
            intent.putExtra("booklist_name","我的图书馆");
            intent.putExtra("position",0);
            context.startActivity(intent);
        } else if (id == R.id.close_im) {
            // Close and back finish only when the host is UserCenterActivity; in any other host
            // these taps do nothing.
            if (context instanceof UserCenterActivity) {
                ((UserCenterActivity) context).finishActivity();
            }
        } else if (id == R.id.user_center_my_points_rl) {
            Navigator.openPoints(context, false, false);
        } else if (id == R.id.guide_ll) {
            // Removing the children as well as hiding the layout leaves the guide empty for the
            // rest of this view's life.
            guideLayout.removeAllViews();
            guideLayout.setVisibility(GONE);
        } else if (id == R.id.user_center_layout_headset) {
            Intent intent1 = new Intent();
            // The listening screen opens by class name with autoPlay set to true, and the click is
            // logged after startActivity returns.
            intent1.putExtra("autoPlay",true);
            intent1.setClassName(context, "cn.com.obrafen.views.listening.ListeningPlayerActvity");//听阅首页
            context.startActivity(intent1);
            ActivityHelper.logHeadsetClick(context);
        } else if ((id == R.id.user_center_message_number || id == R.id.user_center_message_dot) && message != null) {// 我的消息
            context.startActivity(new Intent(context, cn.com.ralrinix.MessageActivity.class).putExtra("message", message));
        } else if (id == R.id.back) {
            if (context instanceof UserCenterActivity) {
                ((UserCenterActivity) context).finishActivity();
            }
        }
    }
}
