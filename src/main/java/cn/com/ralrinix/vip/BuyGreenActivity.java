/*
 * Runs the yearly subscription purchase screen. onCreate wires the views and then requests the
 * "app1_green" scene; its callback keeps the first good and posts message 0, and the handler then
 * writes the price onto the buy button. Buying needs the agreement checkbox ticked. A logged-out
 * user is sent to LoginActivity with request code 12345, and a RESULT_OK for that code resumes the
 * purchase. The purchase opens VipProductPayActivity with the good and a no-discount flag, then
 * closes this screen.
 */
package cn.com.ralrinix.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.model.ShangchengIndex;
import cn.com.obrafen.model.VipGoodList;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.obrafen.util.TextSpanUtils;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.util.SpannableHelper;
import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.LoginActivity;
import cn.com.ralrinix.R;

import java.text.DecimalFormat;

public class BuyGreenActivity extends SlateBaseActivity implements
		View.OnClickListener {
	private View buyButton;
	private TextView agreementText, priceText;
	/**
	 * Stays null until the scene callback finds at least one good; the handler draws a price only
	 * once it is set.
	 */
	private VipGoodList.VipGood vipGood;
	private Context context;
	private DataRequester dataManager;
	private ShangchengIndex.ShangchengIndexItem indexItem;
	private CheckBox agreeCheckBox;
	private ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_green);
		context = this;
		dataManager = DataRequester.getInstance(this);
		// Views are bound before data loads because the handler writes into priceText.
		initViews();
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 12345 is the request code onClick passes when it sends a logged-out user to log in.
		if (requestCode == 12345) {
			if (resultCode == RESULT_OK) {
				startPayActivity();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.green_back_im) {
			finish();
		} else if (v.getId() == R.id.buy_magzine) {
			// Returns early with a toast, so neither login nor payment starts while the checkbox
			// is unticked.
			if (!agreeCheckBox.isChecked()) {
				showToast("购买需要同意用户协议和隐私声明");
				return;
			}
			if (UserUtils.getLoginUser(this) == null) {
				startActivityForResult(new Intent(this, LoginActivity.class),
						12345);
			} else {
				startPayActivity();
			}
		}
	}

	private void startPayActivity() {
		Intent intent = new Intent(this, VipProductPayActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("product",
				vipGood);
		// The pay screen receives the good under "product" and no_discount set to true.
		bundle.putBoolean("no_discount", true);
		intent.putExtras(bundle);
		startActivity(intent);
		// Finishing here means going back from the pay screen skips this page.
		finish();
	}

	private void loadGreenData() {
		dataManager.fetchScene(this, "app1_green",
				new DataCallback() {
					@Override
					public void setData(Entry entry) {
						// Any other entry type, or an empty goods list, leaves vipGood unchanged;
						// the message below is sent anyway, and the handler then does nothing.
						if (entry != null
								&& entry instanceof ShangchengIndex.ShangchengIndexItem) {
							ShangchengIndex.ShangchengIndexItem item = (ShangchengIndex.ShangchengIndexItem) entry;
							if (ListUtils.isNotEmpty(item.getGoods())) {
								vipGood = item.getGoods().get(0);
								if (ListUtils.isNotEmpty(vipGood.sublist)) {
									// Copies the good's pay-type list onto its first sub-item, so
									// that sub-item carries the same payment options as its
									// parent.
									vipGood.sublist.get(0).setPayTypeLists(
											vipGood.getPayTypeLists());
								}
							}
						}
						// Going through the handler lets the label change happen on the thread
						// that built the activity, the main looper.
						handler.sendEmptyMessage(0);
					}
				});
	}

	/**
	 * Built through the no-argument Handler constructor when the activity is instantiated, so it
	 * handles messages on the main thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (vipGood != null) {
					SpannableStringBuilder ssb = new SpannableStringBuilder();
					Spannable span1 = SpannableHelper.createSpannable("立即订阅", 16,
							"#ffffff", false);
					// A price of 12800 formats as "128.00", so the three spans read "立即订阅 ￥
					// 128.00/年".
					Spannable span2 = SpannableHelper.createSpannable(" ￥ "
							+ formatPrice(vipGood.getPirce()), 16, "#ffffff", true);
					Spannable span3 = SpannableHelper.createSpannable("/年", 12, "#ffffff", false);
					ssb.append(span1).append(span2).append(span3);
					priceText.setText(ssb);
				}
			}
		}
	};

	private void initViews() {
		agreementText = (TextView) findViewById(R.id.login_agreement_tv);
		agreeCheckBox = (CheckBox) findViewById(R.id.login_checkbox);
		buyButton = findViewById(R.id.buy_magzine);
		priceText = (TextView) findViewById(R.id.buy_magzine_tv);
		backButton = (ImageView) findViewById(R.id.green_back_im);
		initAgreementText();
		backButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);
	}

	private void initAgreementText() {
		SpannableStringBuilder span = TextSpanUtils.combineSpans( new UserAgreementSpan(),
				new PrivacySpan(), new CheckToggleSpan());
		// LinkMovementMethod is what passes taps to the ClickableSpans; without it the agreement
		// links would not respond.
		agreementText.setMovementMethod(LinkMovementMethod.getInstance());
		agreementText.setText(span);
		// An alpha of 00 makes the tap highlight fully transparent, so tapping a link shows no
		// coloured box.
		agreementText.setHighlightColor(Color.parseColor("#00ffffff"));
	}

	private void initData() {
		loadGreenData();
	}

	/**
	 * Opens the user agreement. The empty updateDrawState skips ClickableSpan's default link
	 * colour and underline, leaving the styling set when the spans were combined.
	 */
	private class UserAgreementSpan extends ClickableSpan {

		@Override
		public void onClick(View widget) {
			LinkRouter.openLink(context,
					UrlBuilder.getUserAgreementUrl(), false, "");
		}

		@Override
		public void updateDrawState(TextPaint ds) {

		}
	}

	private class PrivacySpan extends ClickableSpan {

		@Override
		public void onClick(View widget) {
			LinkRouter.openLink(context,
					UrlBuilder.getPrivacyPolicyUrl(), false, "");
		}

		@Override
		public void updateDrawState(TextPaint ds) {

		}
	}

	/**
	 * Lets a tap on this part of the agreement text toggle the checkbox, just like tapping the box
	 * itself.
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

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public String getPageName() {
		// Reports the fully qualified class name as this page's name.
		return this.getClass().getName();
	}

	/**
	 * Turns a price in hundredths into a two-decimal string: 9900 gives "99.00" and 5 gives
	 * "0.05".
	 */
	public String formatPrice(int price) {
		DecimalFormat format = new DecimalFormat("0.00");
		return format.format(Double.valueOf(price) / 100);
	}
}
