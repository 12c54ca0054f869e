/*
 * Shows a full-screen dialog for editing the logged-in user's nickname (type 1) or signature (type
 * 2), filled in from UserUtils.getLoginUser. The constructor builds and shows the dialog at once.
 * A confirm with non-empty text writes the value into a fresh UserInfo and passes it to
 * UserInfoActivity.updateUserInfo. Every handled click closes the dialog, whether or not anything
 * was saved.
 */
package cn.com.ralrinix.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.R;
import cn.com.ralrinix.UserInfoActivity;

public class EditProfileDialog implements OnClickListener {
	private Dialog dialog;
	private Window window;
	private Context context;
	private EditText editText;
	private TextView titleView;
	private int type;

	public EditProfileDialog(Context context, int type) {
		this.context = context;
		this.type = type;
		initDialog();
	}

	private void initDialog() {
		dialog = new Dialog(context, R.style.CustomDialog);
		dialog.show();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);// 设定除该theme的dialog外触碰失效
		window = dialog.getWindow();
		window.setContentView(R.layout.dialog_motify_sign);
		// -1 is MATCH_PARENT, so the dialog window fills the screen in both directions.
		dialog.getWindow().setLayout(-1, -1);// 设定屏幕值
		editText = (EditText) window
				.findViewById(R.id.motify_sign_edit);
		titleView = (TextView) window
				.findViewById(R.id.motify_sign_title);
		// Tapping the background goes through onClick, whose id is not the confirm id, so it only
		// closes the dialog without saving.
		window.findViewById(R.id.sign_bg).setOnClickListener(this);
		// Any type other than 1 or 2 leaves the title and the text field as the layout defines
		// them.
		switch (type) {
		case 1:// 修改昵称
			titleView.setText(R.string.motify_nickname);
			editText.setHint(R.string.userinfo_nickname);
			editText.setText(UserUtils.getLoginUser(context).getNickName());
			break;
		case 2:// 修改个性签名
			titleView.setText(R.string.motify_sign);
			editText.setHint(R.string.user_sign);
			editText.setText(UserUtils.getLoginUser(context).getDesc());
			break;
		}
		window.findViewById(R.id.motify_sign_sure).setOnClickListener(this);
		window.findViewById(R.id.motify_sign_cancle).setOnClickListener(this);
	}

	/**
	 * 将修改的结果返回到userInfo页面
	 */
	private void returnToUserInfo(UserInfo userInfo) {
		((UserInfoActivity) context).updateUserInfo(userInfo, "", "", false);
	}

	private void focusInput() {
		if (editText != null) {
			// Focus is enabled and requested before showSoftInput, because the keyboard attaches
			// only to a focused view.
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
			InputMethodManager imm = (InputMethodManager) editText.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editText, 0);
		}
	}

	@Override
	public void onClick(View v) {
		String content = editText.getEditableText().toString();
		int id = v.getId();
		// An empty field on confirm saves nothing and falls through to the cancel below.
		if (id == R.id.motify_sign_sure && !TextUtils.isEmpty(content)) {
			// This check also guards the cast in returnToUserInfo; any other context saves
			// nothing.
			if (context instanceof UserInfoActivity) {
				UserInfo userInfo = UserUtils.getLoginUser(context);
				if (type == 1) {
					// The limit counts bytes in the platform default charset, not characters:
					// under UTF-8, 8 CJK characters (24 bytes) pass and 9 (27 bytes) are rejected.
					// Duration 0 is Toast.LENGTH_SHORT.
					if (content.getBytes().length > 24) {
						Toast.makeText(context,
								R.string.nick_name_length_error,
								0).show();
					} else {
						userInfo.setNickName(content);
						returnToUserInfo(userInfo);
					}
				} else if (type == 2) {
					userInfo.setDesc(content);
					returnToUserInfo(userInfo);
				}
			}
		}
		// Runs after every handled click, including a rejected nickname, so the typed text is
		// dropped then too.
		dialog.cancel();
	}
}
