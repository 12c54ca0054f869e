/*
 * Builds the membership screen: a membership card with its expiry, a horizontal row of tier panels
 * with feature icons, an ad banner, and renew and upgrade buttons. onCreate calls initViews, which
 * starts loadGoods; loadGoods fills allGoods with the catalog and then chains to loadVipInfo,
 * which fills vipGoods with the user's own goods and reads the old-subscription and
 * WeChat-subscriber fields. loadVipInfo then reorders allGoods in sortGoods and posts message 0,
 * and the handler redraws everything in refreshView; loadAdvs separately fills advItems and posts
 * message 1. selectedGoodId, the first owned good, sets the panel order, icons, opacity and
 * extra-badge visibility. Renew and upgrade taps launch purchase screens with request code 306,
 * and some of their results close this screen.
 */
package cn.com.ralrinix.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.model.AdvList;
import cn.com.obrafen.model.AdvList.AdvItem;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.VipGoodList;
import cn.com.obrafen.pay.manager.PayManager;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.util.TextSpanUtils;
import cn.com.obrafen.widget.GifView;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.DateUtil;
import cn.com.drararel.util.DeviceInfo;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.R;
import cn.com.ralrinix.request.ApiConfig;
import cn.com.ralrinix.util.AvatarLoader;
import cn.com.ralrinix.util.Navigator;
import cn.com.obrafen.views.attr.DrawableSpan;


