/*
 * Shows a logged-in user's virtual-coin balance and drives three dialogs from it: a charge dialog
 * listing goods to buy, a charge result dialog, and a safe-verify dialog for binding a phone and
 * setting or resetting a six-character pay password. onCreate loads the account through userApi,
 * and the loaded VirtualAccountEntry is the shared state read by both the balance label and the
 * safe dialog, which refuses to open until an error-free account has arrived. Charging goes from
 * the goods grid to VipProductPayActivity, and onResume reads the static paySuccess flag on return
 * to choose the result dialog and reload the balance. The charge and result dialogs are built once
 * and reshown, while the safe dialog is dropped after each password reply so it is rebuilt on the
 * next open.
 */
package cn.com.ralrinix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obrafen.BaseActivity;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.model.ShangchengIndex;
import cn.com.obrafen.model.VipGoodList;
import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.util.LinkRouter;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.drararel.util.LogUtils;
import cn.com.ralrinix.adapter2.BaseRecyclerAdapter;
import cn.com.ralrinix.adapter2.CommonViewHolder;
import cn.com.ralrinix.adapter2.GridSpacingDecoration;
import cn.com.ralrinix.adapter2.ItemClickListener;
import cn.com.ralrinix.request.UserApiManager;
import cn.com.ralrinix.util.Navigator;
import cn.com.ralrinix.request.ApiConfig;
import cn.com.ralrinix.util.AvatarLoader;
import cn.com.ralrinix.model.GetVerifyCodeForVirtualEntry;
import cn.com.ralrinix.model.SetPayPwEntry;
import cn.com.ralrinix.model.VirtualAccountEntry;
import cn.com.ralrinix.vip.VipProductPayActivity;
import cn.com.drararel.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Clicks from the main layout and from all three dialogs reach this one onClick, which dispatches
 * on the view id, so a new button only needs its id added there and this activity set as its
 * listener.
 */
