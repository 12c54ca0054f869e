/*
 * Shows a VIP subscription purchase screen. It reads an optional product from the launching
 * intent, fetches that product's goods, and renders each good as a selectable card whose colors
 * depend on whether the product id matches one specific id. Selection state lives in selectedIndex
 * and selectedGood. Tapping a card re-binds every card so that only the tapped one shows selected
 * styling, and the open button's label follows the selected good. The open button starts either a
 * pay popup or a signing order, depending on the good's issign flag, and activity results are
 * forwarded to the pay popup. Without a logged-in user, the screen opens login and finishes.
 */
package cn.com.ralrinix.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obrafen.model.VipGoodList;
import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.pay.manager.PayManager;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.LinkRouter;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.DeviceInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.LoginActivity;
import cn.com.ralrinix.R;
import cn.com.ralrinix.request.ApiConfig;

import java.util.ArrayList;

public class VipOrderActivity extends SlateBaseActivity implements View.OnClickListener {
    private Context context;
    private TextView payPriceView;
    private LinearLayout openButton;
    private LayoutInflater inflater;
    private LinearLayout goodListLayout;
    private UserInfo currentUser;
    private DataRequester dataManager;
    private PayManager payManager;
    VipGoodList.VipGood selectedGood;
    VipPayPopup orderTask;
    /**
     * Stays empty when the intent carries no product, so each theme helper below falls through to
     * its non-red variant.
     */
    private String productId = "";
    public static final int REQUEST_CODE = 2;
    final ArrayList<VipGoodList.VipGood> goodList = new ArrayList<>();
    /**
     * Starts at 0, so the first good is preselected on the first render; resetSelection sets it to
     * -1 only while cards are being re-bound.
     */
    int selectedIndex = 0;

    /**
     * Each theme helper compares against the same product id: a match gets the red-themed
     * resource, and any other id, including the empty default, gets the alternate one.
     */
    private int getBuyButtonBackground(String productId) {
        if (productId.equals("app1_vip_1_2022")) {
            return R.drawable.buy_btn_red_bg;
        }
        return R.drawable.buy_btn_yellow_bg;
    }

    private int getCheckImageRes(String productId) {
        if (productId.equals("app1_vip_1_2022")) {
            return R.drawable.bbwc_good_check_im_selected1;
        }
        return R.drawable.bbwc_good_check_im_selected;
    }

    private int getItemSelectBackground(String productId) {
        if (productId.equals("app1_vip_1_2022")) {
            return R.drawable.bbwc_order_good_select_bg1;
        }
        return R.drawable.bbwc_order_good_select_bg2;
    }

    private void initViews() {
        this.payPriceView = (TextView) findViewById(R.id.vip_open_payprice_tv);
        int openButtonId = R.id.vip_open_btn;
        this.openButton = (LinearLayout) findViewById(openButtonId);
        this.goodListLayout = (LinearLayout) findViewById(R.id.rv);
        findViewById(R.id.vip_open_back).setOnClickListener(this);
        findViewById(openButtonId).setOnClickListener(this);
        // Needs productId already set, which is why onCreate reads the intent extra before calling
        // initViews.
        findViewById(openButtonId).setBackgroundResource(getBuyButtonBackground(this.productId));
        UserInfo userInfo = UserUtils.getLoginUser(this);
        this.currentUser = userInfo;
        // Goods are fetched only for a logged-in user; onCreate redirects to login otherwise.
        if (userInfo != null) {
            loadGoods();
        }
    }

    private int getGoodIconRes(String productId, boolean isSelected) {
        if (productId.equals("app1_vip_1_2022")) {
            return isSelected ? R.drawable.bbwc_good_icon_selected1 : R.drawable.bbwc_good_icon_normal1;
        }
        return isSelected ? R.drawable.bbwc_good_icon_selected : R.drawable.bbwc_good_icon_normal;
    }

    private String getPriceColor(String productId) {
        if (productId.equals("app1_vip_1_2022")) {
            return "#DE5549";
        }
        return "#CFA358";
    }

