/*
 * Shows a VIP purchase page: on resume it fills the user header and requests the goods list as
 * JSON, drops the good named by hideGoodId, and hands the tab names to the tab group through
 * messageHandler. Selecting a tab regroups that good's privilege items into rows in funGroups,
 * which the RecyclerView adapter renders, and updates the price strip. Tapping an item opens one
 * tip box with an arrow under that item. The buy button needs the agreement checkbox and passes
 * the selected good to VipProductPayActivity. goodList, selectedIndex and funGroups are state
 * shared by these callbacks.
 */
package cn.com.ralrinix.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obrafen.model.VipGoodList;
import cn.com.obrafen.pay.manager.PayManager;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.AgreementTextBuilder;
import cn.com.obrafen.util.LinkRouter;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.LoginActivity;
import cn.com.ralrinix.ModelResourceIds.Drawable;
import cn.com.ralrinix.ModelResourceIds.Id;
import cn.com.ralrinix.ModelResourceIds.Layout;
import cn.com.ralrinix.ModelResourceIds.Strings;
import cn.com.ralrinix.adapter2.BaseRecyclerAdapter;
import cn.com.ralrinix.adapter2.CommonViewHolder;
import cn.com.ralrinix.util.AvatarLoader;
import cn.com.ralrinix.util.Navigator;
import cn.com.ralrinix.widget.VipTabGroupBtn;

import com.google.gson.Gson;

