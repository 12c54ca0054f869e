/*
 * Shows the VIP purchase screen for a logged-in user. Each resume fetches the product list through
 * PayManager, parses it with Gson in the callback, and posts message 0 to the handler, which
 * builds tabs from the goods this user may see and selects the initial one. Selecting a tab sets
 * currentLevelId, re-renders the product cards (whose dim, icon and mark lookups all read
 * currentLevelId), and picks selectedGood and the price texts. The buy button then needs the
 * agreement checkbox and opens a pay or order screen with selectedGood. goodList, currentLevelId
 * and selectedGood are the state these steps share, and the tab must be selected before rendering
 * reflects the right level.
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.obrafen.model.VipGoodList;
import cn.com.obrafen.pay.manager.PayManager;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.util.TextSpanUtils;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.DeviceInfo;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.LoginActivity;
import cn.com.ralrinix.R;
import cn.com.ralrinix.request.ApiConfig;
import cn.com.ralrinix.util.AvatarLoader;
import cn.com.ralrinix.util.Navigator;
import cn.com.ralrinix.widget.VipTabGroupBtn;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class VipOpenActivity extends SlateBaseActivity implements View.OnClickListener {

    public final static int VIP_REQUEST_CODE = 2;
    private TextView payPriceText;
    private TextView priceText;
    private LinearLayout buyButton;
    private ImageView avatarImage;
    private TextView nicknameText;
    private TextView phoneText;
    private TextView agreementText;
    private CheckBox agreementCheckBox;
    private View userTitleView;
    private View userInfoView;
    private TextView tipText;
    private VipTabGroupBtn tabGroup;
    private Context context;
    private PayManager payManager;
    private UserInfo currentUser;
    private LinearLayout goodListContainer;
    private LayoutInflater layoutInflater;
    /**
     * Parsed product response: null until the first successful load, replaced on every load, and
     * read by rendering, tab lookup, the handler and the tab listener.
     */
    private VipGoodList goodList;
    /**
     * Set by the tab listener to the first good whose name maps to the chosen tab; this is what
     * the buy button serializes into the next screen.
     */
    VipGoodList.VipGood selectedGood;
    /**
     * Cleared on each tab selection; product-item click listeners look up their fun here by group
     * index and position, so those indexes must match this list's layout.
     */
    private List<List<VipGoodList.Fun>> funGroups = new ArrayList<List<VipGoodList.Fun>>();

    /**
     * Filled from the "selectedGoodId" intent extra, which may be absent (null); the handler
     * compares each good id against it to choose the starting tab, and a null or unmatched id
     * leaves the chosen name empty.
     */
    private String selectedGoodId = "";//默认选中的产品id
    private String hideGoodId = "";//需要隐藏的产品id
    /**
     * Column count for the feature grid; row count and item width in renderGoodList are both
     * derived from it.
     */
    private final int itemsPerRow = 4;
    /**
     * Empty until a tab is selected; the three ids it can take are the ones getGroupForGood maps
     * to groups 1, 2 and 3, and every per-level lookup below leaves its default or leaves the view
     * unchanged while it is empty or unknown.
     */
    private String currentLevelId = "";


    /**
     * 根据grouID找到指定的组
     */
    private List<VipGoodList.Fun> filterFunsByGroup(List<VipGoodList.Fun> allFuns, int targetGroup) {
        // Keeps, in their original order, the funs whose group string equals the decimal text of
        // targetGroup and whose is_show is exactly "1"; for example, targetGroup 2 matches group
        // "2" but not "02". The result is never null and is empty when nothing matches.
        List<VipGoodList.Fun> result = new ArrayList<>();
        int size = allFuns.size();
        for (int i = 0; i < size; i++) {
            VipGoodList.Fun fun = allFuns.get(i);
            String group = fun.getGroup();
            if (String.valueOf(targetGroup).equals(group) && "1".equals(fun.getIs_show())) {
                result.add(fun);
            }
        }
        return result;
    }

    /**
     * 获取产品选中状态的图标资源ID
     */
    private int getSelectedIconForGood(String goodId) {
        // The icon depends on the pair (current level, good): the default icon is kept for the
        // group-1 good, for any unknown good and for an empty level. For example, at level 2 the
        // group-2 good gets the market icon and the group-3 good the unselected one, while at
        // level 3 the group-3 good gets the green icon.
        int selectedIcon = R.drawable.bbwc_selected_icon;
        if (currentLevelId.equals("app1_vip_2_2022")) {
            if (goodId.equals("app1_vip_1_2022")) {
                // no change
            } else if (goodId.equals("app1_vip_2_2022")) {
                selectedIcon = R.drawable.market_selected_icon;
            } else if (goodId.equals("bbwcsub_oneyear_sub_green")) {
                selectedIcon = R.drawable.vip_unselected_icon;
            }
        } else if (currentLevelId.equals("app1_vip_1_2022")) {
            if (goodId.equals("app1_vip_1_2022")) {
                // no change
            } else if (goodId.equals("app1_vip_2_2022")) {
                selectedIcon = R.drawable.vip_unselected_icon;
            } else if (goodId.equals("bbwcsub_oneyear_sub_green")) {
                selectedIcon = R.drawable.vip_unselected_icon;
            }
        } else if (currentLevelId.equals("bbwcsub_oneyear_sub_green")) {
            if (goodId.equals("app1_vip_1_2022")) {
                // no change
            } else if (goodId.equals("app1_vip_2_2022")) {
                selectedIcon = R.drawable.market_selected_icon;
            } else if (goodId.equals("bbwcsub_oneyear_sub_green")) {
                selectedIcon = R.drawable.green_selected_icon;
            }
        }
        return selectedIcon;
    }

    @Override
    public Activity getActivity() {
        return VipOpenActivity.this;
    }

    /**
     * 设置计费用户协议
     */
    private void setupAgreementText() {
        // The three spans are handed to combineSpans in this order: user agreement, privacy, then
        // checkbox toggle.
        SpannableStringBuilder builder = TextSpanUtils.combineSpans(new UserAgreementSpan(), new PrivacySpan(),
                new AgreementCheckSpan());
        // A ClickableSpan's onClick only fires on touch when the TextView uses LinkMovementMethod.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(builder);
        // An alpha of 00 makes the highlight fully transparent, so a tapped span shows no
        // background flash.
        agreementText.setHighlightColor(Color.parseColor("#00ffffff"));

    }

    /**
     * Tapping this part of the agreement text flips the checkbox, so the label works like the box
     * itself.
     */
    private class AgreementCheckSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            agreementCheckBox.setChecked(!agreementCheckBox.isChecked());
        }

        /**
         * The empty override skips ClickableSpan's default link colour and underline, so the span
         * keeps the TextView's own styling; the other two spans do the same.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }

    }

    private class UserAgreementSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            // Opens the user agreement page through LinkRouter with the flag false and an empty
            // title.
            LinkRouter.openLink(context, UrlBuilder.getUserAgreementUrl(), false, "");
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
        }

    }

    private class PrivacySpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            // Same as the agreement span, but for the privacy policy URL.
            LinkRouter.openLink(context, UrlBuilder.getPrivacyPolicyUrl(), false, "");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
        }

    }

    /**
     * 加载产品列表
     */
    private void loadGoodList() {
        // The loading indicator is shown before the request and hidden in the callback whatever
        // the outcome.
        showLoading(true);
        payManager.requestGoodList(false, UrlBuilder.getVipGoodListUrl("4", this), new ResponseCallback() {

            @Override
            public void onResult(boolean success, String result, boolean cache) {
                showLoading(false);
                // On failure nothing is reported, and the tabs and cards from any earlier load
                // stay as they are.
                if (success) {
                    try {
                        Gson gson = new Gson();
                        // Parsing happens in the callback, and only a successful parse posts
                        // message 0, so tab building runs in the handler; a parse exception is
                        // printed and no message is sent.
                        goodList = gson.fromJson(result, VipGoodList.class);
                        handler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * 渲染产品列表
     */
    private void renderGoodList() {
        // With no loaded list or an empty one, the current cards are left untouched.
        if (goodList == null || goodList.getList().size() <= 0) {
            return;
        }
        // The local copy shadows the field, so the rest of this method reads the copy.
        ArrayList<VipGoodList.VipGood> goodList = new ArrayList<>();
        goodList.addAll(this.goodList.getList());
        final int count = goodList.size();

        // Old cards are removed first because this runs on every tab selection; without it, cards
        // would pile up.
        goodListContainer.removeAllViews();
        final int width = SlateApplication.screenWidth;
        for (int i = 0; i < count; i++) {

            LinearLayout listContent = (LinearLayout) layoutInflater.inflate(
                    R.layout.activity_openvip_good_list_content, goodListContainer, false);
            // Each card is one screen width wide with a 16 dp right margin.
            LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            parentParams.rightMargin = DeviceInfo.dpToPx(this, 16.0F);
            goodListContainer.addView(listContent, parentParams);

            LinearLayout productListView = (LinearLayout) listContent.findViewById(R.id.my_vid_good_grid);
            productListView.removeAllViews();

            //设置产品对应的内容
            VipGoodList.VipGood vipGood = goodList.get(i);
            if (vipGood == null) {
                continue;
            }
            String goodId = vipGood.getGoodId();
            // Alpha, selection icon and extra mark all depend on currentLevelId, so they change
            // when a different tab is chosen and this method runs again.
            applyGoodAlpha(listContent, goodId);

            ImageView logoView = (ImageView) listContent.findViewById(R.id.my_vip_logo_im);
            int backgroundRes = getVipBackgroundRes(goodId);
            logoView.setImageResource(backgroundRes);

            ImageView stateView = (ImageView) listContent.findViewById(R.id.my_vip_select_state_im);
            int selectedIcon = getSelectedIconForGood(goodId);
            stateView.setImageResource(selectedIcon);

            ImageView extraMarkView = (ImageView) listContent.findViewById(R.id.my_vip_extra_im);
            applyGoodExtraVisibility(extraMarkView, goodId);

            //根据grouID找出对应的内容
            int groupId = getGroupForGood(goodId);
            List<VipGoodList.Fun> allFuns = vipGood.getFunList();
            List<VipGoodList.Fun> funList = filterFunsByGroup(allFuns, groupId);
            if (funList == null) {
                continue;
            }
            final int itemCount = funList.size();
            // Rows are rounded up, for example 9 funs at 4 per row give ceil(2.25) = 3 rows
            // starting at offsets 0, 4 and 8, with one item in the last row; 0 funs give no rows.
            int rowCount = (int) Math.ceil(itemCount / ((float) itemsPerRow));
            for (int j = 0; j < rowCount; j++) {
                LinearLayout row = new LinearLayout(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                row.setLayoutParams(params);
                int offset = j * itemsPerRow;
                // The k < itemCount bound stops the last, partly filled row at the end of the
                // list.
                for (int k = offset; k < offset + itemsPerRow && k < itemCount; k++) {
                    LinearLayout itemView = (LinearLayout) layoutInflater.inflate(
                            R.layout.myvip_good_list_row_item, productListView, false);
                    LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                    // The width passed to the constructor is overwritten with a quarter of the
                    // screen width, for example 1080 px gives 270 px per item.
                    itemParams.width = width / itemsPerRow;
                    itemParams.bottomMargin = DeviceInfo.dpToPx(this, 19.0F);
                    VipGoodList.Fun fun = funList.get(k);
                    ImageView imageView = (ImageView) itemView
                            .findViewById(R.id.property_left_im);
                    TextView textView = (TextView) itemView.findViewById(R.id.property_left_tv);
                    // The icon loads through ImageLoader's display call with DeviceInfo's display
                    // options, and the name is set right away.
                    ImageLoader.getInstance().displayImage(fun.getGoodBigIcon(), imageView, DeviceInfo.createDisplayOptions());
                    textView.setText(fun.getFunName());
                    row.addView(itemView, itemParams);
                }
                productListView.addView(row);
            }
        }

    }

    /**
     * 当前VIP过期标示，true代表过期，false代表还没
     */
    private boolean isVipExpired() {
        // Returns false (not expired) only when VIP is enabled, the user has VIP days left or
        // status 4 or 2, and the end time in seconds is later than now; every other case counts as
        // expired.
        UserInfo userInfo = UserUtils.getLoginUser(this);

        if (Navigator.isVipEnabled(this)) {
            if (UserUtils.getVipDays(this) > 0 || userInfo.getUserStatus() == 4 || userInfo.getUserStatus() == 2) {
                // Dividing the millisecond clock by 1000 compares in seconds, the same unit as
                // getEndTime here.
                if (userInfo.getEndTime() > System.currentTimeMillis() / 1000) {
                    return false;
                }
            }
        }
        return true;

    }

    /**
     * 设置不同会员的显示效果
     */
    private void applyGoodAlpha(View view, String goodId) {
        // At level 1 only the group-1 card stays opaque and the others drop to 0.3; at level 2
        // only the group-3 card is dimmed; at level 3 all are opaque. An empty or unknown level,
        // or an unknown good, leaves alpha as inflated.
        if (view == null) {
            return;
        }
        if (currentLevelId.equals("app1_vip_2_2022")) {
            if (goodId.equals("app1_vip_1_2022")) {
                view.setAlpha(1);
            } else if (goodId.equals("app1_vip_2_2022")) {
                view.setAlpha(1);
            } else if (goodId.equals("bbwcsub_oneyear_sub_green")) {
                view.setAlpha(0.3f);
            }
        } else if (currentLevelId.equals("app1_vip_1_2022")) {
            if (goodId.equals("app1_vip_1_2022")) {
                view.setAlpha(1);
            } else if (goodId.equals("app1_vip_2_2022")) {
                view.setAlpha(0.3f);
            } else if (goodId.equals("bbwcsub_oneyear_sub_green")) {
                view.setAlpha(0.3f);
            }
        } else if (currentLevelId.equals("bbwcsub_oneyear_sub_green")) {
            if (goodId.equals("app1_vip_1_2022")) {
                view.setAlpha(1);
            } else if (goodId.equals("app1_vip_2_2022")) {
                view.setAlpha(1);
            } else if (goodId.equals("bbwcsub_oneyear_sub_green")) {
                view.setAlpha(1);
            }
        }
    }


    /**
     * 设置不同会员的隐藏效果
     */
    private void applyGoodExtraVisibility(View view, String goodId) {
        // At level 1 no card shows the extra mark; at level 2 only the group-1 card does; at level
        // 3 the group-1 and group-2 cards do. INVISIBLE keeps the mark's space in the layout, and
        // an unknown level leaves it as inflated.
        if (view == null) {
            return;
        }
        if (currentLevelId.equals("app1_vip_2_2022")) {
            if (goodId.equals("app1_vip_1_2022")) {
                view.setVisibility(View.VISIBLE);
            } else if (goodId.equals("app1_vip_2_2022")) {
                view.setVisibility(View.INVISIBLE);
            } else if (goodId.equals("bbwcsub_oneyear_sub_green")) {
                view.setVisibility(View.INVISIBLE);
            }
        } else if (currentLevelId.equals("app1_vip_1_2022")) {
            if (goodId.equals("app1_vip_1_2022")) {
                view.setVisibility(View.INVISIBLE);
            } else if (goodId.equals("app1_vip_2_2022")) {
                view.setVisibility(View.INVISIBLE);
            } else if (goodId.equals("bbwcsub_oneyear_sub_green")) {
                view.setVisibility(View.INVISIBLE);
            }
        } else if (currentLevelId.equals("bbwcsub_oneyear_sub_green")) {
            if (goodId.equals("app1_vip_1_2022")) {
                view.setVisibility(View.VISIBLE);
            } else if (goodId.equals("app1_vip_2_2022")) {
                view.setVisibility(View.VISIBLE);
            } else if (goodId.equals("bbwcsub_oneyear_sub_green")) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 根据tabName找到对应的产品
     */
    private VipGoodList.VipGood findGoodByTabName(String tabName) {
        // Linear scan returning the first good whose name maps to tabName, or null; an empty
        // tabName matches the first good whose name contains none of the keywords.
        for (int i = 0; i < goodList.getList().size(); i++) {
            VipGoodList.VipGood good = goodList.getList().get(i);
            if (tabName.equals(extractTabName(good.getGoodName()))) {
                return good;
            }
        }
        return null;
    }

    /**
     * 根据产品名称得到tabName
     */
    private String extractTabName(String goodName) {
        // The checks run in sequence without else, so a name with several keywords gets the last
        // one that matches, and a name with none gets "".
        String tabName = "";
        if (goodName.contains("资讯")) {
            tabName = "资 讯";
        }
        if (goodName.contains("彭博市场")) {
            tabName = "彭博市场";
        }
        if (goodName.contains("绿金")) {
            tabName = "绿 金";
        }
        return tabName;
    }

    private ArrayList<String> buildTabNames(final ArrayList<String> goodNames) {
        // Unlike extractTabName, every matching keyword adds its own tab, so one name can give
        // several tabs and a name with no keyword gives none; tab order follows the order of the
        // goods.
        ArrayList<String> tabs = new ArrayList<>();
        for (int j = 0; j < goodNames.size(); j++) {
            String goodName = goodNames.get(j);
            if (goodName.contains("资讯")) {
                tabs.add("资 讯");
            }
            if (goodName.contains("彭博市场")) {
                tabs.add("彭博市场");
            }
            if (goodName.contains("绿金")) {
                tabs.add("绿 金");
            }
        }
        return tabs;
    }

    /**
     * 展示拨打电话弹窗提示
     */
    public static void showCallPhoneDialog(final Context context) {
        // Static and driven only by the passed context, so any screen can show this dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.icon_36);
        builder.setTitle(context.getString(R.string.vip_open_callphone));
        builder.setMessage(context.getString(R.string.vip_open_phone_numb));
        // The negative button, labelled with the "sure" string, dials the number through
        // LinkRouter.
        builder.setNegativeButton(context.getString(R.string.sure), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                LinkRouter.dialPhone(context, "4000000000");
            }
        });
        // This listener does nothing; the AlertDialog button dismisses the dialog on its own.
        builder.setPositiveButton(R.string.vip_pay_close, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();

    }

    /**
     * 获取付款按钮背景图资源ID
     */
    private int getBuyButtonBackground(String tabName) {
        // Red is both the first tab's colour and the fallback for any unknown tab name.
        int bgRes = R.drawable.buy_btn_red_bg;
        if (tabName.equals("资 讯")) {
            bgRes = R.drawable.buy_btn_red_bg;
        } else if (tabName.equals("彭博市场")) {
            bgRes = R.drawable.buy_btn_yellow_bg;
        } else if (tabName.equals("绿 金")) {
            bgRes = R.drawable.buy_btn_green_bg;
        }
        return bgRes;
    }

    /**
     * 判断产品是否需要展示
     */
    private boolean isGoodVisible(String goodId) {
        // A type containing "4" with an active VIP sees only the group-3 good. Otherwise, a type
        // containing "1" with an active VIP loses every good except the group-2 and group-3 ones;
        // all other users see all goods. A type such as "14" takes the first branch.
        String userType = UserUtils.getUserType(this);
        if (userType.contains("4") && !isVipExpired()) {
            if (goodId.equals("bbwcsub_oneyear_sub_green")) {
                return true;
            } else {
                return false;
            }
        } else {
            if (userType.contains("1") && !isVipExpired() && !goodId.equals("app1_vip_2_2022")
                    && !goodId.equals("bbwcsub_oneyear_sub_green")) {
                return false;
            } else {
                return true;
            }
        }


    }

    /**
     * 根据goodID得到groupID
     */
    private int getGroupForGood(String goodId) {
        // The first id and any unrecognised id both map to group 1.
        if (goodId.equals("app1_vip_1_2022")) {
            return 1;
        } else if (goodId.equals("app1_vip_2_2022")) {
            return 2;
        } else if (goodId.equals("bbwcsub_oneyear_sub_green")) {
            return 3;
        } else {
            return 1;
        }
    }

    /**
     * 根据goodID获取对应的背景图资源ID
     */
    private int getVipBackgroundRes(String goodId) {
        // The group-1 backdrop is also the fallback for unknown ids.
        int bgRes = R.drawable.my_vip_businessweek_bg;
        if (goodId.equals("app1_vip_1_2022")) {
            bgRes = R.drawable.my_vip_businessweek_bg;
        } else if (goodId.equals("app1_vip_2_2022")) {
            bgRes = R.drawable.my_vip_markets_bg;
        } else if (goodId.equals("bbwcsub_oneyear_sub_green")) {
            bgRes = R.drawable.my_vip_green_bg;
        }
        return bgRes;
    }

    /**
     * 创建单个权益视图，点击时切换其展开状态
     */
    private View createProductView(VipGoodList.Fun productBean, final int position, final int groupIndex, ViewGroup root) {
        // The arrow position is pulled back by 15 dp from the item's centre.
        final int arrowOffset = DeviceInfo.dpToPx(this, 15.0F);
        // Four cells share the screen after five 15 dp gaps; for example, at 1080 px and 45 px per
        // 15 dp, (1080 - 225) / 4 = 213 px with integer division.
        int itemSize = (SlateApplication.screenWidth - DeviceInfo.dpToPx(context, 15.0F) * 5) / 4;
        // Style 2 spans two cells plus the gap between them, for example 2 * 213 + 45 = 471 px.
        int itemWidth = productBean.getStyle() == 2 ? itemSize * 2 + DeviceInfo.dpToPx(context, 15.0F) : itemSize;
        final RelativeLayout itemView = (RelativeLayout) layoutInflater.inflate(
                R.layout.vip_product_item, root, false);
        ImageView selectIcon = (ImageView) itemView.findViewById(R.id.vip_product_select_icon);
        ImageView iconView = (ImageView) itemView.findViewById(R.id.vip_product_icon);
        TextView nameText = (TextView) itemView.findViewById(R.id.vip_product_txt);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemSize);
        // Every fourth position (3, 7, 11...) is the last column and gets no right margin, so the
        // row fits the width.
        if (position % 4 == 3) {
            params.rightMargin = 0;
        } else {
            params.rightMargin = DeviceInfo.dpToPx(context, 15.0F);
        }
        itemView.setLayoutParams(params);
        // Activated items show the select icon and grey text; the others hide the icon (GONE) and
        // use light text.
        selectIcon.setVisibility(productBean.isActivated() ? View.VISIBLE : View.GONE);
        if (productBean.isActivated()) {
            nameText.setTextColor(Color.parseColor("#7f7f7f"));
        } else {
            nameText.setTextColor(Color.parseColor("#e1e1e1"));
        }
        if (!TextUtils.isEmpty(productBean.getGoodBigIcon())) {
            ImageLoader.getInstance().displayImage(productBean.getGoodBigIcon(), iconView);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fun is read from funGroups by index, not from productBean, so funGroups must
                // be filled in the same order as the views.
                VipGoodList.Fun fun = funGroups.get(groupIndex).get(position);
                if (fun.isShow()) {
                    fun.setShow(false);
                } else {
                    // Opening one item first closes every item in every group, so at most one item
                    // is open at a time; tapping an open item only closes it.
                    for (int i = 0; i < funGroups.size(); i++) {
                        for (int j = 0; j < funGroups.get(i).size(); j++) {
                            funGroups.get(i).get(j).setShow(false);
                        }
                    }
                    fun.setShow(true);
                    int[] location = new int[2];
                    itemView.getLocationInWindow(location);
                    // The arrow x is the item's left edge in window coordinates plus half its
                    // measured width, minus the offset; this only means something after the item
                    // has been laid out.
                    fun.setArrowPos(location[0] + itemView.getMeasuredWidth() / 2 - arrowOffset);
                }
            }
        });
        nameText.setText(productBean.getFunName());
        return itemView;
    }

    /**
     * 设置提示文字
     */
    private void setupTipText(TextView tip) {
        //为部分字段加载颜色
        SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.vip_open_tip));

        //颜色
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#4ba7ed")), 5, 34,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Both spans colour fixed character ranges (5 to 34 and 40 to 49), so the vip_open_tip
        // string must be at least 49 characters long or setSpan throws. EXCLUSIVE_INCLUSIVE lets
        // text inserted at a span's end take the colour.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#4ba7ed")), 40, 49,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Only this first string goes to the passed view.
        tip.setText(ssb);


        // The second string is coloured at characters 40 to 44, so it must be at least 44 long; it
        // is set on the tipText field, not on the parameter.
        SpannableStringBuilder ssb2 = new SpannableStringBuilder(getString(R.string.vip_notice_tip1));

        //颜色
        ssb2.setSpan(new ForegroundColorSpan(Color.parseColor("#4ba7ed")), 40, 44,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tipText.setText(ssb2);


    }

    /**
     * 初始化页面控件
     */
    private void initViews() {
        // tipText is assigned here and again a few lines below with the same id.
        tipText = (TextView) findViewById(R.id.vip_detail_tip_tv);
        userTitleView = findViewById(R.id.vip_open_user_title);
        userInfoView = findViewById(R.id.vip_open_user_info);
        avatarImage = (ImageView) findViewById(R.id.vip_open_avatar);
        nicknameText = (TextView) findViewById(R.id.vip_open_nickname);
        phoneText = (TextView) findViewById(R.id.vip_open_phone);
        tipText = (TextView) findViewById(R.id.vip_detail_tip_tv);
        payPriceText = (TextView) findViewById(R.id.vip_open_payprice_tv);
        priceText = (TextView) findViewById(R.id.vip_open_price_tv);
        buyButton = (LinearLayout) findViewById(R.id.vip_open_btn);
        tabGroup = (VipTabGroupBtn) findViewById(R.id.vip_open_radiogroup);
        // The listener runs in this order: clear funGroups, map the tab name to currentLevelId,
        // log the index, show or hide and re-render the cards with the new level, then choose
        // selectedGood and the prices. An unknown tab name leaves currentLevelId as it was.
        tabGroup.setOnTabItemSelectedListener(new VipTabGroupBtn.OnTabItemSelectedListener() {
            @Override
            public void onTabItemSelected(final int index) {

                funGroups.clear();

                String tabName = tabGroup.getTabDatas().get(index);
                //根据选中的tab名称确定当前会员等级
                if (tabName.equals("资 讯")) {
                    currentLevelId = "app1_vip_1_2022";
                } else if (tabName.equals("彭博市场")) {
                    currentLevelId = "app1_vip_2_2022";
                } else if (tabName.equals("绿 金")) {
                    currentLevelId = "bbwcsub_oneyear_sub_green";
                }
                ActivityHelper.logTabClick(VipOpenActivity.this, index + "");

                VipGoodList.VipGood tabGood = findGoodByTabName(tabName);
                // Hides the card strip when the tab has no matching good or that good has no funs.
                if (tabGood == null || tabGood.getFunList().size() == 0) {
                    goodListContainer.setVisibility(View.GONE);
                } else {
                    goodListContainer.setVisibility(View.VISIBLE);
                    renderGoodList();
                }
                buyButton.setVisibility(View.VISIBLE);

                // The buy button is made visible before this guard, so it can show even though no
                // good has been chosen.
                if (goodList == null || !ListUtils.isNotEmpty(goodList.getList())) {
                    return;
                }

                for (int i = 0; i < goodList.getList().size(); i++) {
                    VipGoodList.VipGood good = goodList.getList().get(i);
                    String goodName = good.getGoodName();

                    if (tabName.equals(extractTabName(goodName))) {
                        selectedGood = good;
                        buyButton.setBackgroundResource(getBuyButtonBackground(tabName));
                        if (tabName.equals("绿 金")) {
                            // Only the group-3 tab shows a yearly price in the main text; the
                            // other tabs show a fixed subscribe label.
                            priceText.setText("￥" + VipProductPayActivity.formatPrice(good.getPirce()) + "/年");
                        } else {
                            priceText.setText("立即订阅");
                        }

                        // When the pay price differs from the list price, the pay price is shown
                        // and the main text is struck through. The flag is cleared explicitly in
                        // the other branch because paint flags persist on the same TextView across
                        // tab switches.
                        if (good.getPayPrice() != good.getPirce()) {
                            payPriceText.setVisibility(View.VISIBLE);
                            payPriceText.setText("￥" + VipProductPayActivity.formatPrice(good.getPayPrice()) + "/年");
                            priceText.setPaintFlags(priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            payPriceText.setVisibility(View.GONE);
                            priceText.setPaintFlags(priceText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                        }

                        // The first good matching the tab wins.
                        break;
                    }
                }
            }
        });

        goodListContainer = (LinearLayout) findViewById(R.id.rv);
        // goodList is still null here during onCreate, so this call returns at once; real
        // rendering happens after a load and a tab selection.
        renderGoodList();
        findViewById(R.id.vip_open_back).setOnClickListener(this);
        findViewById(R.id.vip_open_btn).setOnClickListener(this);
        findViewById(R.id.magazine_order_im).setOnClickListener(this);
        tipText.setOnClickListener(this);

        agreementText = (TextView) findViewById(R.id.login_agreement_tv);
        agreementCheckBox = (CheckBox) findViewById(R.id.login_checkbox);
        setupAgreementText();
    }

    /**
     * Created as a field with the no-argument Handler, so it is bound to the thread that builds
     * the activity and runs handleMessage there, which lets the network callback hand work over to
     * it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Collects the names of goods this user may see and remembers the name of the
                    // one whose id equals selectedGoodId; that name is then reduced to a tab name.
                    final ArrayList<String> goodNames = new ArrayList<>();
                    String checkText = "";
                    if (goodList != null && ListUtils.isNotEmpty(goodList.getList())) {
                        for (int i = 0; i < goodList.getList().size(); i++) {
                            if (isGoodVisible(goodList.getList().get(i).getGoodId())) {
                                goodNames.add(goodList.getList().get(i).getGoodName());
                                if (goodList.getList().get(i).getGoodId().equals(selectedGoodId)) {
                                    checkText = goodList.getList().get(i).getGoodName();
                                }
                            }
                        }
                        final String tabName = extractTabName(checkText);
                        tabGroup.setTabs(buildTabNames(goodNames));
                        // Selection is posted to the tab view's queue, so it runs after setTabs
                        // has been processed rather than in the same pass.
                        tabGroup.post(new Runnable() {
                            @Override
                            public void run() {
                                tabGroup.setSelectTabByName(tabName);
                            }
                        });

                    }
            }
        }
    };

    /**
     * 得到页面名字
     */
    @Override
    public String getPageName() {
        // The page is identified by the fully qualified class name.
        return VipOpenActivity.class.getName();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vip_open_back) {//点击返回上一个界面
            finish();
        } else if (v.getId() == R.id.vip_detail_tip_tv) {
            LinkRouter.openLink(this, "slate://web/http://www.vipfaq.example/faq/app/index.html#whypay", true, "",
                    false, true);
        } else if (v.getId() == R.id.vip_open_btn) {
            // Buying is refused with a toast until the agreement box is checked.
            if (!agreementCheckBox.isChecked()) {
                showToast("购买需要同意用户协议和隐私声明");
                return;
            }
            ActivityHelper.logGoodEvent(this, "create", selectedGood.getGoodId());
            ActivityHelper.logBuyConfirm(this);
            // Only the group-3 good goes to VipProductPayActivity; every other good goes to
            // VipOrderActivity, carrying the good serialized under "product".
            Class<?> targetClass = selectedGood.getGoodId().equals("bbwcsub_oneyear_sub_green") ? VipProductPayActivity.class
                    : VipOrderActivity.class;

            Intent intent = new Intent(this, targetClass);
            Bundle bundle = new Bundle();
            bundle.putSerializable("product", selectedGood);
            intent.putExtras(bundle);
            startActivity(intent);
            // Logs the main price text as displayed, which is the subscribe label rather than a
            // number on the group-1 and group-2 tabs.
            ActivityHelper.logPrice(this, priceText.getText().toString());
        } else if (v.getId() == R.id.magazine_order_im) {
            // Opens the magazine order URL from ApiConfig with the label "杂志订阅" as the last
            // argument.
            LinkRouter.openLink(context, ApiConfig.getMagazineOrderUrl(), false, "杂志订阅");
        }
    }

    /**
     * 在create创建的时候,加载布局,初始化页面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context and layoutInflater are set before initViews, and the views exist before onResume
        // fills them.
        setContentView(R.layout.activity_vipopen_new);
        SlateApplication.getInstance().addActivity(this);
        context = this;
        layoutInflater = LayoutInflater.from(this);
        initViews();
        payManager = PayManager.getInstance(context);
        currentUser = UserUtils.getLoginUser(context);
        ActivityHelper.initTracker(context);
        // Without a logged-in user, the login screen is started and this activity is finished, but
        // the rest of onCreate still runs.
        if (currentUser == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }

        // Either extra may be absent, leaving the field null.
        selectedGoodId = getIntent().getStringExtra("selectedGoodId");
        hideGoodId = getIntent().getStringExtra("hideGoodId");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending message 0 so the handler does not rebuild tabs for a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        ActivityHelper.releaseTracker(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 在resume的时候,重新加载页面需要的数据
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The user is re-read and the list reloaded on every resume, so coming back from login or
        // payment refreshes the tabs and prices.
        currentUser = UserUtils.getLoginUser(this);
        if (currentUser != null) {
            loadGoodList();
            AvatarLoader.loadAvatar(context, currentUser.getAvatar(), avatarImage);
            nicknameText.setText(currentUser.getNickName());
            // phoneText gets the coloured tip text, not a phone number.
            setupTipText(phoneText);
            userInfoView.setVisibility(View.VISIBLE);
            userTitleView.setVisibility(View.GONE);
        } else {
            userInfoView.setVisibility(View.GONE);
            userTitleView.setVisibility(View.VISIBLE);
        }
    }
}