    private void loadGoods() {
        // The loading indicator is cleared on any callback, but a result that is not a VipGoodList
        // leaves the current list and views untouched.
        showLoading(true);
        this.dataManager.fetchVipDetail(this.productId, new DataCallback() {
            @Override
            public void setData(Entry entry) {
                showLoading(false);
                if (entry instanceof VipGoodList) {
                    VipGoodList vipGoodList = (VipGoodList) entry;
                    // Clearing before adding replaces the list, so repeated loads do not
                    // accumulate duplicates.
                    goodList.clear();
                    goodList.addAll(vipGoodList.getList());
                    renderGoodList();
                }
            }
        });
    }

    private void renderGoodList() {
        ArrayList<VipGoodList.VipGood> list = this.goodList;
        // An empty result skips rendering, so any cards already shown stay in place.
        if (list != null && list.size() > 0) {
            int size = this.goodList.size();
            // Old cards are removed first so that child i of the layout always matches
            // goodList.get(i), which resetSelection relies on.
            this.goodListLayout.removeAllViews();
            for (int i = 0; i < size; i++) {
                LinearLayout itemView = (LinearLayout) this.inflater.inflate(R.layout.viporder_good_item, this.goodListLayout, false);
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                bindGoodItem(this.goodList.get(i), itemView, i);
                layoutParams.bottomMargin = DeviceInfo.dpToPx(this, 16.0f);
                layoutParams.leftMargin = DeviceInfo.dpToPx(this, 10.0f);
                layoutParams.rightMargin = DeviceInfo.dpToPx(this, 10.0f);
                this.goodListLayout.addView(itemView, layoutParams);
            }
            // The button label shows the good at selectedIndex, which is the first good after the
            // initial load.
            updateBuyButton(this.goodList.get(this.selectedIndex));
        }
    }