import lib.common.base.util.DateFormatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VipOpenActivityBackUp extends SlateBaseActivity implements View.OnClickListener {
    private ImageView             avatarImage;                    //用户头像
    private TextView              nicknameText;                   //用户名
    private TextView              statusText;                     //会员状态
    private TextView              phoneText;
    private TextView              payPriceText;                   //支付价格
    private TextView              priceText;                      //原价
    private TextView              agreementText;                  //协议
    private CheckBox              agreeCheckBox;                  //是否协议勾选框
    private LinearLayout          buyLayout;                      //购买
    private PayManager            payManager;
    private UserInfo              currentUser;
    /**
     * Same value as the style checked in createProductView, where an item of style 2 is drawn two
     * columns wide.
     */
    public static final int       STYLE_WIDE              = 2;
    private Context               context;
    private VipTabGroupBtn        tabGroup;
    private RecyclerView          funRecycler;
    /**
     * Its data list is funGroups itself, so clearing or filling funGroups and then calling refresh
     * is how rows change.
     */
    private BaseRecyclerAdapter<List<VipGoodList.Fun>> funAdapter;
    /**
     * 当前选择项的下标
     */
    private int                   selectedIndex           = -1;
    /**
     * Rows of privilege items for the selected good; each inner list is one row on screen, rebuilt
     * on every tab selection.
     */
    private List<List<VipGoodList.Fun>> funGroups  = new ArrayList<>();
    private LayoutInflater inflater;
    private VipGoodList goodList;
    /**
     * 默认选择的商品编号
     */
    private String selectedGoodId = "";
    /**
     * Id of a good to drop from the fetched list; taken from the launching intent and may be null,
     * in which case no good matches and nothing is removed.
     */
    private String hideGoodId = "";

    /**
     * Row width in items, used both for grouping and for sizing each item view.
     */
    private final int columnCount    = 4;
    /**
     * Created on the thread that builds the activity, so messages sent from the network callback
     * are handled on that thread, where views may be touched.
     */
    private       Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                ArrayList<String> tabs = new ArrayList<>();
                // Stays 1 when no good matches selectedGoodId, including when selectedGoodId is
                // null, since equals(null) is false.
                int position = 1;
                if (goodList != null && ListUtils.isNotEmpty(goodList.getList())) {
                    for (int i = 0; i < goodList.getList().size(); i++) {
                        tabs.add(goodList.getList().get(i).getGoodName());
                        if (goodList.getList().get(i).getGoodId().equals(selectedGoodId)) {
                            position = i;
                        }
                    }
                    tabGroup.setTabs(tabs);
                    final int selectedPosition = position;
                    // Posting defers the selection until the tab group has processed the new tabs.
                    tabGroup.post(new Runnable() {
                        @Override
                        public void run() {
                            tabGroup.setSelectTab(selectedPosition);
                        }
                    });
                }
            }
        }
    };

    /**
     * Runs the same row-splitting rule as onTabItemSelected with rows of three. Traced on
     * {3,2,1,1,1,1}: 3 is not 1 or 2, so it closes as a row alone, [3]; then 2,1,1 fill a row of
     * three; then 1,1 close at the last index, giving [[3],[2,1,1],[1,1]].
     */
    public static void main(String[] args) {
        int[] positions = new int[]{3, 2, 1, 1, 1, 1};
        ArrayList<Integer> stack = new ArrayList<>();

        ArrayList<List<Integer>> arrayLists = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            int number = positions[i];
            if (ListUtils.isNotEmpty(stack) && number != 1 && number != 2) {
                arrayLists.add(stack);
                stack = new ArrayList<>();
            }
            stack.add(positions[i]);
            if (stack.size() == 3 || i == 5 || (ListUtils.isNotEmpty(stack) && number != 1 && number != 2)) {
                arrayLists.add(stack);
                stack = new ArrayList<>();
            }

            number = positions[i];
        }
        System.out.println();


    }

    /**
     * 展示咨询客服
     */
    public static void showCallDialog(final Context context) {
        AlertDialog.Builder d = new AlertDialog.Builder(context);
        d.setIcon(Drawable.icon_36);
        d.setTitle(context.getString(Strings.vip_open_callphone));
        d.setMessage(context.getString(Strings.vip_open_phone_numb));
        d.setNegativeButton(context.getString(Strings.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LinkRouter.callPhone(context, "4001234567");
            }
        });
        // This overload takes the string resource id directly rather than a resolved string.
        d.setPositiveButton(Strings.vip_pay_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        d.show();
    }

    private void showNotice(TextView textview) {
        textview.setText(getString(Strings.vip_open_notice1));
    }

    private void initViews() {
        avatarImage = (ImageView) findViewById(Id.vip_open_avatar);
        nicknameText = (TextView) findViewById(Id.vip_open_nickname);
        statusText = (TextView) findViewById(Id.vip_open_status);
        phoneText = (TextView) findViewById(Id.vip_open_phone);
        payPriceText = (TextView) findViewById(Id.vip_open_payprice_tv);
        priceText = (TextView) findViewById(Id.vip_open_price_tv);
        buyLayout = (LinearLayout) findViewById(Id.vip_open_btn);
        tabGroup = (VipTabGroupBtn) findViewById(Id.vip_open_radiogroup);
        tabGroup.setOnTabItemSelectedListener(new VipTabGroupBtn.OnTabItemSelectedListener() {
            @Override
            public void onTabItemSelected(int position) {
                // Cleared first so the previous tab's rows never mix with the new ones.
                funGroups.clear();
                // Remembered for the buy button, which reads the good at this index.
                selectedIndex = position;
                //判断当前的位置的列表是否有数据，如果有展示
                if (goodList.getList().get(position).getFunList().size() == 0) {
                    funRecycler.setVisibility(View.GONE);
                } else {
                    funRecycler.setVisibility(View.VISIBLE);
                    // Items of style 1 or 2 pack into a row until columnCount items; any other
                    // style first closes the open row and then closes again right after being
                    // added, so it always sits in a row of its own.
                    List<VipGoodList.Fun> group = new ArrayList<>();
                    for (int i = 0; i < goodList.getList().get(position).getFunList().size(); i++) {
                        int style = goodList.getList().get(position).getFunList().get(i).getStyle();

                        if (ListUtils.isNotEmpty(group) && style != 1 && style != 2) {
                            funGroups.add(group);
                            group = new ArrayList<>();
                        }

                        group.add(goodList.getList().get(position).getFunList().get(i));
                        if (group.size() == columnCount || i == goodList.getList().get(position).getFunList().size() - 1 || (ListUtils.isNotEmpty(group) && style != 1 && style != 2)) {
                            funGroups.add(group);
                            group = new ArrayList<>();
                        }
                    }
                    // Rebinds every row, which also rebuilds the item views in bindData.
                    funAdapter.refresh();
                }

                //展示底部购买栏
                buyLayout.setVisibility(View.VISIBLE);
                //判断展示价格
                if (!goodList.getList().get(position).getShowPrice().isEmpty()) {
                    priceText.setText("￥" + VipProductPayActivity.formatPrice(goodList.getList().get(position).getPirce()) + "/年");
                    //判断原价支付
                    if (goodList.getList().get(position).getPayPrice() != goodList.getList().get(position).getPirce()) {
                        payPriceText.setVisibility(View.VISIBLE);
                        payPriceText.setText("￥" + VipProductPayActivity.formatPrice(goodList.getList().get(position).getPayPrice()) + "/年");
                        priceText.setPaintFlags(priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        payPriceText.setVisibility(View.GONE);
                        priceText.setPaintFlags(priceText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                } else {
                    priceText.setText("");
                    payPriceText.setVisibility(View.GONE);
                }
            }
        });
        funRecycler = findViewById(Id.rv);
        setupRecyclerView();
        findViewById(Id.vip_open_back).setOnClickListener(this);
        findViewById(Id.vip_open_btn).setOnClickListener(this);
        phoneText.setOnClickListener(this);

        agreementText = (TextView) findViewById(Id.login_agreement_tv);
        agreeCheckBox = (CheckBox) findViewById(Id.login_checkbox);
        setupAgreementText();
    }

    /**
     * 创建商品视图
     *
     * @param productBean 商品的类型
     * @param index       得到的下标
     * @param position    当前的位置
     */
    private View createProductView(VipGoodList.Fun productBean, final int index, final int position, ViewGroup parent) {
        // Screen width minus columnCount+1 gaps of 15dp, split into columnCount squares. With
        // 1080px and 15dp = 45px: (1080 - 225) / 4 = 213px, integer division.
        int visibleWidth = (SlateApplication.screenWidth - DateFormatter.dpToPx(context, 15) * (columnCount + 1)) / columnCount;
        final int sizeHeight = visibleWidth;
        if (productBean.getStyle() == 2) {
            // A style 2 item spans two squares plus the gap between them: 213*2 + 45 = 471px in
            // the example above.
            visibleWidth = visibleWidth * 2 + DateFormatter.dpToPx(context, 15);
        }
        final int sizeWidth = visibleWidth;
        final RelativeLayout productView = (RelativeLayout) inflater.inflate(Layout.vip_product_item, parent, false);
        final ImageView productTag = (ImageView) productView.findViewById(Id.vip_product_select_icon);
        final ImageView productIcon = (ImageView) productView.findViewById(Id.vip_product_icon);
        final TextView productText = (TextView) productView.findViewById(Id.vip_product_txt);

        final int margin = DateFormatter.dpToPx(this, 15);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeWidth, sizeHeight);
        // Only the item at the last column index gets no right gap; index counts items in the row,
        // not columns covered.
        if (index % columnCount == columnCount - 1) {
            params.rightMargin = 0;
        } else {
            params.rightMargin = DateFormatter.dpToPx(context, 15);
        }
        productView.setLayoutParams(params);
        productTag.setVisibility(productBean.isActivated() ? View.VISIBLE : View.GONE);
        if (productBean.isActivated()) {
            productText.setTextColor(Color.parseColor("#7f7f7f"));
        } else {
            productText.setTextColor(Color.parseColor("#e1e1e1"));
        }
        if (!TextUtils.isEmpty(productBean.getGoodBigIcon())) {
            SlateApplication.imageLoader.loadImage(productIcon, productBean.getGoodBigIcon());
        }
        productView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the row in funGroups and index the item in that row, both fixed when
                // the view was bound.
                if (funGroups.get(position).get(index).isShow()) {
                    funGroups.get(position).get(index).setShow(false);
                } else {
                    //设置选中特权隐藏其他隐藏状态的特权
                    for (int i = 0; i < funGroups.size(); i++) {
                        for (int k = 0; k < funGroups.get(i).size(); k++) {
                            funGroups.get(i).get(k).setShow(false);
                        }
                    }
                    funGroups.get(position).get(index).setShow(true);
                    int[] locations = new int[2];
                    productView.getLocationInWindow(locations);
                    // Arrow offset is the item's centre in window coordinates less 15dp: an item
                    // at x=300 that is 213px wide with 45px margin gives 300 + 106 - 45 = 361,
                    // later used as the arrow's left margin in bindData.
                    funGroups.get(position).get(index).setArrowPos(locations[0] + productView.getMeasuredWidth() / 2 - margin);
                }
                funAdapter.refresh();
            }
        });

        productText.setText(productBean.getFunName());
        return productView;
    }

    /**
     * 更新状态展示的文字
     */
    private void updateStatusText() {
        // isVipExpired also covers the logged-out case, so currentUser is only read in the
        // branches after it.
        if (isVipExpired()) {
            statusText.setText("VIP会员已过期");
        } else if (!isVipExpired() && UserUtils.getVipLevel(this) > 0) {
            // The expiry check compares this value with the current time in seconds.
            long endTime = currentUser.getEndTime();
            statusText.setText(String.format(getString(Strings.vip_show_endtime1), DateFormatter.formatDate(endTime)));
        } else {
            statusText.setText(Strings.vip_open_null);
        }
    }

    private void setupAgreementText() {
        // LinkMovementMethod is what makes the ClickableSpans respond to taps, and the fully
        // transparent highlight keeps a tapped span from being tinted.
        SpannableStringBuilder spanText = AgreementTextBuilder.build(new PrivacyPolicySpan(), new UserAgreementSpan(), new AgreementCheckSpan());
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(spanText);
        agreementText.setHighlightColor(Color.parseColor("#00ffffff"));
    }

    private class PrivacyPolicySpan extends ClickableSpan {

        /**
         * Left empty so the span keeps the surrounding text style instead of the default link
         * colour and underline; the same holds for the two spans below.
         */
        @Override
        public void updateDrawState(TextPaint ds) {

        }

        @Override
        public void onClick(View widget) {
            LinkRouter.openWebPage(context, UrlBuilder.getPrivacyPolicyUrl(), false, "");
        }
    }

    private class UserAgreementSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {

        }

        @Override
        public void onClick(View widget) {
            LinkRouter.openWebPage(context, UrlBuilder.getUserAgreementUrl(), false, "");
        }
    }

    private class AgreementCheckSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {

        }

        @Override
        public void onClick(View widget) {
            // Tapping this part of the text toggles the checkbox just as tapping the box does.
            agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
        }
    }

    private void loadGoodList() {
        setProgress(true);
        payManager.requestVipGoods(false, UrlBuilder.getVipGoodsUrl("4", this), new ResponseCallback() {
            @Override
            public void onResponse(boolean success, String dataFrom, boolean isCache) {
                // Progress is cleared on every response, before parsing, so failures do not leave
                // the spinner up.
                setProgress(false);
                try {
                    if (success) {
                        Gson gson = new Gson();
                        // goodList is only assigned on success; after a failed request it stays
                        // null and the next onResume tries again.
                        goodList = gson.fromJson(dataFrom, VipGoodList.class);
                        if (goodList != null) {
                            if (ListUtils.isNotEmpty(goodList.getList())) {
                                List<VipGoodList.VipGood> goodLists = goodList.getList();
                                int index = -1;
                                for (int i = 0, column = goodLists.size(); i < column; i++) {
                                    if (goodLists.get(i).getGoodId().equals(hideGoodId)) {
                                        index = i;
                                        break;
                                    }
                                }
                                // When the hidden good was removed, the first remaining good
                                // becomes the default tab, replacing any selectedGoodId from the
                                // intent.
                                if (index >= 0) {
                                    goodList.getList().remove(index);
                                    //获取默认选中项目
                                    List<VipGoodList.VipGood> goodLists1 = goodList.getList();
                                    if (goodLists1.size() > 0) {
                                        selectedGoodId = goodLists1.get(0).getGoodId();
                                    }
                                }
                            }
                        }
                        // Tab setup is posted instead of run here so it reaches the views through
                        // messageHandler.
                        messageHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reset so a parse failure counts as not loaded and onResume will reload.
                    goodList = null;
                    showToast("加载失败，请稍后重试");
                }
            }
        });
    }

    private void setupRecyclerView() {
        funAdapter = new BaseRecyclerAdapter<List<VipGoodList.Fun>>(context, Layout.item_vip_layout, funGroups) {

            @Override
            public void bindData(CommonViewHolder holder, List<VipGoodList.Fun> funList, int position) {
                LinearLayout contentLayout = (LinearLayout) holder.getView(Id.content_ll);
                // Cleared on each bind because row views are recycled and would otherwise keep the
                // previous row's items.
                contentLayout.removeAllViews();
                for (int i = 0, column = funList.size(); i < column; i++) {
                    View productView = createProductView(funList.get(i), i, position, contentLayout);
                    contentLayout.addView(productView);
                }
                //设置提示box
                holder.setVisible(Id.property_tips_view, false);
                for (int i = 0, column = funList.size(); i < column; i++) {
                    if (funList.get(i).isShow()) {
                        holder.setVisible(Id.property_tips_view, true);
                        holder.setText(Id.property_tips_tv, funList.get(i).getDesc());
                        //箭头位置摆放
                        ImageView arrow = (ImageView) holder.getView(Id.property_arrow_im);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
                        params.leftMargin = funList.get(i).getArrowPos();
                        arrow.setLayoutParams(params);
                        break;
                    }
                }
            }
        };
        LinearLayoutManager layoutSetting = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        funRecycler.setLayoutManager(layoutSetting);
        // Scrolling is left to the enclosing layout rather than to this list.
        funRecycler.setNestedScrollingEnabled(false);
        funRecycler.setAdapter(funAdapter);

    }

    @Override
    public String getPageName() {
        return VipOpenActivityBackUp.class.getName();
    }

    private boolean isVipExpired() {
        //未登录、未开通会员或已到期都视为过期
        if (!Navigator.isLoggedIn(this)) {
            return true;
        }
        // With no VIP level, statuses 4 and 2 still fall through to the end time check; any other
        // status counts as expired.
        if (UserUtils.getVipLevel(this) <= 0 && (currentUser.getUserStatus() != 4 && currentUser.getUserStatus() != 2)) {
            return true;
        }
        // getEndTime is compared in seconds, so it is expected in seconds since the epoch; an end
        // time equal to now counts as expired.
        if (currentUser.getEndTime() > System.currentTimeMillis() / 1000) {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Id.vip_open_back) {
            finish();
        } else if (v.getId() == Id.vip_open_phone) {
            VipOpenActivityBackUp.showCallDialog(this);
        } else if (v.getId() == Id.vip_open_btn) {
            //判断勾选协议
            if (!agreeCheckBox.isChecked()) {
                showToast("购买需要同意用户协议和隐私声明");
                return;
            }
            // selectedIndex is set by the tab listener, so a good must have been selected before
            // this runs.
            ActivityHelper.logGoodAction(this, "create", goodList.getList().get(selectedIndex).getGoodId());
            ActivityHelper.logBuyClick(this);
            Intent it = new Intent(this, VipProductPayActivity.class);
            Bundle bd = new Bundle();
            // The good is cast to Serializable to travel in the Bundle to the payment screen.
            bd.putSerializable("product", (Serializable) goodList.getList().get(selectedIndex));
            it.putExtras(bd);
            startActivity(it);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layout.activity_vipopen_new_backup);
        SlateApplication.getInstance().addActivity(this);
        // Must be set before initViews, because setupRecyclerView builds the adapter with context
        // and item views are inflated with inflater.
        context = this;
        inflater=LayoutInflater.from(this);
        initViews();
        payManager = PayManager.getInstance(context);
        currentUser = UserUtils.getLoginUser(context);
        ActivityHelper.logVipOpen(context);

        // With no logged-in user the page opens login and closes; onResume returns early in the
        // same case.
        if (currentUser == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        // Either extra may be absent, leaving the field null; both comparisons then never match.
        selectedGoodId = getIntent().getStringExtra("selectedGoodId");
        hideGoodId = getIntent().getStringExtra("hideGoodId");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending tab message so it is not handled after the views are gone.
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume so returning from login or payment sees the current user.
        currentUser = UserUtils.getLoginUser(this);
        if (currentUser == null) {
            return;
        }
        // Loading and header setup run only while no list is held; the header text is filled while
        // the request is still running.
        if (goodList == null) {
            loadGoodList();
            AvatarLoader.loadAvatar(context, currentUser.getAvatar(), avatarImage);
            nicknameText.setText(currentUser.getNickName());
            showNotice(phoneText);
            updateStatusText();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
