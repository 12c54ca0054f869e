/*
 * Shows the logged-in user's coin balance and the rules for earning coins, with a list header
 * holding the balance, old points and a mall entry. onCreate needs a logged-in user; it builds the
 * list and header, then starts two requests. The points request fills the header and may pop up an
 * activation reminder. The rule request sorts the rules, saves them to preferences and hands them
 * to the adapter. Each onResume refreshes the user and the mall link, while a scroll listener
 * compares the header's visible rect with the one measured at first focus to switch the top bar
 * style.
 */
package cn.com.ralrinix;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ralrinix.R;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.util.LinkRouter;
import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.drararel.util.SystemUtils;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.UserInfo;
import cn.com.ralrinix.adapter.CoinListAdapter;
import cn.com.ralrinix.request.UserApiManager;
import cn.com.obrafen.listener.DataCallback;
import cn.com.ralrinix.util.Navigator;
import cn.com.ralrinix.model.DuibaOutEntry;
import cn.com.ralrinix.model.PointListOutEntry;
import cn.com.ralrinix.model.UserPointOutEntry;

import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 功能描述：我的金币
 */

public class CoinActivity extends SlateBaseActivity implements View.OnClickListener {
    private UserApiManager pointApi;//金币操作接口管理类

    private Gson gson = new Gson();

    private ListView listView;//金币规则列表

    private TextView titleView;//标题

    private RelativeLayout barLayout;

    private ImageView backButton;//返回

    private TextView aboutView;//关于

    private CoinListAdapter adapter;//适配器

    private UserInfo user;//当前登录用户

    private View headView;//headView

    /**
     * Filled on every scroll event and compared with headRect to tell whether the header has
     * moved.
     */
    private Rect visibleRect = new Rect();//判断headView是否可见

    /**
     * The header's on-screen rect, captured once in onWindowFocusChanged; until then bottom is 0,
     * which makes onScroll keep the transparent bar.
     */
    private Rect headRect = new Rect();//headView

    /**
     * Guards headRect so the first measurement, taken at the header's resting position, is never
     * overwritten.
     */
    private boolean headRectMeasured;

    private TextView availablePointView;//可用积分

    private LinearLayout oldPointLayout;//旧积分布局

    private TextView oldPointNumView;//旧积分数量

    private TextView activeCoinView;//激活旧积分

    private LinearLayout mallLayout;//商城布局

    private String descUri;// 金币说明地址

    private UserPointOutEntry userPointEntry;// 金币实体类

    private PointListOutEntry pointListEntry;// 金币规则列表实体类

    private DuibaOutEntry duibaEntry;// 兑吧商城实体类

    /**
     * Rule ids grouped by trigger, filled by classifyRule while sortRules runs and then saved as
     * JSON arrays under the trigger names.
     */
    private ArrayList<String> loginEventIds = new ArrayList<>();

    private ArrayList<String> bindPhoneEventIds = new ArrayList<>();

    private ArrayList<String> readEventIds = new ArrayList<>();

    private ArrayList<String> shareEventIds = new ArrayList<>();

    private ArrayList<String> consumeEventIds = new ArrayList<>();

