/*
 * Shows a magazine subscription purchase page. It fetches one good from the server, lays out its
 * prices with text spans, and sends the user to payment with either the print good or its first
 * sub-item, the digital edition. onCreate binds the views and starts loadUserInfo, which calls
 * loadGoodInfo. That callback fills selectedGood and posts message 0 to messageHandler, which then
 * writes every price view. The digital checkbox switches the buy button's price between the two
 * goods. The buy click checks the agreement checkbox, then passes the chosen good to
 * VipProductPayActivity as the Serializable extra "product".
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.model.VipGoodList;
import cn.com.obrafen.pay.manager.PayManager;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.obrafen.util.TextSpanUtils;
import cn.com.obrafen.util.LinkRouter;
import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.R;
import cn.com.ralrinix.util.AvatarLoader;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [购买][杂志]的详情页面
 */
public class BuyMagzineActivity extends SlateBaseActivity implements View.OnClickListener {

    private TextView agreementView;

    private TextView nameView;

    private ImageView backView;

    private ImageView avatarView;

    private Button buyButton;

    private TextView digitalPriceView;

    private TextView magazinePriceView;

    private TextView discountView;

    private CheckBox agreeCheckBox;

    private CheckBox digitalCheckBox;

    private Context context;

    private UserInfo user;

    private PayManager payManager;

    /**
     * Stays null until the loadGoodInfo callback parses the server reply. messageHandler, the
     * digital checkbox listener and the buy click all read it or its first sub-item.
     */
    private VipGoodList.VipGood selectedGood;