public class MyVirtualMoneyActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout buyHistoryLayout;
    private RelativeLayout chargeHistoryLayout;
    private Button chargeButton;
    private TextView safeVerifyText;
    private TextView balanceText;
    /**
     * userApi serves the account, verify-code and pay-password requests, and shopIndexApi serves
     * the goods list; all are created in onCreate before any request is made.
     */
    private UserApiManager userApi;
    private DataRequester shopIndexApi;
    /**
     * Supplies the uid and token sent with every userApi request; onCreate finishes the activity
     * before any request when it is null.
     */
    private UserInfo userInfo;
    private Dialog safeDialog;
    private CountDownTimer codeTimer;
    /**
     * Holds the last account reply even when its error number is non-zero, so readers such as
     * showSafeDialog check that number before using the data.
     */
    private VirtualAccountEntry virtualAccount;
    private ImageView chargeStateIcon;
    private TextView chargeStateText;
    private TextView chargeDescText;
    private TextView chargeBottomPhoneText;

    /**
     * Views of the safe dialog, looked up only when showSafeDialog first builds it, so they stay
     * null until then and are looked up again after setPayPassword drops the dialog.
     */
    private TextView dialogTitle;
    private TextView zoneText;
    private EditText phoneEdit;
    private TextView verifyCodeText;
    private EditText verifyCodeEdit;
    private EditText passwordEdit;
    private ImageView passwordToggleIcon;
    private Button saveButton;
    private View baseLine;

    /**
     * Result codes that showChargeResult passes on to showChargeState to choose the icon and the
     * texts.
     */
    private final int STATE_SUCCESS = 0;
    private final int STATE_PROCESSING = 1;
    private final int STATE_FAILURE = 2;

    /**
     * Safe-dialog modes that showSafeDialog picks from the account's password flag and its stored
     * phone.
     */
    private final int MODE_BOUND = 0;
    private final int MODE_UNBOUND = 1;
    private final int MODE_RESET_PASSWORD = 2;

    /**
     * canSendCode blocks repeat code requests while the 60 s countdown runs; passwordVisible
     * records the current state of the eye toggle in the safe dialog.
     */
    private boolean canSendCode = true;
    private boolean passwordVisible = false;

    /**
     * Writes into the result dialog's views, which exist only after showChargeResult has built
     * that dialog. Only the processing state shows the bottom hotline line; the failure state
     * places the hotline inside the description instead and hides the bottom line.
     */
    private void showChargeState(int mode) {
        switch (mode) {
            case STATE_SUCCESS:
                chargeStateIcon.setImageResource(R.drawable.charge_success);
                chargeStateText.setText("充值成功");
                chargeDescText.setText("提醒:设置【安全验证】,为账户双重保护");
                chargeBottomPhoneText.setVisibility(View.INVISIBLE);
                break;
            case STATE_PROCESSING:
                chargeStateIcon.setImageResource(R.drawable.charge_ing);
                chargeStateText.setText("充值中");
                chargeDescText.setText("订单验证中，请您10分钟后查看您的账户");
                chargeBottomPhoneText.setVisibility(View.VISIBLE);
                // The hotline string is wrapped in a font tag so Html.fromHtml renders it in its
                // own colour inside the plain text.
                chargeBottomPhoneText.setText(Html.fromHtml("<font color='#4ba7ed'>" + getString(R.string.hot_line) + "</font>"));
                break;
            case STATE_FAILURE:
                chargeStateIcon.setImageResource(R.drawable.charge_failure);
                chargeStateText.setText("充值失败");
                chargeDescText.setText(Html.fromHtml("您的订单无效，请联系<font color='#4ba7ed'>" + getString(R.string.hot_line) + "</font>"));
                chargeBottomPhoneText.setVisibility(View.INVISIBLE);

                break;
        }
    }

    /**
     * The safe dialog is reused across calls, so each mode sets the title, whether the phone field
     * is editable and whether the zone label opens the picker. In the bound and reset modes a
     * stored zone such as "0086" is shown as "+86" by replacing only its first "00".
     */
    private void setSafeMode(int mode) {
        switch (mode) {
            case MODE_UNBOUND:
                dialogTitle.setText("安全验证");
                phoneEdit.setEnabled(true);
                // Setting a listener also makes the label clickable again if an earlier bound or
                // reset mode had switched clicking off.
                zoneText.setOnClickListener(this);
                break;
            case MODE_BOUND:
                dialogTitle.setText("安全验证");
                phoneEdit.setEnabled(false);
                phoneEdit.setText(virtualAccount.getData().getPhone());
                zoneText.setText(virtualAccount.getData().getPhonezone().replaceFirst("00", "+"));
                zoneText.setClickable(false);
                break;
            case MODE_RESET_PASSWORD:
                dialogTitle.setText(getResources().getString(R.string.reset_password));
                phoneEdit.setEnabled(false);
                phoneEdit.setText(virtualAccount.getData().getPhone());
                zoneText.setText(virtualAccount.getData().getPhonezone().replaceFirst("00", "+"));
                zoneText.setClickable(false);
                break;
        }
    }

    /**
     * The first call requests the goods and builds the dialog with its grid; later calls only
     * reshow it, so the goods are fetched once per activity and goodList is not filled a second
     * time.
     */
    private void showChargeDialog() {
        if (chargeDialog == null) {
            loadGoods();

            chargeDialog = new Dialog(this, R.style.ShareDialog);
            chargeDialog.show();
            chargeDialog.setCancelable(true);
            chargeDialog.setCanceledOnTouchOutside(false);
            Window window = chargeDialog.getWindow();
            // The content is set on the window after show() and the window is then stretched to
            // the full screen; the result and safe dialogs are built in the same order.
            window.setContentView(R.layout.dialog_epub_charge);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            chargeRecycler = chargeDialog.findViewById(R.id.charge_pro_rv);
            setupGoodList();
            chargeDialog.findViewById(R.id.charge_pay_btn).setOnClickListener(this);
        } else {
            chargeDialog.show();
        }
    }

    /**
     * Built on first use with cancelling turned off, so neither back nor an outside touch closes
     * it and only the close_charge button dismisses it.
     */
    private void showChargeResult(int result) {
        if (chargeResultDialog == null) {
            chargeResultDialog = new Dialog(this, R.style.ShareDialog);
            chargeResultDialog.show();
            chargeResultDialog.setCancelable(false);
            chargeResultDialog.setCanceledOnTouchOutside(false);
            Window window = chargeResultDialog.getWindow();
            window.setContentView(R.layout.dialog_epub_charge_result);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            chargeStateIcon = chargeResultDialog.findViewById(R.id.charge_state_icon_iv);
            chargeStateText = chargeResultDialog.findViewById(R.id.charge_state_result_tv);
            chargeDescText = chargeResultDialog.findViewById(R.id.charge_desc_tv);
            chargeBottomPhoneText = chargeResultDialog.findViewById(R.id.charge_bottom_phone_tv);
            chargeResultDialog.findViewById(R.id.close_charge).setOnClickListener(this);
        } else {
            chargeResultDialog.show();
        }
        // Runs after both branches so the state is applied on every call, and it must follow the
        // build branch because that branch is what looks up the views it writes to.
        showChargeState(result);
    }

    /**
     * The mode choice below reads the account's password and phone, so a missing account or one
     * with a non-zero error number stops here with a network-error toast.
     */
    private void showSafeDialog() {
        if (virtualAccount == null || (virtualAccount.getData().getError().getNo() != 0)) {
            showToast("网络错误，请重试");
            return;
        }
        if (safeDialog == null) {
            safeDialog = new Dialog(this, R.style.ShareDialog);
            safeDialog.show();
            safeDialog.setCancelable(false);
            safeDialog.setCanceledOnTouchOutside(false);
            Window window = safeDialog.getWindow();
            window.setContentView(R.layout.dialog_epub_safe);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            dialogTitle = safeDialog.findViewById(R.id.dialog_title);
            zoneText = safeDialog.findViewById(R.id.select_zone_tv);
            baseLine = safeDialog.findViewById(R.id.base_line);
            phoneEdit = safeDialog.findViewById(R.id.safe_phonenumber_et);
            verifyCodeText = safeDialog.findViewById(R.id.get_verify_code_tv);
            verifyCodeEdit = safeDialog.findViewById(R.id.verify_code_et);
            passwordEdit = safeDialog.findViewById(R.id.safe_password_et);
            passwordToggleIcon = safeDialog.findViewById(R.id.img_pass_show_iv);
            saveButton = safeDialog.findViewById(R.id.save_btn);
            safeDialog.findViewById(R.id.close_safe).setOnClickListener(this);

            verifyCodeText.setOnClickListener(this);
            passwordToggleIcon.setOnClickListener(this);
            saveButton.setOnClickListener(this);
        } else {
            safeDialog.show();
        }
        // "0" means no pay password has been set yet
        if (TextUtils.equals(virtualAccount.getData().getPassword(),
                "0")) {
            // With no password set, an empty phone gives MODE_UNBOUND, where the user types a
            // number and may pick a zone, and a stored phone gives MODE_BOUND, which locks the
            // field to it; any other password value gives MODE_RESET_PASSWORD.
            if (TextUtils.isEmpty(virtualAccount.getData().getPhone())) {
                setSafeMode(MODE_UNBOUND);
            } else {
                setSafeMode(MODE_BOUND);
            }
        } else {
            setSafeMode(MODE_RESET_PASSWORD);
        }
    }

    /**
     * Allows one request per 60 s. canSendCode goes false here; onFinish or setPayPassword sets it
     * back. The timer is created once and restarted on each send. With 42000 ms left, the label
     * reads "42s重新获取". A zone of "+86" is sent as "0086".
     */
    private void sendVerifyCode(String zone, String phone) {
        if (!canSendCode) {
            return;
        }
        canSendCode = false;
        if (codeTimer == null) {
            codeTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    verifyCodeText.setText(millisUntilFinished / 1000 + "s重新获取");
                }

                @Override
                public void onFinish() {
                    verifyCodeText.setText(R.string.get_verify_code);
                    canSendCode = true;
                }
            };
        }
        codeTimer.start();

        userApi.verifyCode(userInfo.getUid(), userInfo.getToken(),
                AppConfig.getAppId(), zone.replace("+", "00"), phone, new cn.com.obrafen.listener.DataCallback() {

                    @Override
                    public void setData(Entry entry) {
                        // A reply of any other type still gets the success toast; only a
                        // GetVerifyCodeForVirtualEntry with a non-zero error number shows its
                        // description instead.
                        if (entry instanceof GetVerifyCodeForVirtualEntry) {
                            GetVerifyCodeForVirtualEntry verifyCodeEntry = (GetVerifyCodeForVirtualEntry) entry;
                            if (verifyCodeEntry.getData().getError().getNo() != 0) {
                                showToast(verifyCodeEntry.getData().getError()
                                        .getDesc());
                                return;
                            }
                        }
                        showToast(R.string.code_register_announcation);
                    }
                });
    }

    private BaseRecyclerAdapter chargeAdapter;
    private Dialog chargeDialog;
    private Dialog chargeResultDialog;
    private RecyclerView chargeRecycler;
    /**
     * Set just before the pay screen opens and cleared in onResume, so only the first resume after
     * a pay attempt shows a result dialog.
     */
    private boolean waitingPayReturn;

    /**
     * The chosen good goes to the pay screen. The result is picked up in onResume through
     * waitingPayReturn.
     */
    private void startChargePay() {
        // An index of -1 means no good is chosen, which holds until loadGoods has received at
        // least one good.
        if (selectedGoodIndex < 0 || selectedGoodIndex > goodList.size()) {
            showToast("请选择充值商周币");
            return;
        }
        chargeDialog.dismiss();
        waitingPayReturn = true;
        Intent it = new Intent(this, VipProductPayActivity.class);
        // The good itself travels as the "product" extra, so its class has to be storable in an
        // Intent.
        it.putExtra("product", goodList.get(selectedGoodIndex));
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(it);
    }

    /**
     * Stays -1 until loadGoods selects the first good; afterwards it is the position whose
     * isSelect flag is true.
     */
    private int selectedGoodIndex = -1;
    /**
     * The adapter is built over this same list, so adding to it and calling refresh is how the
     * grid shows new goods.
     */
    private List<VipGoodList.VipGood> goodList = new ArrayList<>();

    /**
     * Ignores a null or wrongly typed reply. Otherwise the goods are appended and the first is
     * marked selected, so with three goods the first cell starts highlighted and selectedGoodIndex
     * is 0; the grid is refreshed even when no goods came back.
     */
    private void loadGoods() {
        shopIndexApi.fetchScene(MyVirtualMoneyActivity.this,
                "app1_pay_2019_android",
                new DataCallback() {
            @Override
            public void setData(Entry bean) {
                 if (bean == null) return;
                 if (!(bean instanceof ShangchengIndex.ShangchengIndexItem)) return;
                 ShangchengIndex.ShangchengIndexItem index = (ShangchengIndex.ShangchengIndexItem) bean;
                 LogUtils.log("ceshi", index.toString());
                 if (ListUtils.isNotEmpty(index.getGoods())) {
                     for (VipGoodList.VipGood good : index.getGoods()) {
                         goodList.add(good);
                     }
                     goodList.get(0).isSelect = true;
                     selectedGoodIndex = 0;
                 }
                 chargeAdapter.refresh();
            }
        });
    }

    /**
     * Only an error number of 0 updates the balance label; a failed reply is still stored in
     * virtualAccount, which makes showSafeDialog show its error toast.
     */
    private void loadAccount() {
        userApi.getVirtualAccount(userInfo.getUid(), userInfo.getToken(), AppConfig.getAppId(), new cn.com.obrafen.listener.DataCallback() {
            @Override
            public void setData(Entry entry) {
                if (entry == null) return;
                if (!(entry instanceof VirtualAccountEntry)) return;
                virtualAccount = (VirtualAccountEntry)entry;
                if (virtualAccount.getData().getError().getNo() == 0) {
                    String balance = VipProductPayActivity.formatPrice(virtualAccount.getData().getAccount().getFreetotal());
                    // Drops the fraction when it ends in "00": "12.00" becomes "12", "12.50" is
                    // kept, and "100", having no dot, comes back whole from the split.
                    if (balance.endsWith("00")) {
                        balance = balance.split("\\.")[0];
                    }
                    balanceText.setText(balance);
                    // Opening the safe dialog here rather than in onCreate waits for
                    // virtualAccount, which showSafeDialog needs; since loadAccount runs again
                    // after a successful payment, the extra can open the dialog again at that
                    // point.
                    if (getIntent().getBooleanExtra("setpaypw", false)) {
                        showSafeDialog();
                    }
                }
            }
        });
    }

    /**
     * Each cell gets two labels from the same formatted price, trimmed like the balance, the
     * second with "元" appended; the selected good gets the selected stroke drawable and price
     * colour, the rest get the other pair.
     */
    private void setupGoodList() {
        chargeRecycler.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        chargeAdapter = new BaseRecyclerAdapter<VipGoodList.VipGood>(this, R.layout.charge_rv_item_layout, goodList) {
            @Override
            public void convert(CommonViewHolder holder, VipGoodList.VipGood data, final int position) {
                String price = VipProductPayActivity.formatPrice(data.getPirce());
                if (price.endsWith("00")) {
                    price = price.split("\\.")[0];
                }
                holder.setText2(R.id.charge_virtual_price_tv, price);
                price = VipProductPayActivity.formatPrice(data.getPirce());
                if (price.endsWith("00")) {
                    price = price.split("\\.")[0];
                }
                holder.setText2(R.id.charge_rmb_price_tv, price + "元");
                holder.getItemView().setBackgroundResource(data.isSelect ? R.drawable.shape_stroke_yellow : R.drawable.shape_stroke_gray);
                holder.setTextColor2(R.id.charge_virtual_price_tv, getResources().getColor(data.isSelect ? R.color.status_yellow : R.color.user_center_head));

                // position is captured when the cell is bound, and the refresh below rebinds every
                // cell, so listeners always match the current list.
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears every other flag and sets this one, so exactly one good stays
                        // selected; tapping position 2 of three leaves only goodList.get(2)
                        // flagged and selectedGoodIndex at 2.
                        for (int i = 0; i < goodList.size(); i ++) {
                            if (i == position) {
                                goodList.get(i).isSelect = true;
                            } else {
                                goodList.get(i).isSelect = false;
                            }
                        }
                        selectedGoodIndex = position;
                        chargeAdapter.refresh();
                    }
                });
            }
        };
        // These adapter callbacks do nothing; selection is handled by the per-cell listener set in
        // convert.
        chargeAdapter.setOnItemClickListener(new ItemClickListener<VipGoodList.VipGood>() {
            @Override
            public void onItemClick(ViewGroup vg, View v,
                                    VipGoodList.VipGood data, int pos) {

            }

            @Override
            public boolean onItemLongClick(ViewGroup vg, View v,
                                           VipGoodList.VipGood data, int pos) {
                return false;
            }
        });
        // side margin that centres the three-column grid on screen
        int dialogWidth = DeviceInfo.dpToPx(this, 334.0F);
        // Half the space left beside the 334 dp grid: if that width converts to 1002 px on a 1080
        // px screen, each side margin is 39 px.
        int margin = (SlateApplication.screenWidth - dialogWidth) / 2;
        chargeRecycler.setAdapter(chargeAdapter);
        chargeRecycler.addItemDecoration(new GridSpacingDecoration(3, margin, false));
    }

    /**
     * onClick has already checked the code and the password length before this runs. Any
     * SetPayPwEntry reply, success or error, ends the dialog session: it is dismissed, the
     * countdown is cancelled and sending is allowed again; a null or differently typed reply
     * leaves the dialog open.
     */
    private void setPayPassword() {
        userApi.resetPasswordByCode(userInfo.getUid(),
                userInfo.getToken(), AppConfig.getAppId(),
                passwordEdit.getText().toString(),
                verifyCodeEdit.getText().toString(),
                new cn.com.obrafen.listener.DataCallback() {
                    @Override
                    public void setData(Entry entry) {
                        if (entry == null) return;
                        if (entry instanceof SetPayPwEntry) {
                            SetPayPwEntry setPayPwEntry = (SetPayPwEntry) entry;
                            if (setPayPwEntry.getData().getError().getNo() == 0) {
                                showToast("支付密码设置成功");
                            } else {
                                showToast(setPayPwEntry.getData().getError().getDesc());
                            }
                            if (safeDialog != null) {
                                safeDialog.dismiss();
                            }
                            if (codeTimer != null) {
                                codeTimer.cancel();
                            }
                            canSendCode = true;
                            // Dropping the reference makes the next showSafeDialog build fresh
                            // views, so the typed code and password are not kept.
                            safeDialog = null;

                        }
                    }
                });
    }

    /**
     * Only views of the main layout are bound here; dialog views are looked up when each dialog is
     * first built.
     */
    private void initViews() {
        findViewById(R.id.my_virtual_money_back).setOnClickListener(this);
        findViewById(R.id.my_virtual_money_right_iv).setOnClickListener(this);
        balanceText = (TextView) findViewById(R.id.virtual_balance_tv);
        chargeButton = (Button) findViewById(R.id.charge_btn);
        safeVerifyText = (TextView) findViewById(R.id.safe_verify_tv);
        buyHistoryLayout = (RelativeLayout) findViewById(R.id.buy_history_rl);
        chargeHistoryLayout = (RelativeLayout) findViewById(R.id.charge_history_rl);

        chargeButton.setOnClickListener(this);
        safeVerifyText.setOnClickListener(this);
        buyHistoryLayout.setOnClickListener(this);
        chargeHistoryLayout.setOnClickListener(this);
    }

    // Shows a one-time guide image over the safe-verify entry
    public void showGuideOverlay() {
        String hasOpened = UserUtils.getStringPref(this,
                "guide_epub4");
        // Any non-empty stored value means the guide was already shown once.
        if (!TextUtils.isEmpty(hasOpened))
            return;
        // The 100 ms delay lets the layout settle so getLocationOnScreen returns real positions
        // for the safe-verify text and the root.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                final RelativeLayout root = (RelativeLayout) findViewById(R.id.contentview_rl);
                final LinearLayout mask = new LinearLayout(
                        MyVirtualMoneyActivity.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                mask.setBackgroundColor(getResources().getColor(R.color.trans_bg));
                mask.setFocusable(true);
                mask.setLayoutParams(params);
                // Tapping anywhere on the mask removes it together with the guide image.
                mask.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        root.removeView(mask);
                    }
                });
                ImageView image = new ImageView(MyVirtualMoneyActivity.this);
                image.setImageResource(R.drawable.guide_epub4);
                final int width = image.getDrawable().getIntrinsicWidth();
                int[] location = new int[2];
                safeVerifyText.getLocationOnScreen(location);
                int[] rootBottom = new int[2];
                root.getLocationOnScreen(rootBottom);
                params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The image is centred by its intrinsic width and placed at the safe-verify text's
                // height relative to the root: text at screen y 900 and root at y 75 give a top
                // margin of 825.
                params.setMargins((SlateApplication.screenWidth - width) / 2, location[1]
                        - rootBottom[1], 0, 0);
                mask.addView(image, params);
                root.addView(mask);
                // The flag is written right after the mask is added, so the guide appears at most
                // once for as long as the preference is kept.
                UserUtils.saveStringPref(MyVirtualMoneyActivity.this,
                        "guide_epub4", "true");
            }
        }, 100);
    }

    @Override
    public String getPageName() {
        return MyVirtualMoneyActivity.class.getName();
    }

    // Result of the zone picker opened from the safe dialog
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode matches the one onClick uses to open SelectZoneActivity; the picker has to
        // answer with result code 22222 and the zone in the "num" extra.
        if (resultCode == 22222 && requestCode == 11111) {
            zoneText.setText(data.getStringExtra("num"));
        }
    }

    @Override
    public void onClick(View v) {
       if (v.getId() == R.id.close_safe) {
            if (safeDialog != null && safeDialog.isShowing()) {
                safeDialog.dismiss();
            }
        } else if (v.getId() == R.id.close_charge) {
            if (chargeResultDialog != null && chargeResultDialog.isShowing()) {
                chargeResultDialog.dismiss();
            }
        } else if (v.getId() == R.id.select_zone_tv) {
            startActivityForResult(new Intent(this, SelectZoneActivity.class),
                    11111);
        } else if (v.getId() == R.id. get_verify_code_tv) {
            // The phone format is checked only when the zone reads "+86"; any other zone sends the
            // number as typed.
            if (TextUtils.equals(zoneText.getText(),
                    "+86")
                    && !AvatarLoader.isPhoneNumber(this, phoneEdit.getText()
                    .toString())) {
                showToast(R.string.order_error_phone_format);
                return;
            }
            sendVerifyCode(zoneText.getText().toString(), phoneEdit.getText()
                    .toString());
        } else if (v.getId() == R.id. img_pass_show_iv) {
            // Switches the password field between hidden and plain text and swaps the icon to
            // match, then flips the flag.
            if (passwordVisible) {
                passwordEdit.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                passwordToggleIcon
                        .setImageResource(R.drawable.password_unshow);
            } else {
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                passwordToggleIcon.setImageResource(R.drawable.password_show);
            }
            passwordVisible = !passwordVisible;
        } else if (v.getId() == R.id.save_btn) {
            // Saving needs a non-empty code and a password of exactly 6 characters; only the
            // length is checked here.
            if (TextUtils.isEmpty(verifyCodeEdit.getText().toString())) {
                showToast(R.string.input_verify_code);
                return;
            }
            if (passwordEdit.getText().toString().length() != 6) {
                showToast("请输入6位数字密码");
                return;
            }
            setPayPassword();
        } else if (v.getId() == R.id.my_virtual_money_back) {
           finish();
        } else if (v.getId() == R.id.my_virtual_money_right_iv) {
            // Opens the URL from ApiConfig through LinkRouter, titled with the default web title.
            LinkRouter.openLink(this, ApiConfig.getVirtualMoneyUrl(), true, getResources().getString(R.string.default_web_title));
        } else if (v.getId() == R.id.charge_btn) {
           showChargeDialog();
        } else if (v.getId() == R.id.safe_verify_tv) {
            showSafeDialog();
        } else if (v.getId() == R.id.buy_history_rl) {
           // Both history rows open the same screen; the "mode" extra is 0 for the buy row and 1
           // for the charge row.
           Intent it = new Intent(this, BuyAndChargeHistoryActivity.class);
           it.putExtra("mode", 0);
           startActivity(it);
        } else if (v.getId() == R.id.charge_history_rl) {
           Intent it = new Intent(this, BuyAndChargeHistoryActivity.class);
           it.putExtra("mode", 1);
           startActivity(it);
        } else if (v.getId() == R.id.charge_pay_btn) {
           startChargePay();
       }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onErrorClick() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtualmoney_layout);
        userApi = UserApiManager.getInstance(this);
        shopIndexApi = DataRequester.getInstance(this);
        userInfo = UserUtils.getLoginUser(this);
        // The account belongs to a user: without one the login opens instead.
        if (userInfo == null) {
            Navigator.openLogin(this, 0);
            finish();
            return;
        }
        // initViews has to run before loadAccount, because the account reply writes into
        // balanceText.
        initViews();
        loadAccount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialog still open and stops the countdown so its ticks do not write to dialog
        // views after the activity is gone.
        if (chargeDialog != null) {
            chargeDialog.dismiss();
        }
        if (chargeResultDialog != null) {
            chargeResultDialog.dismiss();
        }
        if (safeDialog != null) {
            safeDialog.dismiss();
        }
        if (codeTimer != null) {
            codeTimer.cancel();
        }
    }

    // Back from the pay screen: show the outcome of the charge
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set only by startChargePay, so ordinary resumes skip this block.
        if (waitingPayReturn) {
            // A successful payment reloads the account so the balance shows the charge, and clears
            // the static flag so a later return is not read as another success; when the flag is
            // false, including when the user leaves the pay screen without paying, the failure
            // dialog is shown.
            if (SlateApplication.paySuccess) {
                loadAccount();
                showChargeResult(STATE_SUCCESS);
                SlateApplication.paySuccess = false;
            } else {
                showChargeResult(STATE_FAILURE);
            }
            waitingPayReturn = false;
        }
    }
}
