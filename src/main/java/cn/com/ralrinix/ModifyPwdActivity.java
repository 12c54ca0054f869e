/*
 * Screen for changing the logged-in user's password, with a request to reset a forgotten one
 * through findPassword. onCreate stores the activity as context and calls setContentView(-1). The
 * overridden setContentView turns that call into loading the password layout and running
 * initViews, so context is already set when initViews asks UserApiManager for its instance.
 * Tapping sure checks that the new password is non-empty and 4 to 16 characters long.
 * modifyPassword then validates it again and calls changePassword with the stored user's uid,
 * token and user name. Callbacks hide loading and treat error number zero as success.
 */
package cn.com.ralrinix;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.listener.DataCallback;
import cn.com.ralrinix.request.UserApiManager;
import cn.com.ralrinix.util.AvatarLoader;

/**
 * 修改密码
 */
public class ModifyPwdActivity extends SlateBaseActivity implements View.OnClickListener {

	/**
	 * Shake animation passed to the non-empty check on the new password field.
	 */
	private Animation mShakeAnimation;
	/**
	 * Set to this in onCreate before the layout is loaded, and used as the Context by initViews
	 * and the callbacks.
	 */
	private Context context;
	private UserApiManager mUserApiManager;

	private EditText oldPwdEdit, newPwdEdit;

	private ImageView clearImage, forgetImage, closeImage;
	private Button sureButton;

	private void initViews() {

		mShakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

		// 获取用户登录管理实例
		mUserApiManager = UserApiManager.getInstance(context);

		// 旧密码输入框
		oldPwdEdit = (EditText) findViewById(R.id.modify_pwd_old_edit);
		// 新密码输入框
		newPwdEdit = (EditText) findViewById(R.id.modify_pwd_new_edit);
		// 清除按钮
		clearImage = (ImageView) findViewById(R.id.modify_pwd_img_clear);
		// 忘记密码图片
		forgetImage = (ImageView) findViewById(R.id.modify_pwd_img_forget);
		// 关闭
		closeImage = (ImageView) findViewById(R.id.modify_pwd_close);
		// 确定按钮
		sureButton = (Button) findViewById(R.id.modify_sure);

		clearImage.setOnClickListener(this);
		forgetImage.setOnClickListener(this);
		closeImage.setOnClickListener(this);
		sureButton.setOnClickListener(this);
	}

	@Override
	public String getPageName() {
		return ModifyPwdActivity.class.getName();
	}

	/**
	 * 清除输入框内容
	 * 
	 * @param type
	 *            :1--旧密码清除;2--新密码清除
	 */
	protected void clearInput(int type) {
		// Any type other than 1 or 2 does nothing, and the null checks cover calls made before the
		// fields are bound.
		if (type == 1) {
			if (oldPwdEdit != null)
				oldPwdEdit.setText("");
		} else if (type == 2) {
			if (newPwdEdit != null)
				newPwdEdit.setText("");
		}
	}

	protected void closeActivity() {
		this.finish();
	}

	/**
	 * 找回密码
	 * 
	 * @param account
	 */
	protected void findPassword(final String account) {
		// No request is made unless checkAccount accepts the account. The null arguments and the
		// empty string are passed to resetPassword as they stand.
		if (AvatarLoader.checkAccount(context, account)) {
			showLoading(true);
			mUserApiManager.resetPassword(account, null, null, "", new DataCallback() {
				@Override
				public void setData(final Entry entry) {
					showLoading(false);
					String errorMessage = "";
					if (entry instanceof UserInfo) {
						ErrorInfo error = ((UserInfo) entry).getError();
						// Success shows a dialog titled with the reset string rather than a toast,
						// with the account inserted into msg_find_pwd_success.
						if (error.getNo() == 0) { // success
							String message = String.format(getString(R.string.msg_find_pwd_success, account));
							AvatarLoader.showAlert(context, getString(R.string.reset_password), message);
							return;
						} else {
							errorMessage = error.getDesc();
						}
					}
					// A reply that is not a UserInfo leaves errorMessage empty, so
					// msg_find_pwd_failed is shown.
					showToast(TextUtils.isEmpty(errorMessage) ? getString(R.string.msg_find_pwd_failed) : errorMessage);
				}
			});
		}
	}

	/**
	 * 修改密码
	 */
	protected void modifyPassword(String oldPass, String newPass) {
		// The user is read before validation, but the null check runs only after validatePassword
		// accepts newPass.
		UserInfo user = UserUtils.getLoginUser(context);
		if (AvatarLoader.validatePassword(context, newPass)) {
			if (user == null) {
				return;
			}
			showLoading(true);
			String userId = user.getUid();
			String token = user.getToken();
			mUserApiManager.changePassword(userId, token, user.getUserName(), oldPass, newPass, new DataCallback() {
				@Override
				public void setData(final Entry entry) {
					showLoading(false);
					String errorMessage = "";
					if (entry instanceof UserInfo) {
						ErrorInfo error = ((UserInfo) entry).getError();
						if (error.getNo() == 0) {
							showToast(R.string.msg_modify_success);
							finish();
							return;
						}
						errorMessage = error.getDesc();
					}
					// A reply that is not a UserInfo leaves errorMessage empty, so
					// msg_modify_pwd_failed is shown.
					showToast(TextUtils.isEmpty(errorMessage) ? getString(R.string.msg_modify_pwd_failed) : errorMessage);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.modify_pwd_img_clear) {
			clearInput(1);
		} else if (v.getId() == R.id.modify_pwd_img_forget) {
			clearInput(2);
		} else if (v.getId() == R.id.modify_pwd_close) {
			closeActivity();
		} else if (v.getId() == R.id.modify_sure) {
			// Guards against a click arriving before initViews has bound the fields.
			if (oldPwdEdit == null || newPwdEdit == null)
				return;
			String oldPass = oldPwdEdit.getText().toString();
			String newPass = newPwdEdit.getText().toString();
			if (AvatarLoader.checkNotEmpty(newPass, newPwdEdit, mShakeAnimation)) {
				// Accepts lengths 4 through 16: a 3-character password fails the first test and a
				// 17-character one fails the second, and both show password_length_error. The old
				// password is passed on without a check of its own.
				if (newPass.length() > 3 && newPass.length() < 17) {
					modifyPassword(oldPass, newPass);
				} else {
					showToast(R.string.password_length_error);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// -1 is handled by the override below, which loads modify_pwd_activity and binds the
		// views.
		setContentView(-1);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Any other id goes to the base implementation unchanged, so only the -1 call runs
		// initViews.
		if (layoutResID == -1) {
			super.setContentView(R.layout.modify_pwd_activity);
			// 设置控件
			initViews();
		} else {
			super.setContentView(layoutResID);
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