import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyVipActivity extends SlateBaseActivity implements View.OnClickListener {

    /**
     * Card aspect ratio used in refreshView: on a 1080 px wide screen with a 15 dp margin at
     * density 3 (45 px), the card is 990 px wide and 990 / 720 * 411 = 565 px high.
     */
    private final int designWidth = 720; // 设计稿图宽度
    private final int designHeight = 411; // 设计稿图高度
    private ImageView vipLevelLogoImg;// 等级LOGO
    private ImageView vipCardImg;// 会员卡
    private TextView vipEndTimeTv;// 到期
    private TextView oldVipDescTv;// 老纸刊会员信息
    private UserInfo userInfo;
    private WebView webView;
    private List<AdvItem> advItems = new ArrayList<>();
    /**
     * Set from the first element of vipGoods and compared by equals against the three level ids
     * below. While it is empty, sortGoods keeps the catalog order and the styling helpers leave
     * their defaults.
     */
    private String selectedGoodId = "";// 当前选中的会员等级
    /**
     * Filled by payManager.parseGoods in loadVipInfo. Index 0 is read as the user's current good
     * by the handler, startVipPage, startRenew and startUpgrade.
     */
    private List<VipGoodList.VipGood> vipGoods = new ArrayList<>();// 当前用户拥有的所有等级
    private GifView loadingGif;
    private LayoutInflater layoutInflater;
    private PayManager payManager;
    private TextView oldVipEndTimeTv;
    private String oldVipDesc = "";// 老纸刊会员描述
    private LinearLayout goodListLayout;
    private ImageView adImg;
    private View upgradeView;
    private View payView;
    private CheckBox agreementCheckBox;// 用户协议
    public RelativeLayout guideLayout;// 引导页布局
    public ImageView guideImg;
    /**
     * A value of 1 sends renew and upgrade taps through showConfirmDialog with extendAlertDesc or
     * upgradeAlertDesc instead of straight to the purchase flow.
     */
    private int isWxSubscriber = 0;
    private String extendAlertDesc = "", upgradeAlertDesc = "";
    private TextView agreementTv;
    private List<List<VipGoodList.Fun>> funRows = new ArrayList<>();
    private List<VipGoodList.VipGood> allGoods = new ArrayList<>();
    private final int goodColumnCount = 4;

    /**
     * These three ids are the only ones the level helpers recognise. Any other id falls back to
     * level 1 and the default resources.
     */
    private final String vipLevelOneId = "app1_vip_1_2022";// VIP1
    private final String vipLevelTwoId = "app1_vip_2_2022";// VIP2
    private final String greenLevelId = "bbwcsub_oneyear_sub_green";// 绿VIP

    /**
     * Created while the activity is being constructed on the main thread, so both messages run on
     * the main looper after the posting callback returns. Message 0 comes from loadVipInfo and
     * message 1 from loadAdvs.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Does nothing when vipGoods is empty, so the pay and upgrade views keep their
                // layout visibility. Otherwise it shows pay, resets the selection to the first
                // owned good, and shows upgrade only when that good's isExchange is 1.
                case 0:
                    if (ListUtils.isNotEmpty(vipGoods)) {
                        payView.setVisibility(View.VISIBLE);
                        if (vipGoods.size() > 0) {
                            selectedGoodId = vipGoods.get(0).getGoodId();// 将第一个作为默认选中的status
                        }
                        if (vipGoods.get(0).getIsExchange() == 1) {// 是否可以切换
                            upgradeView.setVisibility(View.VISIBLE);
                        } else {
                            upgradeView.setVisibility(View.GONE);
                        }
                        refreshView();
                    }

                    break;
                case 1:
                    // Uses only the first ad and its first source. The height is scaled to the
                    // screen width with integer math, multiplying before dividing: a 750x300
                    // source on a 1080 px screen gives 300 * 1080 / 750 = 432 px. A zero width or
                    // height leaves the size and visibility as they are, but the image still
                    // loads.
                    if (ListUtils.isNotEmpty(advItems)) {// 广告
                        AdvItem advItem = advItems.get(0);
                        if (ListUtils.isNotEmpty(advItem.getSourceList())) {
                            RelativeLayout.LayoutParams params;
                            int width = advItem.getSourceList().get(0).getWidth();
                            int height = advItem.getSourceList().get(0).getHeight();
                            if (width != 0 && height != 0) {// 图片宽高不能为0
                                adImg.setVisibility(View.VISIBLE);
                                params = new RelativeLayout.LayoutParams(SlateApplication.screenWidth,
                                        height * SlateApplication.screenWidth / width);
                                adImg.setLayoutParams(params);
                            }
                            ImageLoader.getInstance().displayImage(
                                    advItem.getSourceList().get(0).getUrl(),
                                    adImg);
                        }
                    }
                    break;
            }
        }

        ;
    };

    /**
     * Returns without launching anything when the user owns no goods. With isUp, only the first
     * good's id goes in as "pid"; otherwise the whole first good is passed as a Serializable
     * "product". Empty id or notBuy values are left out of the bundle. Request code 306 is the one
     * onActivityResult checks.
     */
    private void startVipPage(Class clazz, boolean isUp, String id,
                              String notBuy) {
        if (vipGoods == null || vipGoods.size() == 0) {
            return;
        }
        Intent intent = new Intent(MyVipActivity.this, clazz);
        Bundle bundle = new Bundle();
        if (isUp) {
            bundle.putString("pid", vipGoods.get(0).getGoodId());
        } else {
            bundle.putSerializable("product", vipGoods.get(0));
        }
        if (!TextUtils.isEmpty(id)) {
            bundle.putString("selectedGoodId", id);
        }
        if (!TextUtils.isEmpty(notBuy)) {
            bundle.putString("hideGoodId", notBuy);
        }
        bundle.putInt("right", 10);
        intent.putExtras(bundle);
        startActivityForResult(intent, 306);
    }

    /**
     * Linear search of allGoods by exact id; returns null when the id is absent. sortGoods calls
     * it while allGoods still holds the unsorted catalog.
     */
    public VipGoodList.VipGood findGood(String good) {
        int size = allGoods.size();
        for (int i = 0; i < size; i++) {
            VipGoodList.VipGood vipGood = allGoods.get(i);
            if (vipGood.getGoodId().equals(good)) {
                return vipGood;
            }
        }
        return null;
    }

    /**
     * The returned number is the group that filterFuns matches against each Fun's group string.
     * For example, the green id gives 3, so only funs whose group is "3" are kept. Unknown ids
     * count as 1.
     */
    private int getLevelIndex(String goodId) {
        if (goodId.equals(vipLevelOneId)) {
            return 1;
        } else if (goodId.equals(vipLevelTwoId)) {
            return 2;
        } else if (goodId.equals(greenLevelId)) {
            return 3;
        }
        return 1;
    }

    /**
     * Background shown as the logo on each tier panel in refreshView; unknown ids get the
     * first-level image.
     */
    private int getLevelBgRes(String goodId) {
        int res = R.drawable.my_vip_businessweek_bg;
        if (goodId.equals(vipLevelOneId)) {
            res = R.drawable.my_vip_businessweek_bg;
        } else if (goodId.equals(vipLevelTwoId)) {
            res = R.drawable.my_vip_markets_bg;
        } else if (goodId.equals(greenLevelId)) {
            res = R.drawable.my_vip_green_bg;
        }
        return res;
    }

    /**
     * Logo drawn over the membership card for the selected good; unknown ids get the first-level
     * image.
     */
    private int getLevelImRes(String goodId) {
        int res = R.drawable.my_vip_businessweek_im;
        if (goodId.equals(vipLevelOneId)) {
            res = R.drawable.my_vip_businessweek_im;
        } else if (goodId.equals(vipLevelTwoId)) {
            res = R.drawable.my_vip_markets_im;
        } else if (goodId.equals(greenLevelId)) {
            res = R.drawable.my_vip_green_im;
        }
        return res;
    }

    /**
     * payView and upgradeView are looked up after loadGoods starts. The handler touches them only
     * when message 0 is processed, which happens on a later main-loop turn after onCreate returns.
     */
    private void initViews() {
        layoutInflater = LayoutInflater.from(this);
        SlateApplication.getInstance().addActivity(this);
        payManager = PayManager.getInstance(this);
        userInfo = UserUtils.getLoginUser(this);
        // Setup continues after opening login; refreshView returns early while userInfo is null.
        if (userInfo == null) {
            Navigator.openLogin(this, 0);
        }

        vipCardImg = findViewById(R.id.vip_card_img);
        goodListLayout = findViewById(R.id.myvip_goodlist);
        vipEndTimeTv = findViewById(R.id.vip_card_endtime);
        vipLevelLogoImg = findViewById(R.id.vip_level_logo_im);
        oldVipDescTv = findViewById(R.id.old_vip_info);
        oldVipEndTimeTv = findViewById(R.id.old_vip_book_endtime_info_tv);
        cardInfoImg = findViewById(R.id.vip_card_info_img);
        agreementTv = findViewById(R.id.login_agreement_tv);
        agreementCheckBox = findViewById(R.id.login_checkbox);
        adImg = findViewById(R.id.myvip_ad_img);
        guideLayout = findViewById(R.id.guide_ll);
        guideImg = findViewById(R.id.guide_custom_im);
        guideLayout.setOnClickListener(this);
        TextView phone = findViewById(R.id.myvip_phone);
        phone.setOnClickListener(this);
        cardInfoImg.setOnClickListener(this);
        findViewById(R.id.myvip_ad_layout).setOnClickListener(this);
        findViewById(R.id.magazine_order_im).setOnClickListener(this);
        initAgreementText();

        loadGoods();
        loadNotice();

        findViewById(R.id.vip_myvip_back).setOnClickListener(this);
        findViewById(R.id.vip_mine_info).setOnClickListener(this);
        payView = findViewById(R.id.vip_mine_pay);
        payView.setOnClickListener(this);
        upgradeView = findViewById(R.id.vip_mine_up);
        upgradeView.setOnClickListener(this);

        // Colours two character ranges of the phone-text resource. The offsets are fixed to that
        // string's wording, and setSpan throws if the text is shorter than 49 characters, so edit
        // them together.
        SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.vip_mine_phone_text));
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#4ba7ed")), 5, 35, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#4ba7ed")), 40, 49, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        phone.setText(style);
    }

    /**
     * 初始化协议文字
     */
    private void initAgreementText() {
        // LinkMovementMethod is what makes taps on the ClickableSpans call onClick. The highlight
        // colour has zero alpha, so a tapped span shows no highlight.
        SpannableStringBuilder spannableStringBuilder = TextSpanUtils.combineSpans(new AgreementSpan(),
                new PrivacySpan(), new AgreementCheckSpan());
        agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
        agreementTv.setText(spannableStringBuilder);
        agreementTv.setHighlightColor(Color.parseColor("#00ffffff"));
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getPageName() {
        return MyVipActivity.class.getName();
    }

    /**
     * Shows data.info in an alert only when code is 0 and data.show is 1. The response is parsed
     * whatever isSuccess says, and JSON errors are only printed.
     */
    private void loadNotice() {
        payManager.getVipNotice(new ResponseCallback() {
            @Override
            public void onResult(boolean isSuccess, String response,
                                   boolean fromNet) {
                try {
                    JSONObject jsono = new JSONObject(response);
                    if (jsono.optInt("code") == 0) {
                        JSONObject j = jsono.optJSONObject("data");
                        if (j.optInt("show") == 1) {
                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(MyVipActivity.this);
                            showAlert(j.optString("info"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The confirm button has a null listener, so tapping it just dismisses the dialog, which is
     * AlertDialog's default behaviour.
     */
    private void showAlert(String info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(info);
        builder.setTitle("提示");

        builder.setPositiveButton("确认", null);

        builder.show();
    }

    /**
     * Hides the loading indicator before looking at the result. On success, parseGoods fills
     * vipGoods from "good", then it reads old_vip.desc and the wx_subscriber fields. It picks the
     * first owned good as the selection, reorders allGoods, and posts message 0. On failure, it
     * toasts the response's "desc".
     */
    private void loadVipInfo() {
        showLoading(true);
        PayManager.getUserVipInfo(new ResponseCallback() {
            @Override
            public void onResult(boolean isSuccess, String response,
                                   boolean fromNet) {
                showLoading(false);
                if (isSuccess) {
                    try {
                        JSONObject jsono = new JSONObject(response);

                        payManager.parseGoods(jsono.optJSONArray("good"), vipGoods);
                        JSONObject jsonObject = jsono.optJSONObject("old_vip");
                        if (jsonObject != null) {
                            oldVipDesc = jsonObject.optString("desc");
                        }

                        JSONObject wx_subscriber = jsono.optJSONObject("wx_subscriber");
                        if (wx_subscriber != null) {
                            isWxSubscriber = wx_subscriber.optInt("is_wx_subscriber");
                            extendAlertDesc = wx_subscriber.optString("extend_alert_desc");
                            upgradeAlertDesc = wx_subscriber.optString("upgrade_alert_desc");
                        }
                        if (ListUtils.isNotEmpty(vipGoods) && vipGoods.size() > 0) {
                            selectedGoodId = vipGoods.get(0).getGoodId();
                        }
                        // Must run after selectedGoodId is set, because the ordering depends on
                        // it; an empty selection leaves the catalog order.
                        sortGoods();
                        handler.sendEmptyMessage(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {// 错误信息
                    try {
                        JSONObject j = new JSONObject(response);
                        showToast(j.optString("desc"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, null);
    }

    /**
     * Puts the owned tier first, then follows a fixed order. VIP2 gives VIP2, VIP1, green; VIP1
     * gives VIP1, green, VIP2; green gives green, VIP2, VIP1. Goods missing from the catalog are
     * skipped, and catalog goods outside the three ids are dropped. A non-empty selection that
     * matches none of the ids leaves sortList empty, so allGoods ends up empty and no panels
     * render.
     */
    private void sortGoods() {
        if (TextUtils.isEmpty(selectedGoodId)) {
            return;
        }
        List<VipGoodList.VipGood> sortList = new ArrayList<>();

        if (selectedGoodId.equals(vipLevelTwoId)) {
            // market
            VipGoodList.VipGood firstItem = findGood(selectedGoodId);
            if (firstItem != null) {
                sortList.add(firstItem);
            }
            VipGoodList.VipGood secondItem = findGood(vipLevelOneId);
            if (secondItem != null) {
                sortList.add(secondItem);
            }
            VipGoodList.VipGood thirdItem = findGood(greenLevelId);
            if (thirdItem != null) {
                sortList.add(thirdItem);
            }
        } else if (selectedGoodId.equals(vipLevelOneId)) {
            VipGoodList.VipGood firstItem = findGood(selectedGoodId);
            if (firstItem != null) {
                sortList.add(firstItem);
            }
            VipGoodList.VipGood secondItem = findGood(greenLevelId);
            if (secondItem != null) {
                sortList.add(secondItem);
            }
            VipGoodList.VipGood thirdItem = findGood(vipLevelTwoId);
            if (thirdItem != null) {
                sortList.add(thirdItem);
            }
        } else if (selectedGoodId.equals(greenLevelId)) {
            // green
            VipGoodList.VipGood firstItem = findGood(selectedGoodId);
            if (firstItem != null) {
                sortList.add(firstItem);
            }
            VipGoodList.VipGood secondItem = findGood(vipLevelTwoId);
            if (secondItem != null) {
                sortList.add(secondItem);
            }
            VipGoodList.VipGood thirdItem = findGood(vipLevelOneId);
            if (thirdItem != null) {
                sortList.add(thirdItem);
            }
        }
        // The items were copied into sortList before clear, so clearing allGoods does not lose
        // them.
        allGoods.clear();
        allGoods.addAll(sortList);
    }

    /**
     * Every reply, successful or not, leads on to loadVipInfo. If the reply's list is empty,
     * allGoods keeps its previous contents.
     */
    private void loadGoods() {
        // The loading indicator shown here stays up until loadVipInfo's callback hides it. A Gson
        // failure is caught as a generic Exception and still falls through to loadVipInfo.
        showLoading(true);
        payManager.requestGoodList(false, UrlBuilder.getVipGoodListUrl(
                "4", this), new ResponseCallback() {
            @Override
            public void onResult(boolean isSuccess, String response,
                                   boolean fromNet) {
                if (isSuccess) {
                    try {
                        VipGoodList vipGoodList = new Gson().fromJson(response,
                                VipGoodList.class);
                        if (vipGoodList != null && ListUtils.isNotEmpty(vipGoodList.getList())) {
                            allGoods.clear();
                            allGoods.addAll(vipGoodList.getList());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                loadVipInfo();
            }
        });
    }

    /**
     * Works together with setGoodAlpha. For a VIP1 owner only VIP1 keeps its own icon. For a VIP2
     * owner, VIP1 and VIP2 keep theirs. For a green owner all three do. Every other tier gets the
     * unselected icon. An unrecognised selection leaves the default first-level icon.
     */
    private int getSelectedIconRes(String goodId) {
        int res = R.drawable.bbwc_selected_icon;
        if (selectedGoodId.equals(vipLevelTwoId)) {
            if (goodId.equals(vipLevelOneId)) {
                res = R.drawable.bbwc_selected_icon;
            } else if (goodId.equals(vipLevelTwoId)) {
                res = R.drawable.market_selected_icon;
            } else if (goodId.equals(greenLevelId)) {
                res = R.drawable.vip_unselected_icon;
            }

        } else if (selectedGoodId.equals(vipLevelOneId)) {
            if (goodId.equals(vipLevelOneId)) {
                res = R.drawable.bbwc_selected_icon;
            } else if (goodId.equals(vipLevelTwoId)) {
                res = R.drawable.vip_unselected_icon;
            } else if (goodId.equals(greenLevelId)) {
                res = R.drawable.vip_unselected_icon;
            }
        } else if (selectedGoodId.equals(greenLevelId)) {
            if (goodId.equals(vipLevelOneId)) {
                res = R.drawable.bbwc_selected_icon;
            } else if (goodId.equals(vipLevelTwoId)) {
                res = R.drawable.market_selected_icon;
            } else if (goodId.equals(greenLevelId)) {
                res = R.drawable.green_selected_icon;
            }
        }
        return res;
    }

    /**
     * Checks are ordered: not logged in, then no VIP level with user status neither 4 nor 2, then
     * end time reached. The first one that holds returns true.
     */
    private boolean isExpired() {


        if (!Navigator.isLoggedIn(this)) {
            // 未登录
            return true;
        }

        if (UserUtils.getVipLevel(this) <= 0 && userInfo.getUserStatus() != 4 && userInfo.getUserStatus() != 2) {
            return true;
        }

        // getEndTime is in epoch seconds, hence the milliseconds are divided by 1000; an end time
        // equal to now already counts as expired.
        if (userInfo.getEndTime() <= System.currentTimeMillis() / 1000) {
            // 已过期
            return true;

        }

        return false;
    }

    /**
     * Owned or included tiers stay at full opacity and the others drop to 0.45. An unrecognised
     * selection leaves the view's alpha unchanged.
     */
    private void setGoodAlpha(View view, String goodId) {
        if (view == null) {
            return;
        }
        if (selectedGoodId.equals(vipLevelTwoId)) {
            if (goodId.equals(vipLevelOneId)) {
                view.setAlpha(1);
            } else if (goodId.equals(vipLevelTwoId)) {
                view.setAlpha(1);
            } else if (goodId.equals(greenLevelId)) {
                view.setAlpha(0.45f);
            }
        } else if (selectedGoodId.equals(vipLevelOneId)) {
            if (goodId.equals(vipLevelOneId)) {
                view.setAlpha(1);
            } else if (goodId.equals(vipLevelTwoId)) {
                view.setAlpha(0.45f);
            } else if (goodId.equals(greenLevelId)) {
                view.setAlpha(0.45f);
            }
        } else if (selectedGoodId.equals(greenLevelId)) {
            if (goodId.equals(vipLevelOneId)) {
                view.setAlpha(1);
            } else if (goodId.equals(vipLevelTwoId)) {
                view.setAlpha(1);
            } else if (goodId.equals(greenLevelId)) {
                view.setAlpha(1);
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the badge's space, so panels stay the same height. The
     * badge is shown on VIP1 for a VIP2 owner, on VIP1 and VIP2 for a green owner, and on none for
     * a VIP1 owner.
     */
    private void setGoodExtraVisibility(View view, String goodId) {
        if (view == null) {
            return;
        }
        if (selectedGoodId.equals(vipLevelTwoId)) {
            if (goodId.equals(vipLevelOneId)) {
                view.setVisibility(View.VISIBLE);
            } else if (goodId.equals(vipLevelTwoId)) {
                view.setVisibility(View.INVISIBLE);
            } else if (goodId.equals(greenLevelId)) {
                view.setVisibility(View.INVISIBLE);
            }

        } else if (selectedGoodId.equals(vipLevelOneId)) {
            if (goodId.equals(vipLevelOneId)) {
                view.setVisibility(View.INVISIBLE);
            } else if (goodId.equals(vipLevelTwoId)) {
                view.setVisibility(View.INVISIBLE);
            } else if (goodId.equals(greenLevelId)) {
                view.setVisibility(View.INVISIBLE);
            }
        } else if (selectedGoodId.equals(greenLevelId)) {
            if (goodId.equals(vipLevelOneId)) {
                view.setVisibility(View.VISIBLE);
            } else if (goodId.equals(vipLevelTwoId)) {
                view.setVisibility(View.VISIBLE);
            } else if (goodId.equals(greenLevelId)) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Needs a non-empty vipGoods, since index 0 is read directly. With direct renewal it opens
     * TaocanUpActivity without expecting a result. Otherwise it opens VipOpenActivity with the
     * current good passed as hideGoodId and nothing preselected.
     */
    public void startUpgrade() {
        ActivityHelper.trackUpgradeClick(this);
        ActivityHelper.trackUpgrade(this);
        if (vipGoods.get(0).getIsDirectRenewal() == 1) {
            startActivity(new Intent(this, TaocanUpActivity.class));
        } else {
            startVipPage(VipOpenActivity.class, false, "",
                    vipGoods.get(0).getGoodId());
        }
    }

    /**
     * 续费
     */
    public void startRenew() {
        ActivityHelper.trackRenewClick(this);
        ActivityHelper.trackRenew(this);
        if (!isExpired()) {
            if (ListUtils.isNotEmpty(vipGoods)) {
                ActivityHelper.logGoodEvent(this, "renew", vipGoods.get(0).getGoodId());
            }
            if (vipGoods.get(0).getIsDirectRenewal() == 1) {
                startVipPage(VipProductPayActivity.class, false, "", "");
            } else {
                startVipPage(VipOpenActivity.class, false,
                        vipGoods.get(0).getGoodId(), "");
            }
        } else {
            ActivityHelper.trackEvent(this, "me-renew");
            startVipPage(VipOpenActivity.class, false,
                    vipGoods.get(0).getGoodId(), "");
        }
    }

    /**
     * Keeps a fun only when its group string equals the group number as text and is_show is "1".
     * The constant-first equals calls also reject null fields. list must be non-null; the result
     * is always a new list, possibly empty.
     */
    private List<VipGoodList.Fun> filterFuns(List<VipGoodList.Fun> list, int group) {
        List<VipGoodList.Fun> result = new ArrayList<>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            VipGoodList.Fun fun = list.get(i);
            String g = fun.getGroup();
            if (String.valueOf(group).equals(g) && "1".equals(fun.getIs_show())) {
                result.add(fun);
            }
        }
        return result;
    }

    /**
     * Reads only from cache. advItems is replaced and message 1 posted only when the entry is an
     * AdvList that has the MYVIP_ADV key.
     */
    private void loadAdvs() {
        DataRequester.getInstance(this).fetchAdvList(DataFetchMode.FetchMode.USE_CACHE_ONLY,
                new DataCallback() {

                    @Override
                    public void setData(Entry entry) {
                        if (entry != null && entry instanceof AdvList) {
                            Map<Integer, List<AdvItem>> advMap = ((AdvList) entry)
                                    .getAdvMap();
                            if (ListUtils.containsKey(advMap, AdvList.MYVIP_ADV)) {
                                advItems.clear();
                                advItems.addAll(advMap.get(AdvList.MYVIP_ADV));
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }
                });
    }

    /**
     * Runs from onResume and from handler message 0, so it first draws with whatever lists are
     * loaded, possibly empty. Every call rebuilds the panels from scratch.
     */
    private void refreshView() {
        if (userInfo == null) {
            return;
        }
        long endTime = userInfo.getEndTime();
        vipEndTimeTv.setText(String.format(getString(R.string.vip_show_endtime),
                DateUtil.formatChineseDate(endTime)));

        // The expired branch overwrites the end-time text; endTime is in seconds, so it is
        // multiplied by 1000 for format2.
        if (isExpired()) {
            // 过期
            vipEndTimeTv.setText("过期时间：" + DateUtil.format2(endTime * 1000, "yyyy-MM-dd HH:mm"));

        }

        // Posted to the view so sizing happens on the UI thread after the queued layout work. The
        // cast requires the card's parent to be a RelativeLayout.
        vipCardImg.post(() -> {
            // 控制数字版vip图高度
            int margin = DeviceInfo.dpToPx(MyVipActivity.this, 15);
            int cardWidth = SlateApplication.screenWidth - margin * 2;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vipCardImg.getLayoutParams();
            layoutParams.width = cardWidth;
            layoutParams.height = (int) (1.0 * cardWidth / designWidth * designHeight);
            vipCardImg.setLayoutParams(layoutParams);
            if (!TextUtils.isEmpty(selectedGoodId)) {
                vipLevelLogoImg.setImageResource(getLevelImRes(selectedGoodId));
            }

        });

        if (!TextUtils.isEmpty(oldVipDesc)) {
            String[] oldDesc = oldVipDesc.split("\\n");
            if (oldDesc != null && oldDesc.length > 0) {
                String endTimeStr = oldDesc[oldDesc.length - 1];
                oldVipEndTimeTv.setVisibility(View.GONE);
                if (endTimeStr.contains("纸刊订阅至")) {
                    String otherName = "";
                    for (int i = 0; i < oldDesc.length - 2; i++) {
                        otherName += oldDesc[i];
                        if (i != oldDesc.length - 3) {
                            otherName += "\n";
                        }
                    }
                    oldVipDescTv.setText(otherName);
                    oldVipDescTv.setVisibility(View.VISIBLE);
                    endTimeStr = endTimeStr.replace("·", "");
                    String[] temp = endTimeStr.split("@@");
                    try {
                        oldVipEndTimeTv.setVisibility(View.VISIBLE);
                        Drawable drawable = getResources().getDrawable(R.drawable.vip_order_endtime_icon);
                        drawable.setBounds(0, 0, (int) (drawable.getMinimumWidth() * 0.9f), (int) (drawable.getMinimumHeight() * 0.9f));// 设置边界
                        DrawableSpan span = new DrawableSpan(drawable);
                        // The drawable replaces the first four characters, " 专享 ", and is drawn at
                        // 90% of its minimum size. The one remaining trailing space separates it
                        // from temp[0].
                        SpannableString sp = new SpannableString(" 专享  ");
                        sp.setSpan(span, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        oldVipEndTimeTv.setText("");
                        oldVipEndTimeTv.append(sp);
                        oldVipEndTimeTv.append(temp[0]);
                        String oldEndTime = DateUtil.formatChineseDate(userInfo.getEndTime());
                        SpannableString ss = new SpannableString(oldEndTime);
                        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#4ba7ed")), 0, oldEndTime.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        oldVipEndTimeTv.append(ss);
                        oldVipEndTimeTv.append(temp[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    oldVipDescTv.setText(oldVipDesc);
                    oldVipDescTv.setVisibility(View.VISIBLE);
                }
            }
        } else {
            oldVipDescTv.setVisibility(View.GONE);
        }
        // set views
        int goodSize = allGoods.size();
        goodListLayout.removeAllViews();
        int width = (int) (SlateApplication.screenWidth * 0.78f);
        for (int i = 0; i < goodSize; i++) {
            LinearLayout goodView = (LinearLayout) layoutInflater.inflate(
                    R.layout.activity_myvip_good_list_content, goodListLayout, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
            params.rightMargin = DeviceInfo.dpToPx(this, 16);

            goodListLayout.addView(goodView, params);
            LinearLayout funLayout = goodView.findViewById(R.id.my_vid_good_grid);
            funLayout.removeAllViews();
            VipGoodList.VipGood vipGood = allGoods.get(i);
            if (vipGood != null) {
                setGoodAlpha(goodView, vipGood.getGoodId());
                ImageView logoImg = goodView
                        .findViewById(R.id.my_vip_logo_im);
                logoImg.setImageResource(getLevelBgRes(vipGood.getGoodId()));
                ImageView stateImg = goodView
                        .findViewById(R.id.my_vip_select_state_im);
                stateImg.setImageResource(getSelectedIconRes(vipGood.getGoodId()));
                ImageView extraImg = goodView.findViewById(R.id.my_vip_extra_im);
                setGoodExtraVisibility(extraImg, vipGood.getGoodId());
                List<VipGoodList.Fun> funs = vipGood.getFunList();
                funs = filterFuns(funs, getLevelIndex(vipGood.getGoodId()));// filter
                if (funs != null) {
                    int funSize = funs.size();
                    // Four features per row, rounded up: 6 features give ceil(1.5) = 2 rows, the
                    // second holding 2 items.
                    int rowCount = (int) Math.ceil(funSize * 1.0f / 4);
                    for (int j = 0; j < rowCount; j++) {
                        LinearLayout row = new LinearLayout(this);
                        row.setLayoutParams(new LinearLayout.LayoutParams(-1,
                                -2));
                        for (int k = j * 4; k < j * 4 + 4 && k < funSize; k++) {
                            LinearLayout columnView = (LinearLayout) layoutInflater
                                    .inflate(R.layout.myvip_good_list_row_item, funLayout,
                                            false);
                            LinearLayout.LayoutParams columnParam = new LinearLayout.LayoutParams(
                                    width, LinearLayout.LayoutParams.MATCH_PARENT);
                            columnParam.width = width / 4;
                            columnParam.bottomMargin = DeviceInfo.dpToPx(this, 19);
                            VipGoodList.Fun currentFun = funs.get(k);
                            ImageView goodImg = columnView.findViewById(R.id.property_left_im);
                            TextView goodTitle = columnView.findViewById(R.id.property_left_tv);
                            ImageLoader
                                    .getInstance()
                                    .displayImage(
                                            currentFun.getGoodBigIcon(),
                                            goodImg,
                                            DeviceInfo.createDisplayOptions());

                            goodTitle.setText(currentFun.getFunName());
                            row.addView(columnView, columnParam);
                        }
                        funLayout.addView(row);
                    }
                }
            }
        }
    }

    /**
     * setContentView must come before initViews so its findViewById calls resolve.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myvip);
        initViews();
        loadAdvs();
        ActivityHelper.trackMyVipOpen(this);
        // Pairs with releaseTracker in onDestroy.
        ActivityHelper.initTracker(this);
    }

    /**
     * Assigned in initViews; serves as the click target and as the anchor view for the QR popup.
     */
    private ImageView cardInfoImg;

    /**
     * The empty updateDrawState skips ClickableSpan's default link colour and underline, so the
     * text keeps the TextView's own styling; the other two spans do the same.
     */
    private class PrivacySpan extends ClickableSpan {

        @Override
        public void onClick(View v) {
            LinkRouter.openLink(MyVipActivity.this, UrlBuilder.getPrivacyPolicyUrl(), false, "");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }

    /**
     * 协议
     */
    private class AgreementSpan extends ClickableSpan {

        @Override
        public void onClick(View v) {
            LinkRouter.openLink(MyVipActivity.this, UrlBuilder.getUserAgreementUrl(), false, "");

        }

        @Override
        public void updateDrawState(TextPaint ds) {

        }
    }

    /**
     * Lets a tap on this part of the agreement text toggle the checkbox, just as tapping the box
     * would.
     */
    private class AgreementCheckSpan extends ClickableSpan {

        @Override
        public void onClick(View v) {
            agreementCheckBox.setChecked(!agreementCheckBox.isChecked());

        }

        @Override
        public void updateDrawState(TextPaint ds) {

        }
    }

    /**
     * The only button is the negative one. Value 10 (renew path) disables the pay view without
     * starting a purchase. Value 11 (upgrade path) goes on to startUpgrade. Other values only
     * dismiss.
     */
    private void showConfirmDialog(String info, final int value) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.vip_notice_tip);
        builder.setMessage(info);
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (value == 10) {
                    payView.setEnabled(false);
                } else if (value == 11) {
                    startUpgrade();
                }
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        AlertDialog sure = builder.create();

        sure.show();
    }

    /**
     * 306 is the request code from startVipPage. Results 401 to 404 close this screen; any other
     * result keeps it, and onResume then redraws it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 306 && resultCode == 403) {
            finish();
        } else if (requestCode == 306 && resultCode == 404) {
            finish();
        } else if (requestCode == 306 && resultCode == 401) {
            finish();
        } else if (requestCode == 306 && resultCode == 402) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vip_myvip_back) {// 返回
            SlateApplication.getInstance().removeActivities();
            finish();
        } else if (v.getId() == R.id.myvip_more) {// 更多
            startVipPage(VipPlanDetailActivity.class, true, "", "");
        } else if (v.getId() == R.id.vip_mine_pay) {// 续费
            // The agreement check comes first, so neither the subscriber dialog nor a purchase
            // starts without consent.
            if (!agreementCheckBox.isChecked()) {// 判断协议
                showToast("购买需要同意用户协议和隐私声明");
                return;
            }
            if (isWxSubscriber == 1) {
                showConfirmDialog(extendAlertDesc, 10);
            } else {
                startRenew();
            }
        } else if (v.getId() == R.id.vip_mine_up) {// 升级
            if (!agreementCheckBox.isChecked()) {// 判断协议
                showToast("购买需要同意用户协议和隐私声明");
                return;
            }
            if (isWxSubscriber == 1) {
                showConfirmDialog(upgradeAlertDesc, 11);
            } else {
                startUpgrade();
            }
        } else if (v.getId() == R.id.vip_mine_info) {
            startActivity(new Intent(this, VipInfoActivity.class));
        } else if (v.getId() == R.id.vip_myvip_notice) {
            LinkRouter.openLink(this, UrlBuilder.getVipNoticeUrl(), true, "");
        } else if (v.getId() == R.id.myvip_phone) {
            VipOpenActivity.showCallPhoneDialog(this);
        } else if (v.getId() == R.id.vip_card_info_img) {// 电子vip卡
            showQrCodePopup(cardInfoImg);
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.alpha = 0.3f;// 设置透明度
            getWindow().setAttributes(params);
        } else if (v.getId() == R.id.myvip_ad_layout) {// 广告
            if (ListUtils.isNotEmpty(advItems) && ListUtils.isNotEmpty(advItems.get(0).getSourceList())) {
                ArticleItem item = new ArticleItem();
                LinkRouter.openLink(this, advItems.get(0).getSourceList().get(0).getLink(), new Entry[]{item}, null);
            }
        } else if (v.getId() == R.id.magazine_order_im) {
            LinkRouter.openLink(this, ApiConfig.getMagazineOrderUrl(), false, "杂志订阅");
        } else if (v.getId() == R.id.guide_ll) {// 遮罩层
            guideLayout.removeAllViews();
            guideLayout.setVisibility(View.GONE);
        }
    }

    // 显示杂志订阅引导，只显示一次
    private void showGuide() {
        if (getActivity() == null) {
            return;
        }
        if ("true".equals(UserUtils.getStringPref(this, "guide_magzine_order"))) {
            return;
        }
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        if (decorView != null && decorView.getChildCount() > 0) {
            guideLayout.setVisibility(View.VISIBLE);
            UserUtils.saveStringPref(this, "guide_magzine_order", "true");
        }
    }

    // 展示二维码
    private void showQrCodePopup(View parent) {
        View contentView = LayoutInflater.from(this)
                .inflate(R.layout.vip_qrcode, null);
        ImageView avatarImg = contentView.findViewById(R.id.vip_qr_avatar);
        ImageView qrCodeIm = contentView.findViewById(R.id.vip_qrcode);
        TextView name = contentView.findViewById(R.id.vip_qr_nickname);
        TextView city = contentView.findViewById(R.id.vip_qr_city);
        ImageLoader.getInstance().displayImage(ApiConfig.getVipQrCodeUrl(
                userInfo.getUid(), userInfo.getToken()), qrCodeIm);
        name.setText(userInfo.getNickName());
        if (!TextUtils.isEmpty(userInfo.getProvince())
                && !TextUtils.isEmpty(userInfo.getCity())) {
            city.setText(userInfo.getProvince() + " "
                    + userInfo.getCity());
        } else {
            city.setText(getString(R.string.vip_city_null));
        }

        AvatarLoader.loadAvatar(this, userInfo.getAvatar(), avatarImg);
        // 创建PopupWindow对象
        PopupWindow pop = new PopupWindow(contentView);
        int h = getWindowManager().getDefaultDisplay().getHeight();
        int w = getWindowManager().getDefaultDisplay().getWidth();
        pop.setHeight(h * 6 / 10);
        pop.setWidth(w * 3 / 4);
        pop.setFocusable(true);
        pop.setTouchable(true);
        pop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });// 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
        pop.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.white_corner_bg));
        // 设置好参数之后再show
        pop.showAtLocation(parent, Gravity.CENTER, 0, 0);

        // Registered after showAtLocation; it still runs on the later dismiss and puts the window
        // alpha back to 1.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow()
                        .getAttributes();
                params.alpha = 1f;// 设置透明度
                getWindow().setAttributes(params);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHelper.releaseTracker(this);
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Redraws on every return to this screen, for example after a purchase screen closes without
     * finishing this one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshView();
    }

}
