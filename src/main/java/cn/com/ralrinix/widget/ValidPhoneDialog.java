/*
 * Shows a full-screen dialog where the user picks a zone, enters a phone number, requests an SMS
 * code and submits it for checking. A 60-second countdown, guarded by canGetCode, limits code
 * requests to one per minute. When the check succeeds, a LogoutAccountActivity host is told to log
 * the account out, and the dialog closes.
 */
package cn.com.ralrinix.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import cn.com.obrafen.listener.DataCallback;
import cn.com.ralrinix.request.UserApiManager;
import cn.com.ralrinix.util.AvatarLoader;

public class ValidPhoneDialog implements View.OnClickListener 
{

    private TextView zoneView;
    private EditText phoneInput;
    private EditText codeInput;
    private Activity activity;
    private UserApiManager userService;
    /**
     * False while the 60-second countdown runs; only the timer's onFinish sets it back to true.
     */
    private boolean canGetCode = true;
    private Dialog dialog;
    private Window window;

    private TextView getCodeButton;
    private ImageView clearImage;

    public ValidPhoneDialog(Activity context) {
        this.activity = context;
        this.userService = UserApiManager.getInstance(context);
        initView();
    }

    private void initView()
    {
        dialog = new Dialog(this.activity,R.style.CustomDialog);
        window = dialog.getWindow();
        window.setContentView(R.layout.dialog_val_phone);
        dialog.getWindow()
                .setLayout(LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT);
        phoneInput = (EditText) window.findViewById(R.id.login_phonenumber);
        codeInput = (EditText) window.findViewById(R.id.login_code);
        getCodeButton = (TextView) window.findViewById(R.id.login_verify_get);
        // phone_ok_im is the confirm control: clicking it sends the entered code for checking.
        clearImage = (ImageView) window.findViewById(R.id.phone_ok_im);
        zoneView = (TextView) window.findViewById(R.id.select_zone2);
        zoneView.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        clearImage.setOnClickListener(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * 请求验证码
     *
     * @param zone
     *            地区码
     * @param phone
     *            手机号
     */
    protected void requestVerifyCode(String zone, String phone) {
        // Clicks during the countdown are ignored and send no request.
        if (canGetCode) {
            canGetCode = false;
            // 防止重复点击获取验证码
            new CountDownTimer(60 * 1000, 1000) {
                // 用于控制一分钟之后才能再次点击获取验证码
                @Override
                public void onFinish() {
                    getCodeButton.setText(R.string.get_verify_code);
                    canGetCode = true;
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division: with 45,300 ms left the label shows 45, so the number
                    // steps down once per second.
                    getCodeButton.setText(millisUntilFinished / 1000 + "s重新获取");
                }
            }.start();

            // The plus sign becomes 00, so "+86" is sent as "0086". The countdown runs whatever
            // the reply, and only a nonzero error number is shown, as a toast.
            userService.smsLogin(zone.replace("+", "00"), phone,
                    new DataCallback() {

                        @Override
                        public void setData(Entry model) {
                            if (model instanceof ErrorInfo) {
                                ErrorInfo info = (ErrorInfo) model;
                                if (info.getNo() != 0) {
                                    Toast.makeText(activity, info.getDesc(),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
        }
    }


    /**
     * Replaces the zone text that the get-code and confirm clicks read.
     */
    public void setZone(String num)
    {
        zoneView.setText(num);
    }

    @Override
    public void onClick(View v) {
        // All three values are read once before branching, with empty strings for a missing view.
        String phone = phoneInput != null ? phoneInput.getText().toString() : "";
        String key = codeInput != null ? codeInput.getText().toString() : "";
        String zone = zoneView != null ? zoneView.getText().toString() : "";
        if (v.getId() == R.id.login_phone_clear) {
            if (phoneInput != null) {
                phoneInput.setText("");
            }
            return;
        } else if (v.getId() == R.id.login_verify_get) {
            // The phone format is checked only for the +86 zone; numbers in other zones are sent
            // unchecked.
            if (TextUtils.equals("+86", zoneView.getText())
                    && !AvatarLoader
                            .isPhoneNumber(activity, phone)) {
                Toast.makeText(activity, R.string.get_account_error,
                        Toast.LENGTH_LONG).show();
                return;
            }
            requestVerifyCode(zoneView.getText().toString(), phone);
            return;
        } else if (v.getId() == R.id.select_zone2) {
            Intent i = new Intent(activity,
                    SelectZoneActivity.class);
            // Starts zone selection for a result in the host activity; this branch has no return,
            // so the dialog is cancelled as well.
            activity.startActivityForResult(i, 11112);
        } else if (v.getId() == R.id.phone_ok_im) {
            // The dialog stays open on any failure; on number 0 it shows the reply as a toast,
            // logs the account out when the host is a LogoutAccountActivity, then closes.
            userService
                    .verifySmsCode(zone.replace("+", "00"), phone,
                            key, new DataCallback() {

                                @Override
                                public void setData(Entry model) {
                                    if (model instanceof ErrorInfo) {
                                        ErrorInfo info = (ErrorInfo) model;
                                        if (info.getNo() == 0) {
                                            Toast.makeText(activity,
                                                    info.getDesc(),
                                                    Toast.LENGTH_LONG).show();
                                            // 手机号验证成功
                                            if(activity != null && activity instanceof LogoutAccountActivity){
                                                ((LogoutAccountActivity)activity).logoutAccount();
                                            }
                                            dialog.cancel();
                                        }
                                    }
                                }
                            });
            return;
        }
        // Reached by clicks that no branch returned from.
        dialog.cancel();
    }

}