    private void initViews() {
        agreementView = (TextView) findViewById(R.id.login_agreement_tv);
        digitalPriceView = (TextView) findViewById(R.id.digital_price);
        magazinePriceView = (TextView) findViewById(R.id.magzine_price);
        discountView = (TextView) findViewById(R.id.dicount);
        digitalCheckBox = (CheckBox) findViewById(R.id.digital_checkbox);
        agreeCheckBox = (CheckBox) findViewById(R.id.login_checkbox);
        buyButton = (Button) findViewById(R.id.buy_magzine);
        backView = (ImageView) findViewById(R.id.back);
        avatarView = (ImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.name);

        setupAgreementText();

        backView.setOnClickListener(this);
        digitalPriceView.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        // When checked, the button shows the first sub-item's pay and list price. When unchecked,
        // it shows the magazine good's own prices. Clicking digitalPriceView also lands here,
        // because onClick toggles this checkbox.
        digitalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buyButton.setText(buildPriceText(selectedGood.sublist.get(0).getShowPayPrice(),
                            selectedGood.sublist.get(0).getShowPrice()));
                } else {
                    buyButton.setText(buildPriceText(selectedGood.getShowPayPrice(), selectedGood.getShowPrice
                            ()));
                }
            }
        });
    }

    /**
     * Builds the digital option's label as the name, a blank line, then the price. The name is set
     * at 12dip and the price at 20dip. For a 3-char name and a 4-char price, the text is 9 chars
     * long: the name spans 0–3 and the price spans 5–9.
     */
    private SpannableStringBuilder buildDigitalText() {
        String name = selectedGood.sublist.get(0).digitGoodName;
        int length1 = name.length();

        String price = selectedGood.sublist.get(0).digitShowPrice;
        int length2 = price.length();

        String text = name + "\n\n" + price;
        int length = text.length();

        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(text);

        AbsoluteSizeSpan sizeSpan1 = new AbsoluteSizeSpan(12, true);   //第二个参数true表示单位是dip
        spanBuilder.setSpan(sizeSpan1, 0, length1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(20, true);
        // The price is the tail of the text, so its start is the total length minus the price
        // length.
        spanBuilder.setSpan(sizeSpan2, length - length2, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        return spanBuilder;
    }

    /**
     * Colours the current price. When it differs from the original price, two spaces and the
     * original are appended, struck through, set at 10dip and greyed. For "¥98" and "¥128", the
     * text is "¥98  ¥128" (9 chars): the colour covers 0–3 and the three original-price spans
     * cover 5–9.
     */
    private SpannableStringBuilder buildPriceText(String curPrice, String originPrice) {
        int length1 = curPrice.length();

        String show;
        if (TextUtils.equals(curPrice, originPrice)) {
            show = curPrice;
        } else {
            show = curPrice + "  " + originPrice;
        }
        int length = show.length();

        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(show);

        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#e5be87"));
        spanBuilder.setSpan(colorSpan1, 0, length1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        if (!TextUtils.equals(curPrice, originPrice)) {
            int length2 = originPrice.length();

            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
            spanBuilder.setSpan(strikethroughSpan, length - length2, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            AbsoluteSizeSpan sizeSpan1 = new AbsoluteSizeSpan(10, true);
            spanBuilder.setSpan(sizeSpan1, length - length2, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#cccccc"));
            spanBuilder.setSpan(colorSpan2, length - length2, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        return spanBuilder;
    }

    /**
     * Returns null when no good has loaded yet. Otherwise it shows a fixed struck-through yearly
     * list price above the good's current pay price.
     */
    private SpannableStringBuilder buildMagazineText() {
        if (selectedGood == null) {
            return null;
        }

        String availablePrice = selectedGood.getShowPayPrice();
        String nowPrice = "杂志订阅\uffe5480.00/年\n\n" + availablePrice;
        int length = availablePrice.length();
        int length1 = nowPrice.length();
        // Worked through the literal: "杂志订阅" takes indices 0–3 and "￥480.00/年" takes indices 4–12.
        // That makes r2 = 13, so the strikethrough and the 12dip size cover exactly those 9 chars,
        // while the 16dip size covers "杂志订阅".
        int r1 = 4;    //￥的位置
        int r2 = r1 + 9;
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(nowPrice);
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        spanBuilder.setSpan(strikethroughSpan, r1, r2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(16, true);   //第二个参数true表示单位是dip
        spanBuilder.setSpan(sizeSpan, 0, r1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        sizeSpan = new AbsoluteSizeSpan(12, true);
        spanBuilder.setSpan(sizeSpan, r1, r2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(24, true);
        // The pay price comes after the "\n\n" at indices 13–14, so it starts at length1 - length
        // (15) and runs to the end at 24dip.
        spanBuilder.setSpan(sizeSpan2, length1 - length, length1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spanBuilder;
    }

    /**
     * Created during activity construction, so it runs on the main thread's looper. The network
     * callback posts message 0 here so that all view updates happen on that thread.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                buyButton.setText(buildPriceText(selectedGood.getShowPayPrice(), selectedGood.getShowPrice()));
                digitalPriceView.setText(buildDigitalText());
                magazinePriceView.setText(buildMagazineText());
                // The discount text comes from the first sub-item. An empty or null value hides
                // the discount view instead of showing blank text.
                String discount = selectedGood.sublist.get(0).showDiscountsPrice;
                if (!TextUtils.isEmpty(discount)) {
                    discountView.setText(discount);
                } else {
                    discountView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Opens the user agreement page. The empty updateDrawState replaces ClickableSpan's default,
     * which would apply the link colour and underline, so the span keeps the surrounding text
     * style.
     */
    private class UserAgreementSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            LinkRouter.openLink(context, UrlBuilder.getUserAgreementUrl(), false, "");
        }

        @Override
        public void updateDrawState(TextPaint ds) {

        }
    }

    /**
     * Opens the privacy policy page, with the same unstyled drawing as the agreement span.
     */
    private class PrivacyPolicySpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            LinkRouter.openLink(context, UrlBuilder.getPrivacyPolicyUrl(), false, "");
        }

        @Override
        public void updateDrawState(TextPaint ds) {

        }
    }

    /**
     * Lets a tap on the non-link part of the agreement text toggle the agreement checkbox.
     */
    private class CheckToggleSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
        }

        @Override
        public void updateDrawState(TextPaint ds) {

        }
    }

    private void setupAgreementText() {
        SpannableStringBuilder builder = TextSpanUtils.combineSpans(new UserAgreementSpan(),
                new PrivacyPolicySpan(), new CheckToggleSpan());
        // ClickableSpans only receive taps when LinkMovementMethod is set. The fully transparent
        // highlight colour hides the press highlight on the spans.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementView.setText(builder);
        agreementView.setHighlightColor(Color.parseColor("#00ffffff"));
    }

    /**
     * loadGoodInfo runs before the null check, so the goods load even when nobody is logged in.
     * Only the avatar and nickname depend on the user.
     */
    private void loadUserInfo() {
        user = UserUtils.getLoginUser(this);
        loadGoodInfo();
        if (user != null) {
            AvatarLoader.loadAvatar(this, user.getAvatar(), avatarView);
            nameView.setText(user.getNickName());
        }
    }

    @Override
    public String getPageName() {
        return this.getClass().getName();
    }

    /**
     * Back finishes the page. Buy validates and launches payment. Tapping the digital price
     * toggles the digital checkbox, which fires its change listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.buy_magzine) {
            // Purchase is refused with a toast until the agreement checkbox is ticked.
            if (!agreeCheckBox.isChecked()) {
                showToast("购买需要同意用户协议和隐私声明");
                return;
            }
            Intent intent = new Intent(BuyMagzineActivity.this, VipProductPayActivity.class);
            Bundle bundle = new Bundle();

            // The checked digital box sends the first sub-item; otherwise the magazine good itself
            // is sent. Both are stored under the key "product".
            if (digitalCheckBox.isChecked()) {
                bundle.putSerializable("product", selectedGood.sublist.get(0));
            } else {
                bundle.putSerializable("product", selectedGood);
            }
            intent.putExtras(bundle);
            startActivity(intent);
            // This page finishes once payment starts, so Back from the payment page skips it.
            finish();
        } else if (v.getId() == R.id.digital_price) {
            digitalCheckBox.setChecked(!digitalCheckBox.isChecked());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_magzine);
        context = this;
        // The order matters here. payManager must be set before loadUserInfo triggers
        // loadGoodInfo, and initViews must bind the views before anything writes to them.
        payManager = PayManager.getInstance(this);
        initViews();
        loadUserInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Requests the magazine good. On success it takes the "good" object from the JSON, maps it
     * with Gson into selectedGood, and copies the pay types onto the first sub-item. A failed
     * request or a JSONException leaves the page unchanged.
     */
    private void loadGoodInfo() {
        payManager.requestUrl(UrlBuilder.getMagazineGoodUrl(), new ResponseCallback() {
            @Override
            public void onResult(boolean success, String obj, boolean fromHttp) {
                if (success) {
                    try {
                        JSONObject object = new JSONObject(obj);
                        selectedGood = new Gson().fromJson(object.optJSONObject("good").toString(),
                                VipGoodList.VipGood.class);
                        // 电子版商品沿用杂志商品的支付方式
                        if (ListUtils.isNotEmpty(selectedGood.sublist)) {
                            selectedGood.sublist.get(0).setPayTypeLists(selectedGood.getPayTypeLists());
                        }
                        // Hands the UI refresh to messageHandler rather than touching views inside
                        // the callback.
                        messageHandler.sendEmptyMessage(0);
                    } catch (JSONException e) {
                    }
                }
            }
        });
    }
}