    private void initViews() {
        //头部
        backButton = (ImageView) findViewById(R.id.my_coin_button_back);

        listView = (ListView) findViewById(R.id.my_coin_listview);
        barLayout = (RelativeLayout) findViewById(R.id.my_coin_bar_layout);
        aboutView = (TextView) findViewById(R.id.my_coin_bar_about);
        titleView = (TextView) findViewById(R.id.my_coin_bar_title);

        // Inflated against listView without attaching, so the header gets list layout params;
        // addHeaderView with isSelectable false keeps it from acting as a list item.
        headView = LayoutInflater.from(CoinActivity.this).inflate(R.layout.coin_head, listView, false);
        mallLayout = (LinearLayout) headView.findViewById(R.id.my_coin_mall_ll);
        availablePointView = (TextView) headView.findViewById(R.id.my_coin_available_number);
        oldPointLayout = (LinearLayout) headView.findViewById(R.id.to_activie_coin_ll);
        oldPointNumView = (TextView) headView.findViewById(R.id.to_activie_coin_num_tv);
        activeCoinView = (TextView) headView.findViewById(R.id.to_active_coin_tv);
        listView.addHeaderView(headView, null, false);

        adapter = new CoinListAdapter(CoinActivity.this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // getGlobalVisibleRect clips the header to what is on screen, so its bottom
                // shrinks as the list scrolls up.
                headView.getGlobalVisibleRect(visibleRect);
                // Any change from the measured bottom counts as hidden: with a measured bottom of
                // 600 and a 100px scroll, the visible bottom is 500, so the bar turns opaque.
                if (headRect.bottom != 0 && headRect.bottom != visibleRect.bottom) {//headView不可见
                    // ARGB colour: white with alpha 0xdd, a mostly opaque white behind dark icons
                    // and text.
                    barLayout.setBackgroundColor(Color.parseColor("#ddffffff"));
                    backButton.setImageResource(R.drawable.ic_back);
                    aboutView.setTextColor(getResources().getColor(android.R.color.black));
                    titleView.setTextColor(getResources().getColor(android.R.color.black));
                } else {//headView部分可见(下面滚动)或者完全可见
                    // Back at the resting position the bar becomes transparent over the header,
                    // with white icons and text.
                    barLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    backButton.setImageResource(R.drawable.ic_back_white);
                    aboutView.setTextColor(getResources().getColor(android.R.color.white));
                    titleView.setTextColor(getResources().getColor(android.R.color.white));
                }
            }
        });

    }

    private void bindClicks() {
        // All four views send clicks to onClick, which dispatches by view id.
        backButton.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        mallLayout.setOnClickListener(this);
        activeCoinView.setOnClickListener(this);
    }

    /**
     * 区分各种规则
     *
     * @param rulesBean
     */
    private void classifyRule(PointListOutEntry.PointListOutEntry2.RulesBean rulesBean) {
        // The trigger must not be null, because a switch on a null String throws
        // NullPointerException; triggers that match no case, like the financial one, are dropped.
        String trigger = rulesBean.getTrigger();
        switch (trigger) {
            case "EVENT_CONSUME_FINANCIA": //理财不做处理
                break;
            case "EVENT_CONSUME_GOODS"://消费积分
                consumeEventIds.add(rulesBean.getRuleId());
                break;
            case "EVENT_ARTILCE_READ"://阅读记录
                readEventIds.add(rulesBean.getRuleId());
                break;
            case "EVENT_ARTILCE_SHARE"://分享积分
                shareEventIds.add(rulesBean.getRuleId());
                break;
            case "EVENT_USER_LOGIN"://登录积分
                loginEventIds.add(rulesBean.getRuleId());
                break;
            case "EVENT_USER_BINDPHONE"://绑手机积分
                bindPhoneEventIds.add(rulesBean.getRuleId());
                break;
        }
    }


    /**
     * 初始化规则提示是否弹出
     */
    private void showRemindDialog() {
        // The dialog is shown before its content view is set, so the window already exists when
        // setContentView and setLayout run.
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_remind_coin);
        // -1 is MATCH_PARENT, so the dialog window fills the screen in both directions.
        window.setLayout(-1, -1);
        //记录复选框
        final CheckBox neverRemindCheckBox = (CheckBox) window.findViewById(R.id.never_remind_cb);
        neverRemindCheckBox.setVisibility(View.VISIBLE);
        TextView zanbuView = (TextView) window.findViewById(R.id.update_zanbu);// 暂不
        TextView downloadView = (TextView) window.findViewById(R.id.update_download);// 去看看
        //dismiss事件
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Runs on every dismissal, including back and outside touches, and stores the
                // checkbox per user id; loadUserPoints shows the dialog again only while this
                // value is not "1".
                UserUtils.saveStringPref(CoinActivity.this, user.getUid() + "coin_activity", neverRemindCheckBox.isChecked() ? "1" : "0");
            }
        });
        zanbuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activation screen opens first; the dismiss that follows still saves the
                // checkbox choice.
                Navigator.openActivation(CoinActivity.this, false);
                dialog.dismiss();
            }
        });
    }

    /**
     * Sorts the list in place and sets each rule's divider and title flags for the adapter. The
     * caller passes only non-empty lists, since the last element is read directly.
     */
    private List<PointListOutEntry.PointListOutEntry2.RulesBean> sortRules(List<PointListOutEntry.PointListOutEntry2.RulesBean> rules) {
        Collections.sort(rules, new Comparator<PointListOutEntry.PointListOutEntry2.RulesBean>() {
            @Override
            public int compare(PointListOutEntry.PointListOutEntry2.RulesBean one, PointListOutEntry.PointListOutEntry2.RulesBean two) {
                // Orders by groupSort, then by sort within a group: (2,1),(1,3),(1,1) becomes
                // (1,1),(1,3),(2,1).
                int result = one.getGroupSort() - two.getGroupSort();
                if (result == 0) {//同一组里面的不按照组排序
                    result = one.getSort() - two.getSort();
                }
                return result;
            }
        });

        // Later steps only set the flag of the previous rule, so nothing in the loop resets the
        // last rule's divider.
        rules.get(rules.size() - 1).setShowDivider(false);//最后一条不绘制
        int preGroupSort = -1;
        for (int i = 0; i < rules.size(); i++) {
            // Each rule is also stored as JSON under its own ruleId key.
            UserUtils.saveStringPref(CoinActivity.this, rules.get(i).getRuleId(), gson.toJson(rules.get(i)));
            classifyRule(rules.get(i));
            if (i != 0) {
                // A rule whose sort is 1 starts a new group, so the rule before it ends a group
                // and gets no divider. With sorts [1,2,1] the flags come out as true, false,
                // false.
                if (rules.get(i).getSort() == 1) {//上一个是组末尾
                    rules.get(i - 1).setShowDivider(false);
                } else {
                    rules.get(i - 1).setShowDivider(true);
                }
            } else {
                // The first rule starts out without a divider; if a second rule exists, its step
                // sets this flag again.
                rules.get(i).setShowDivider(false);
            }
            // Only the first rule of each groupSort shows a group title; the starting value of -1
            // makes the first rule always show one unless its groupSort is -1.
            if (preGroupSort != rules.get(i).getGroupSort()) {
                rules.get(i).setShowTitle(true);
            } else {
                rules.get(i).setShowTitle(false);
            }
            preGroupSort = rules.get(i).getGroupSort();
        }
        // Saved after the loop, once classifyRule has sorted every rule into its trigger list.
        UserUtils.saveStringPref(CoinActivity.this, "EVENT_USER_BINDPHONE", gson.toJson(bindPhoneEventIds));
        UserUtils.saveStringPref(CoinActivity.this, "EVENT_USER_LOGIN", gson.toJson(loginEventIds));
        UserUtils.saveStringPref(CoinActivity.this, "EVENT_ARTILCE_READ", gson.toJson(readEventIds));
        UserUtils.saveStringPref(CoinActivity.this, "EVENT_ARTILCE_SHARE", gson.toJson(shareEventIds));
        UserUtils.saveStringPref(CoinActivity.this, "EVENT_CONSUME_GOODS", gson.toJson(consumeEventIds));
        return rules;
    }

    /**
     * 获取兑吧信息
     */
    private void loadDuibaEntry() {
        // Only stores the result; until it arrives, clicks on the mall layout do nothing.
        pointApi.getDuiba(user.getUid(), user.getToken(), new DataCallback() {
            @Override
            public void setData(Entry entry) {
                if (entry == null || !(entry instanceof DuibaOutEntry)) {
                    return;
                }
                duibaEntry = (DuibaOutEntry) entry;
            }
        });
    }

    /**
     * 获取规则
     */
    private void loadPointList() {
        showLoading(true);
        pointApi.getPointList(user.getUid(), user.getToken(), AppConfig.getAppId(), new DataCallback() {

            @Override
            public void setData(Entry entry) {
                if (entry == null || !(entry instanceof PointListOutEntry)) return;

                pointListEntry = (PointListOutEntry) entry;
                // A zero error number marks a successful reply; any other reply leaves the adapter
                // as it was.
                if (pointListEntry.getData() != null && pointListEntry.getData().getErr().getNo() == 0) {
                    if (ListUtils.isNotEmpty(pointListEntry.getData().getRules())) {
                        // The adapter receives the same list object that sortRules has reordered
                        // and flagged.
                        adapter.setRules(sortRules(pointListEntry.getData().getRules()));
                    }
                }
            }
        });
    }

    /**
     * 获取用户积分信息
     */
    private void loadUserPoints() {
        showLoading(true);
        pointApi.getPointOut(user.getUid(), user.getToken(), AppConfig.getAppId(), new DataCallback() {

            @Override
            public void setData(Entry entry) {
                // The loading indicator is hidden before the checks, so it also goes away when the
                // reply is rejected.
                showLoading(false);
                if (entry == null || !(entry instanceof UserPointOutEntry)) return;

                userPointEntry = (UserPointOutEntry) entry;
                if (userPointEntry.getData() != null && userPointEntry.getData().getError().getNo() == 0) {//没有错误
                    availablePointView.setText(userPointEntry.getData().getAvailablePoint());
                    // Decoded here so the about button can pass descUri straight to LinkRouter.
                    descUri = URLDecoder.decode(userPointEntry.getData().getDescUri());
                    String oldPointStr = userPointEntry.getData().getOldPoint();//旧积分
                    // The old-points row appears only for a non-empty value other than "0".
                    if (!TextUtils.equals("0", oldPointStr) && !TextUtils.isEmpty(oldPointStr)) {
                        oldPointLayout.setVisibility(View.VISIBLE);
                        oldPointNumView.setText(oldPointStr);
                        // The reminder is shown only when the user status is not 2 and the
                        // per-user preference set on dialog dismissal is not "1".
                        if (user.getUserStatus() != 2 && !TextUtils.equals(UserUtils.getStringPref(CoinActivity.this, user.getUid() + "coin_activity"), "1")) {
                            //没激活账号
                            //了解更多的提示框
                            showRemindDialog();
                        }
                    } else {
                        // Hiding the row removes its space from the header.
                        oldPointLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return CoinActivity.class.getName();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; the about and mall branches return quietly until their URLs have
        // loaded.
        if (view.getId() == R.id.my_coin_button_back) {
            finish();
        } else if (view.getId() == R.id.my_coin_bar_about) {
            if (TextUtils.isEmpty(descUri)) {
                return;
            }
            LinkRouter.openLink(this, descUri, false, "");
        } else if (view.getId() == R.id.my_coin_mall_ll) {
            if (duibaEntry == null || TextUtils.isEmpty(duibaEntry.getEndterUrl())) {
                return;
            }
            LinkRouter.openLink(this, duibaEntry.getEndterUrl(), false, "");
        } else if (view.getId() == R.id.to_active_coin_tv) {
            Navigator.openActivation(this, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before initViews looks up views by id.
        setContentView(R.layout.coin_view);

        pointApi = UserApiManager.getInstance(this);
        user = UserUtils.getLoginUser(this);
        // Points belong to a user: without one the login opens instead (onResume then never runs).
        if (user == null) {
            Navigator.openLogin(this, 0);
            finish();
            return;
        }

        // Views are built and bound before the requests start, because both callbacks write to the
        // header and the adapter.
        initViews();
        bindClicks();
        loadUserPoints();
        loadPointList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requested again on every resume, so the mall link stays current.
        loadDuibaEntry();
        // The login state is read again because it may have changed while the page was in the
        // background, for example after the activation screen.
        UserInfo loginUser = UserUtils.getLoginUser(this);//刷新用户状态
        if (loginUser == null) {
            Navigator.openLogin(this, 0);
            finish();
            return;
        }
        user = loginUser;
        // The activation entry is hidden for users with status 2 and shown for every other status.
        activeCoinView.setVisibility(user.getUserStatus() == 2 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sizes are known only after layout, so the header is measured at the first focus gain and
        // never again.
        if (!headRectMeasured) {
            headView.getGlobalVisibleRect(headRect);
            headRectMeasured = true;
        }
    }

    @Override
    public Activity getActivity() {
        // Lets the base activity get this instance as its Activity.
        return this;
    }
}
