/*
 * Shows one membership product received as a serialized extra and starts paying for it when the
 * pay button is tapped. onCreate checks the extra and fills the name, text and price views.
 * onClick first requires a logged-in user, then starts a VipSignOrder or a VipPayPopup depending
 * on the product's issign value. Activity results go only to the last pay popup, and onDestroy
 * releases both kinds of pending order through their static release methods.
 */
package cn.com.ralrinix.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.model.VipGoodList;
import cn.com.ralrinix.R;
import cn.com.ralrinix.util.Navigator;

import java.util.Locale;

/**
 * Pay page of one membership product (extra "product", a VipGood): its name, text and price, and a
 * pay button. With "no_discount" the list price is charged instead of the pay price. Products that
 * renew themselves (issign 1) are ordered as contract orders.
 */
public class VipProductPayActivity extends SlateBaseActivity implements View.OnClickListener {
    private static final int REQUEST_LOGIN = 1;

    private VipGoodList.VipGood product;
    private VipPayPopup payPopup;

    /** Cents to yuan with two decimals, e.g. 48000 to "480.00". */
    public static String formatPrice(int cents) {
        // Integer division gives the whole yuan and the absolute remainder gives the two-digit
        // fraction, e.g. 1999 gives 19 and 99, so "19.99". Locale.US keeps the number format the
        // same whatever the device locale.
        return String.format(Locale.US, "%d.%02d", cents / 100, Math.abs(cents % 100));
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getPageName() {
        return VipProductPayActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_product_pay);
        Object extra = getIntent().getSerializableExtra("product");
        // A missing extra, or one of another type, ends the page before any listener is set, so
        // product is non-null wherever onClick uses it.
        if (!(extra instanceof VipGoodList.VipGood)) {
            finish();
            return;
        }
        product = (VipGoodList.VipGood) extra;
        boolean noDiscount = getIntent().getBooleanExtra("no_discount", false);
        ((TextView) findViewById(R.id.vip_pay_good_name)).setText(
                TextUtils.isEmpty(product.getTitle()) ? product.getGoodName() : product.getTitle());
        ((TextView) findViewById(R.id.vip_pay_good_desc)).setText(product.getDesc());
        // The flag only picks which price is shown, e.g. 48000 shows as ￥480.00; the order itself
        // carries only the good id.
        int price = noDiscount ? product.getPirce() : product.getPayPrice();
        ((TextView) findViewById(R.id.vip_pay_price)).setText("￥" + formatPrice(price));
        findViewById(R.id.vip_pay_back).setOnClickListener(this);
        findViewById(R.id.vip_pay_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vip_pay_back) {
            finish();
        } else if (v.getId() == R.id.vip_pay_btn) {
            // With no logged-in user the login screen opens with REQUEST_LOGIN and nothing is
            // ordered; nothing here resumes the order afterwards, so the user taps pay again.
            if (UserUtils.getLoginUser(this) == null) {
                Navigator.openLogin(this, REQUEST_LOGIN);
                return;
            }
            // Any issign value other than 1, 0 included, goes through the pay popup, which is kept
            // in payPopup so that activity results can reach it.
            if (product.getIssign() == 1) {
                new VipSignOrder(this, product.getGoodId()).start();
            } else {
                payPopup = new VipPayPopup(this, product.getGoodId());
                payPopup.start();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // payPopup stays null until pay is tapped on a product that does not renew itself; the
        // login result also arrives here and is passed on to the popup if one exists.
        if (payPopup != null) {
            payPopup.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both calls are static, so each drops whichever order is current for its class, including
        // one started by another instance of this page.
        VipPayPopup.release();
        VipSignOrder.release();
    }
}
