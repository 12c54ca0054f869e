/*
 * Shows a full-screen dialog as soon as it is constructed, offering to resend a verification mail
 * to the given address or to change the email. Both actions run on the host, and only when it is a
 * UserInfoActivity. Every click the dialog listens to, the background included, ends by cancelling
 * it.
 */
package cn.com.ralrinix.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import cn.com.ralrinix.R;
import cn.com.ralrinix.UserInfoActivity;
import cn.com.ralrinix.request.AccountType;

/**
 * 验证邮箱对话框
 */
public class ValidEmailDialog implements View.OnClickListener {
    private Dialog dialog;
    private Window window;
    private String email;
    private Context context;

    public ValidEmailDialog(Context context2, String addr) {
        this.context = context2;
        this.email = addr;
        showDialog();
    }

    private void showDialog()
    {
        // The content view and full-screen layout are set on the window before show.
        dialog = new Dialog(this.context,R.style.CustomDialog);
        window = dialog.getWindow();
        window.setContentView(R.layout.dialog_val_email);
        dialog.getWindow()
                .setLayout(LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT);
        window.findViewById(R.id.send_email_again).setOnClickListener(this);
        window.findViewById(R.id.change_email).setOnClickListener(this);
        window.findViewById(R.id.val_bg).setOnClickListener(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_email_again) {
            // With any other context this button just closes the dialog.
            if (context instanceof UserInfoActivity) {
                ((UserInfoActivity)context).sendVerifyEmail(email,
                        AccountType.EMAIL,
                        null);
            }
        } else if (v.getId() == R.id.change_email) {
            if (context instanceof UserInfoActivity) {
                ((UserInfoActivity)context).changeEmail(AccountType.EMAIL);
            }
        }
        // Reached for all three listened views, so tapping the background also closes the dialog.
        dialog.cancel();
    }

}