    private void bindGoodItem(final VipGoodList.VipGood vipGood, final LinearLayout itemView, final int index) {
        ImageView iconView = (ImageView) itemView.findViewById(R.id.bbwc_good_icon);
        final View itemBackground = itemView.findViewById(R.id.viporder_good_item_view);
        TextView titleView = (TextView) itemView.findViewById(R.id.order_good_title);
        TextView subtitleView = (TextView) itemView.findViewById(R.id.order_good_subtitle);
        TextView priceView = (TextView) itemView.findViewById(R.id.order_good_price_tv);
        TextView priceExView = (TextView) itemView.findViewById(R.id.order_good_price_ex_tv);
        ImageView checkView = (ImageView) itemView.findViewById(R.id.bbwc_good_check_im);
        final View priceLayout = itemView.findViewById(R.id.order_good_price_view);
        itemView.setPadding(0, 0, 0, 0);
        priceView.setTextColor(Color.parseColor(getPriceColor(this.productId)));
        priceExView.setTextColor(Color.parseColor(getPriceColor(this.productId)));
        // selectedGood is assigned only when the card is bound as selected, so it is always the
        // good that the open button buys.
        if (this.selectedIndex == index) {
            iconView.setImageResource(getGoodIconRes(this.productId, true));
            checkView.setImageResource(getCheckImageRes(this.productId));
            itemBackground.setBackgroundResource(getItemSelectBackground(this.productId));
            priceLayout.setAlpha(1.0f);
            this.selectedGood = vipGood;
        } else {
            iconView.setImageResource(getGoodIconRes(this.productId, false));
            checkView.setImageResource(R.drawable.bbwc_good_check_im);
            itemBackground.setBackgroundResource(R.drawable.bbwc_order_good_normal_bg1);
            priceLayout.setAlpha(0.6f);
        }
        itemBackground.post(new Runnable() {
            @Override
            public void run() {
                itemBackground.getMeasuredHeight();
                itemBackground.getMeasuredWidth();
            }
        });
        LinearLayout noteLayout = (LinearLayout) itemView.findViewById(R.id.order_good_bug_info_view);
        TextView noteTitleView = (TextView) itemView.findViewById(R.id.order_good_bug_title_tv);
        TextView noteView = (TextView) itemView.findViewById(R.id.order_good_bug_info_tv);
        titleView.setText(vipGood.getTitle());
        subtitleView.setText(vipGood.getDesc());
        // This only ever makes the subtitle visible; when the description is empty, visibility is
        // left as the layout defines it.
        if (!TextUtils.isEmpty(vipGood.getDesc())) {
            subtitleView.setVisibility(View.VISIBLE);
        }
        priceView.setText(vipGood.getShowPrice());
        noteTitleView.setText("订阅说明：");
        noteView.setText(vipGood.getNote());
        // The subscription note is shown only on the selected card, and only when the note is
        // non-empty.
        noteLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(vipGood.getNote()) && this.selectedIndex == index) {
            noteLayout.setVisibility(View.VISIBLE);
        }
        // The index is stored on the view so the shared click handler can tell which good was
        // tapped.
        itemView.setTag(Integer.valueOf(index));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Example: three cards with 0 selected, and card 2 is tapped. resetSelection sets
                // the index to -1 and re-binds all three as unselected. Card 2 is then re-bound as
                // selected, which also sets selectedGood to good 2.
                resetSelection();
                int intValue = ((Integer) view.getTag()).intValue();
                selectedIndex = intValue;
                VipGoodList.VipGood vipGood = goodList.get(intValue);
                bindGoodItem(vipGood, (LinearLayout) view, intValue);
                updateBuyButton(vipGood);
            }
        });
    }

    private void resetSelection() {
        this.selectedIndex = -1;
        int childCount = this.goodListLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            LinearLayout linearLayout = (LinearLayout) this.goodListLayout.getChildAt(i);
            // Re-binding with selectedIndex at -1 forces every card into its unselected style.
            bindGoodItem(this.goodList.get(i), linearLayout, i);
        }
    }

    private void updateBuyButton(VipGoodList.VipGood vipGood) {
        // Only the label changes; the button background was fixed from productId in initViews.
        this.payPriceView.setText(vipGood.getBtnText());
    }

    @Override
    public String getPageName() {
        return VipOrderActivity.class.getName();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only once a pay popup has been created; signing orders receive
        // nothing here.
        VipPayPopup vipPayPopup = this.orderTask;
        if (vipPayPopup != null) {
            vipPayPopup.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.vip_open_back) {
            finish();
        } else if (view.getId() == R.id.vip_open_btn) {
            // goods may not be loaded yet
            if (this.selectedGood == null) {
                return;
            }
            // Goods with issign equal to 1 go through VipSignOrder. Any other value logs the
            // create and confirm events and then opens the pay popup.
            if (this.selectedGood.getIssign() != 1) {
                ActivityHelper.logGoodEvent(this, "create", this.selectedGood.getGoodId());
                ActivityHelper.logBuyConfirm(this);
                VipPayPopup vipPayPopup = new VipPayPopup(this, this.selectedGood.getGoodId());
                // Kept so that onActivityResult can reach the popup later.
                this.orderTask = vipPayPopup;
                vipPayPopup.start();
                return;
            }
            new VipSignOrder(this, this.selectedGood.getGoodId()).start();
        } else if (view.getId() == R.id.magazine_order_im) {
            LinkRouter.openLink(this.context, ApiConfig.getMagazineOrderUrl(), false, "杂志订阅");
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_viporder_layout);
        SlateApplication.getInstance().addActivity(this);
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            // Only the good id of the passed product is kept; it selects which goods are fetched
            // and which theme is used.
            if (extras != null && extras.getSerializable("product") != null && (extras.getSerializable("product") instanceof VipGoodList.VipGood)) {
                this.productId = ((VipGoodList.VipGood) extras.getSerializable("product")).getGoodId();
            }
        }
        this.context = this;
        this.inflater = LayoutInflater.from(this);
        this.dataManager = DataRequester.getInstance(this);
        // inflater, dataManager and productId must all be set before this call, because initViews
        // may start loadGoods.
        initViews();
        this.payManager = PayManager.getInstance(this.context);
        // Re-reads the login user after initViews; this check decides whether the screen stays
        // open.
        this.currentUser = UserUtils.getLoginUser(this.context);
        ActivityHelper.initTracker(this.context);
        if (this.currentUser == null) {
            // The activity finishes right after starting login, so the user returns to the
            // previous screen rather than here.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both release calls are static and run on every destroy, whether or not a popup or
        // signing order was started.
        VipPayPopup.release();
        VipSignOrder.release();
        ActivityHelper.releaseTracker(this.context);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
