/*
 * Shows a full-screen cancelable dialog where the user enters a phone number, picks a dialing
 * zone, requests an SMS code and submits it. Building the object builds and shows the dialog, and
 * each registered view sends its clicks to onClick, which branches on the view id. Requesting a
 * code starts a 60-second cooldown held in canGetVerify. A successful check asks a
 * LogoutAccountActivity host to log out and closes the dialog, while picking a zone opens
 * SelectZoneActivity for a result and cancels this dialog.
 */
package cn.com.ralrinix.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.drararel.model.Entry;
import cn.com.drararel.model.ErrorInfo;
import cn.com.ralrinix.LogoutAccountActivity;
import cn.com.ralrinix.R;
import cn.com.ralrinix.SelectZoneActivity;
import cn.com.ralrinix.request.UserApiManager;
import cn.com.obrafen.listener.DataCallback;
import cn.com.ralrinix.util.AvatarLoader;

/**
 * 验证手机号对话框.
 */
public class ValPhoneDialog implements View.OnClickListener {

    private EditText mPhoneEdit;
    private EditText mCodeEdit;
    private TextView getVerify;
    private ImageView phoneOk;

    private Dialog mDialog;
    private Activity mContext;
    private Window window;
    private TextView selectZone2;

    private UserApiManager mController;

    /**
     * The context must be an Activity because zone selection calls startActivityForResult on it.
     * init() already shows the dialog, so no separate show call is needed.
     */
    public ValPhoneDialog(Activity context) {
        mContext = context;
        mController = UserApiManager.getInstance(context);

        init();
    }

    private void init() {
        mDialog = new Dialog(mContext, R.style.CustomDialog);
        window = mDialog.getWindow();
        // The layout must be set on the window before the findViewById lookups below, or they find
        // nothing.
        window.setContentView(R.layout.dialog_val_phone);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Only the zone label, the get-code text and the confirm image get this class as click
        // listener.
        mPhoneEdit = (EditText)window.findViewById(R.id.login_phonenumber);
        mCodeEdit = (EditText)window.findViewById(R.id.login_code);
        getVerify = (TextView)window.findViewById(R.id.login_verify_get);
        phoneOk = (ImageView)window.findViewById(R.id.phone_ok_im);
        selectZone2 = (TextView)window.findViewById(R.id.select_zone2);
        selectZone2.setOnClickListener(this);
        getVerify.setOnClickListener(this);
        phoneOk.setOnClickListener(this);

        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        // All three inputs are read on every click before branching, and a missing view gives an
        // empty string.
        String mobilePhone = mPhoneEdit != null ? mPhoneEdit.getText().toString() : "";
        String verificationCode = mCodeEdit != null ? mCodeEdit.getText().toString() : "";
        String zoneNum = selectZone2 != null ? selectZone2.getText().toString() : "";

        if (v.getId() == R.id.login_phone_clear) {
            if (mPhoneEdit != null) {
                mPhoneEdit.setText("");
            }
        } else if (v.getId() == R.id.login_verify_get) {
            // 判断手机号格式
            if (TextUtils.equals("+86", selectZone2.getText()) && !AvatarLoader.isPhoneNumber(mContext, mobilePhone)) {
                // Reached only when the zone label is exactly "+86" and AvatarLoader.isPhoneNumber
                // rejects the number. Other zones skip the local check.
                Toast.makeText(mContext, R.string.get_account_error, Toast.LENGTH_LONG).show();
            } else {
                // get verify code
                doGetVerifyCode(selectZone2.getText().toString(), mobilePhone);
            }
        } else if (v.getId() == R.id.select_zone2) {
            Intent intent = new Intent(mContext, SelectZoneActivity.class);
            // The result goes to the activity's onActivityResult, not to this dialog. ZoneAdapter
            // answers with result code 22222 and the zone in extra "num".
            mContext.startActivityForResult(intent,11112);
            mDialog.cancel();
        } else if (v.getId() == R.id.phone_ok_im) {
            // Every "+" in the zone becomes "00", so "+86" is sent as "0086". Only ErrorInfo
            // entries are acted on, and other entries are ignored.
            mController.verifySmsCode(zoneNum.replace("+", "00"), mobilePhone, verificationCode, new DataCallback() {

                @Override
                public void setData(Entry mEntry) {
                    if (mEntry instanceof ErrorInfo) {
                        ErrorInfo mError = (ErrorInfo)mEntry;
                        // Only error number 0 counts as success. On any other number the error is
                        // shown and the dialog stays open.
                        if (mError.getNo() == 0) {
                            // 验证成功
                            Toast.makeText(mContext, mError.getDesc(), Toast.LENGTH_LONG).show();
                            // Logout runs only when the host is a LogoutAccountActivity; in any
                            // other host a success just shows the message and closes the dialog.
                            if (mContext != null && mContext instanceof LogoutAccountActivity) {
                                ((LogoutAccountActivity)mContext).logoutAccount();
                            }
                            mDialog.cancel();
                        } else {
                            Toast.makeText(mContext, mError.getDesc(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } else {
            // Any other view id routed here closes the dialog.
            mDialog.cancel();
        }

    }

    /**
     * The label set here is both the zone tested against "+86" and the prefix sent with the code
     * requests.
     */
    public void setSelectZone(String num) {
        selectZone2.setText(num);
    }

    /**
     * False from a code request until the 60-second timer finishes, so repeated taps in that span
     * do nothing.
     */
    private boolean canGetVerify = true;

    protected void doGetVerifyCode(String zoneCode, String mobilePhone) {
        if (canGetVerify) {
            canGetVerify = false;
            // The timer runs for 60000 ms and ticks every 1000 ms. Integer division shows whole
            // seconds left, so 59999 ms gives "59s重新获取".
            new CountDownTimer(60000, 1000) {
                public void onTick(long millisUntilFinished) {
                    getVerify.setText((millisUntilFinished / 1000) + "s重新获取");
                }

                public void onFinish() {
                    getVerify.setText(R.string.get_verify_code);
                    // Only the timer finishing reopens requests, and a failed request does not end
                    // the cooldown sooner.
                    canGetVerify = true;
                }
            }.start();
            mController.smsLogin(zoneCode.replace("+", "00"), mobilePhone, new DataCallback() {

                @Override
                public void setData(Entry mEntry) {
                    if (mEntry instanceof ErrorInfo) {
                        ErrorInfo mError = (ErrorInfo)mEntry;
                        // A success stays silent and only a nonzero error number shows its
                        // description.
                        if (mError.getNo() != 0) {
                            Toast.makeText(mContext, mError.getDesc(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
    }
}
