/*
 * Shows the two membership offers (monthly and yearly) fetched from the server, lets the user pick
 * one plus a highlighted benefit, and hands the chosen good to VipProductPayActivity. onCreate
 * wires the views, then starts two independent requests. The goods-list callback fills the price
 * and benefit state and posts message 0 to the handler, which refreshes the UI. The
 * purchase-history callback only sets hasPurchased, which decides where the magazine shortcut
 * leads. hasMultipleGoods gates every price, switching and purchase path, so until a response with
 * at least two goods arrives, nothing happens beyond plain checkbox toggling.
 */
package cn.com.ralrinix.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import cn.com.drararel.util.DateUtil;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.R;
import cn.com.ralrinix.adapter2.BaseRecyclerAdapter;
import cn.com.ralrinix.adapter2.CommonViewHolder;
import cn.com.ralrinix.adapter2.ItemClickListener;
import cn.com.ralrinix.model.MagazinePurchaseHistoryBean;
import cn.com.ralrinix.util.AvatarLoader;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DigitalCostActivity extends SlateBaseActivity implements View.OnClickListener {
    private ImageView backView;
    private TextView nameText, agreementText;
    private ImageView avatarView;
    private TextView endTimeText;
    private ImageView magazineView;
    private Context context;
    private CheckBox monthCheckBox;
    private CheckBox yearCheckBox;
    /**
     * Parsed goods response: entry 0 is read as the monthly good and entry 1 as the yearly one. It
     * is dereferenced only on paths guarded by hasMultipleGoods.
     */
    private VipGoodList goodList;
    /**
     * Set only when the response holds more than one good. After a failed or short response it
     * stays false, and then the checkbox listeners, the price refresh and the open button all do
     * nothing.
     */
    private boolean hasMultipleGoods;
    private String monthPayPrice = "";// 月会员实付价格
    private String monthPrice = "";// 月会员原价
    private String yearPayPrice = "";
    private String yearPrice = "";

    private PayManager payManager;
    private CheckBox agreeCheckBox;
    private UserInfo user;

    /**
     * Set true by the purchase-history callback when it returns error_no 0 with records. Until
     * that response arrives it is false, so the magazine shortcut opens the buy page.
     */
    private boolean hasPurchased;

    private BaseRecyclerAdapter<VipGoodList.Fun> adapter;
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place with the Fun
     * objects of the chosen good, so the adapter must be notified after each refill. Because it
     * holds the same objects as goodList, a benefit selection survives switching between month and
     * year.
     */
    private List<VipGoodList.Fun> funList = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView permissionTitle;

    private void loadGoods() {
        showLoading(true);
        // The callback handles a cached response (isCache) exactly like a fresh one.
        payManager.requestGoodList(false, UrlBuilder.getVipGoodListUrl("2", this),
                new ResponseCallback() {
                    @Override
                    public void onResult(boolean isSuccess, String response, boolean isCache) {
                        showLoading(false);
                        if (isSuccess) {
                            try {
                                Gson gson = new Gson();
                                goodList = gson.fromJson(response,
                                        VipGoodList.class);
                                // With fewer than two goods, all price strings stay empty and
                                // hasMultipleGoods stays false. The handler message below is still
                                // sent, but updatePriceText then changes nothing.
                                if (goodList != null
                                        && ListUtils.isNotEmpty(goodList.getList()) && goodList.getList().size() > 1) {
                                    // 第一个是月度会员，第二个是年度会员
                                    hasMultipleGoods = true;
                                    if (ListUtils.isNotEmpty(goodList.getList().get(0).getFunList())) {
                                        funList.clear();
                                        funList.addAll(goodList.getList().get(0).getFunList());
                                        // Preselects the first benefit of both goods, so the flag
                                        // and the title have a selected item whichever good is
                                        // shown. This runs only when the monthly good has
                                        // benefits.
                                        goodList.getList().get(0).getFunList().get(0).setSelected(true);
                                        goodList.getList().get(1).getFunList().get(0).setSelected(true);
                                    }
                                    monthPayPrice = goodList.getList().get(0)
                                            .getShowPayPrice();
                                    monthPrice = goodList.getList().get(0).getShowPrice();
                                    yearPayPrice = goodList.getList().get(1).getShowPayPrice();
                                    yearPrice = goodList.getList().get(1).getShowPrice();
                                }
                                // The UI refresh is posted to the handler so it runs on the main
                                // thread. If parsing throws, the exception is only printed and no
                                // refresh is posted.
                                handler.sendEmptyMessage(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 权益列表
     */
    private void setupPermissionList() {
        recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Each row shows the benefit name, its big icon and a flag visible only on the selected
        // benefit. An empty icon URL clears the image so a recycled row keeps no old picture.
        adapter = new BaseRecyclerAdapter<VipGoodList.Fun>(this, R.layout.item_permission_layout, funList) {
            @Override
            public void convert(CommonViewHolder holder, VipGoodList.Fun item, int position) {
                holder.setText2(R.id.tv, item.getFunName());
                if (!TextUtils.isEmpty(item.getGoodBigIcon())) {
                    ImageLoader.getInstance().displayImage(item.getGoodBigIcon(), (ImageView) holder.getView(R.id.iv));
                } else {
                    holder.setImageDrawable2(R.id.iv, null);
                }
                holder.setVisibility2(R.id.flag, item.isSelected());
                // Every bind rescans funList and shows the description of the first selected
                // benefit, so the title follows the selection after any full refresh. If nothing
                // is selected, the title keeps its previous text.
                for (VipGoodList.Fun fun : funList) {
                    if (fun.isSelected()) {
                        permissionTitle.setText(fun.getDesc());
                        break;
                    }
                }
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemClickListener<VipGoodList.Fun>() {
            private int lastPosition;

            @Override
            public void onItemClick(ViewGroup parent, View view, VipGoodList.Fun item, int position) {
                // Single selection: the clicked position becomes the only selected benefit, then a
                // full refresh redraws the flags and the title.
                for (int i = 0; i < funList.size(); i++) {
                    if (i == position) {
                        funList.get(i).setSelected(true);
                    } else {
                        funList.get(i).setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, VipGoodList.Fun item, int position) {
                // Long clicks are not consumed.
                return false;
            }
        });
    }

    /**
     * A Handler built with no looper argument binds to the thread constructing the activity, the
     * main thread, so message 0 from the network callback is handled where views may be touched.
     * It shows the monthly good as selected and redraws the benefits.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                updatePriceText(true, false);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 更新价格及选中样式
     *
     * @param monthChecked 月会员是否选中
     * @param yearChecked  年会员是否选中
     */
    private void updatePriceText(boolean monthChecked, boolean yearChecked) {
        // When the paid price equals the original price, the box shows just that price and its
        // text colour is set directly. Otherwise buildPriceSpan supplies the struck-through
        // original price and all colours through spans.
        if (hasMultipleGoods) {
            // 月会员
            if (TextUtils.equals(monthPayPrice, monthPrice)) {
                monthCheckBox.setText(monthPayPrice);
                if (monthChecked) {
                    monthCheckBox.setTextColor(Color.parseColor("#b0792b"));
                } else {
                    monthCheckBox.setTextColor(Color.parseColor("#333333"));
                }
            } else {
                monthCheckBox.setText(buildPriceSpan(monthPayPrice, monthPrice, monthChecked));
            }
            // 年会员
            if (TextUtils.equals(yearPayPrice, yearPrice)) {
                if (yearChecked) {
                    yearCheckBox.setTextColor(Color.parseColor("#b0792b"));
                } else {
                    yearCheckBox.setTextColor(Color.parseColor("#333333"));
                }
                yearCheckBox.setText(yearPayPrice);
            } else {
                yearCheckBox.setText(buildPriceSpan(yearPayPrice, yearPrice, yearChecked));
            }
        }
    }

    private void initViews() {
        backView = findViewById(R.id.back);
        avatarView = findViewById(R.id.avatar);
        nameText = findViewById(R.id.name);
        endTimeText = findViewById(R.id.end_time);
        magazineView = findViewById(R.id.magzine);
        agreementText = findViewById(R.id.login_agreement_tv);
        agreeCheckBox = findViewById(R.id.login_checkbox);
        monthCheckBox = findViewById(R.id.buy_month);
        yearCheckBox = findViewById(R.id.buy_year);
        permissionTitle = findViewById(R.id.permission_title);
        findViewById(R.id.vip_open_btn).setOnClickListener(this);
        setupCheckListeners();
        setupAgreement();
        backView.setOnClickListener(this);
        magazineView.setOnClickListener(this);
        setupPermissionList();
    }

    /**
     * Runs alongside loadGoods; its only effect is hasPurchased, read when the magazine image is
     * tapped.
     */
    private void loadPurchaseStatus() {
        PayManager.getInstance(this).requestUrl(UrlBuilder.getMagazinePurchaseHistoryUrl(), new ResponseCallback() {
            @Override
            public void onResult(boolean isSuccess, String response, boolean isCache) {
                if (isSuccess) {
                    MagazinePurchaseHistoryBean bean = new Gson().fromJson(response, MagazinePurchaseHistoryBean.class);
                    // An error or empty response leaves hasPurchased unchanged; no path here sets
                    // it back to false.
                    if (bean.error_no == 0 && ListUtils.isNotEmpty(bean.data)) {
                        hasPurchased = true;
                    }
                }
            }
        });
    }

    /**
     * Opens the privacy policy page. The empty updateDrawState skips ClickableSpan's default link
     * colour and underline, so the text keeps its existing look.
     */
    private class PrivacyLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            LinkRouter.openLink(context, UrlBuilder.getPrivacyPolicyUrl(), false, "");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }


    /**
     * 勾选用户协议和隐私政策
     */
    private class ToggleAgreementSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            // Tapping this part of the agreement text flips the checkbox, just like tapping the
            // box itself.
            agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }

    /**
     * Opens the user agreement page; drawn without link styling like the privacy span.
     */
    private class UserAgreementLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            LinkRouter.openLink(context, UrlBuilder.getUserAgreementUrl(), false, "");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }

    /**
     * Builds two lines with a blank line between: the paid price on top, the original price below,
     * struck through at 11dp. Example: "¥12" and "¥25" give "¥12\n\n¥25" of length 8. The
     * original-price spans then cover 5 to 8, and the checked paid-price colour covers 0 to 3.
     */
    private SpannableStringBuilder buildPriceSpan(String goodPayPrice, String goodPrice, boolean checked) {
        int payPriceLen = goodPayPrice.length();
        int priceLen = goodPrice.length();
        String string = goodPayPrice + "\n\n" + goodPrice;
        int len = string.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(string);
        StrikethroughSpan blueLineSpan = new StrikethroughSpan();
        builder.setSpan(blueLineSpan, len - priceLen, len,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // The true flag makes the size density-independent pixels rather than raw pixels.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(11, true);
        builder.setSpan(sizeSpan, len - priceLen, len,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Checked: both prices are gold, in two close shades. Unchecked: one grey span covers the
        // whole string.
        if (checked) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#b48038"));
            builder.setSpan(colorSpan, len - priceLen, len,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ForegroundColorSpan payColorSpan = new ForegroundColorSpan(Color.parseColor("#b0792b"));
            builder.setSpan(payColorSpan, 0, payPriceLen,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            ForegroundColorSpan foreColorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
            builder.setSpan(foreColorSpan, 0, len,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        return builder;
    }

    private void setupAgreement() {
        // The three click handlers are passed to TextSpanUtils.combineSpans, which places them in
        // the returned text.
        SpannableStringBuilder splash = TextSpanUtils.combineSpans(new UserAgreementLinkSpan(), new PrivacyLinkSpan(), new ToggleAgreementSpan());
        // Without LinkMovementMethod the ClickableSpans would receive no taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(splash);
        // A fully transparent highlight, so a tapped span shows no background flash.
        agreementText.setHighlightColor(Color.parseColor("#00ffffff"));
    }

    /**
     * 勾选月会员和年会员
     */
    private void setupCheckListeners() {
        // These are click listeners, not checked-change listeners, so the CheckBox has already
        // toggled itself when onClick runs. Forcing month on and year off makes the pair act like
        // radio buttons, and tapping the already checked box keeps it checked. Before the goods
        // load, the boxes toggle freely.
        monthCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasMultipleGoods) {
                    monthCheckBox.setChecked(true);
                    yearCheckBox.setChecked(false);
                    funList.clear();
                    // Swaps in the monthly good's benefits; the year listener mirrors this with
                    // entry 1.
                    funList.addAll(goodList.getList().get(0).getFunList());
                    adapter.notifyDataSetChanged();
                    updatePriceText(true, false);
                }
            }
        });

        yearCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasMultipleGoods) {
                    monthCheckBox.setChecked(false);
                    yearCheckBox.setChecked(true);
                    funList.clear();
                    funList.addAll(goodList.getList().get(1).getFunList());
                    adapter.notifyDataSetChanged();
                    updatePriceText(false, true);
                }
            }
        });
    }

    private void loadData() {
        loadGoods();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_cost);
        // The agreement link spans use context when opening pages.
        context = this;
        payManager = PayManager.getInstance(this);
        // initViews must run first, because both request callbacks use the adapter and views it
        // sets up.
        initViews();
        loadData();
        loadPurchaseStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so the header reflects a login or membership change made on
        // another screen. With no logged-in user, the header is left untouched.
        user = UserUtils.getLoginUser(this);
        if (user != null) {
            AvatarLoader.loadAvatar(this, user.getAvatar(), avatarView);
            nameText.setText(user.getNickName());
            // An end time of 0 is skipped, leaving the end-time text as it was.
            if (user.getEndTime() != 0L) {
                // 显示会员到期时间
                endTimeText.setText(String.format("%1$s到期", DateUtil.formatChineseDate(user.getEndTime())));
            }
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getPageName() {
        return getClass().getName();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.magzine) {
            // Depends on loadPurchaseStatus having returned; before then the buy page opens even
            // for a past buyer.
            if (hasPurchased) {
                startActivity(new Intent(this, MyMagzineActivity.class));
            } else {
                startActivity(new Intent(this, BuyMagzineActivity.class));
            }
        } else if (v.getId() == R.id.vip_open_btn) {
            // The checks run in order: agreement first, with a toast, then loaded goods, with a
            // silent return.
            if (!agreeCheckBox.isChecked()) {
                showToast("购买需要同意用户协议和隐私声明");
                return;
            }
            // 商品尚未加载成功
            if (!hasMultipleGoods) {
                return;
            }
            // Only the year box decides the good: year checked gives index 1, anything else index
            // 0. So with neither box checked, the monthly good is bought.
            int index = 0;
            if (yearCheckBox.isChecked()) {
                index = 1;
                // 开启年费会员
                ActivityHelper.logGoodEvent(this, "create", goodList.getList().get(1).getGoodId());
            } else {
                // 开启月费会员
                ActivityHelper.logGoodEvent(this, "create", goodList.getList().get(0).getGoodId());
            }
            ActivityHelper.logBuyConfirm(this);
            Intent intent = new Intent(this, VipProductPayActivity.class);
            Bundle bundle = new Bundle();
            // The whole selected good travels as a Serializable extra under "product". This screen
            // then finishes, so going back from the pay screen does not return here.
            bundle.putSerializable("product", goodList.getList().get(index));
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }

}
