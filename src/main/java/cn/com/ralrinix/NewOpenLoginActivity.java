/*
 * A login screen that offers weixin sign-in and a close action. A weixin tap stores a static
 * LoginResultListener and sends an SDK auth request; delivering a result through that listener
 * continues the flow. A successful result is sent to the server through submitLogin. When the
 * server accepts it, the user is saved and two chains start: one downloads, re-uploads and syncs
 * the avatar, the other fetches pay data and then finishes the screen. finish reports RESULT_OK
 * only if a login user is stored, and onDestroy clears the static listener.
 */
package cn.com.ralrinix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.com.obrafen.pay.manager.PayManager;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.listener.DataCallback;
import cn.com.ralrinix.request.UserApiManager;
import cn.com.ralrinix.model.UploadAvatarResult;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class NewOpenLoginActivity extends SlateBaseActivity implements
		View.OnClickListener {

	/**
	 * success carries the third-party user info that is passed to submitLogin.
	 */
	public static interface LoginResultListener {
		void onLoginResult(boolean success, UserInfo info);
	}

	public static Class<NewOpenLoginActivity> getActivityClass() {
		return NewOpenLoginActivity.class;
	}

	private Context context;
	private ImageView weixinLoginView;
	private ImageView loginCloseView;

	private UserApiManager userManager;

	/**
	 * Static, so it outlives this instance; loginWeixin sets it to 3.
	 */
	public static int loginSource = 0;

	/**
	 * Replaced on each weixin attempt and cleared in onDestroy. An anonymous listener holds a
	 * reference to this activity.
	 */
	public static LoginResultListener loginResultListener;

	/**
	 * Created lazily on the first weixin attempt and reused after that.
	 */
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		userManager = UserApiManager.getInstance(this);
		setContentView(R.layout.activity_new_open_login);
		initViews();
	}

	private void initViews() {
		weixinLoginView = (ImageView) findViewById(R.id.weixin_login);

		loginCloseView = (ImageView) findViewById(R.id.login_open_close);
		loginCloseView.setOnClickListener(this);

		weixinLoginView.setOnClickListener(this);

	}

	@Override
	public String getPageName() {
		return NewOpenLoginActivity.class.getName();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onClick(View v) {

		// Closing and the back key both save the current millis under "login_page_show_time"
		// before finishing.
		if (v.getId() == R.id.login_open_close) {
			// 记录开屏页显示时间
			UserUtils.saveStringPref(context, "login_page_show_time", String.valueOf(System.currentTimeMillis()));
			finish();
		}
		// 微信登录
		else if (v.getId() == R.id.weixin_login) {
			loginWeixin();
		}

	}

	/**
	 * 微信第三方登录
	 */
	private void loginWeixin() {
		loginSource = 3;
		// The listener is set before the request is sent. On failure it shows a toast and hides
		// the loading indicator; on success it marks weixin login in prefs and submits with login
		// type 3.
		NewOpenLoginActivity.loginResultListener = new LoginResultListener() {

			@Override
			public void onLoginResult(boolean success, UserInfo info) {
				if (success) {
					UserUtils.saveStringPref(context, "weixin_login", "true");
					submitLogin(info, 3);
				} else {
					showToast(R.string.msg_login_fail);
					showLoading(false);
				}
			}
		};

		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(context, SlateApplication.settings.getWeixinAppId(), true);
		}
		// 将应用的appId注册到微信
		System.out.print(SlateApplication.settings.getWeixinAppId());
		// If the app is not installed, only a toast is shown; the listener stays set.
		if (!wxApi.isWXAppInstalled()) {
			showToast(R.string.no_weixin);
		} else {
			// The app id is registered before sendReq, and the request asks for snsapi_userinfo
			// with state "weixin_login".
			wxApi.registerApp(SlateApplication.settings.getWeixinAppId());
			// 发起请求
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "weixin_login";
			System.out.print("***********" + req.toString());
			wxApi.sendReq(req);
		}
	}

	/**
	 * 登录成功
	 */
	protected void onLoginSuccess(final UserInfo info) {
		// handlePayLogin runs last, and it is what closes the screen once its request returns.
		UserUtils.saveLoginUser(this, info);
		SlateApplication.loginStatusChanged = true;
		showToast(R.string.msg_login_success);
		handlePayLogin(info);
	}

	/**
	 * 提交登录
	 */
	public void submitLogin(final UserInfo info, int loginType) {
		// The call sends the third-party info with empty strings and null in the other arguments.
		// A UserInfo reply whose error number is 0 means success. Any other reply shows the
		// server's desc, or the default failure text when that is empty or the entry is not a
		// UserInfo.
		userManager.uploadAvatar("", info, "", null, loginType,
				new DataCallback() {
					@Override
					public void setData(Entry entry) {
						String tip = "";
						if (entry instanceof UserInfo) {
							UserInfo result = (UserInfo) entry;
							ErrorInfo loginResult = result.getError();
							if (loginResult.getNo() == 0) {
								// 登录成功
								downloadAvatar(info);
								onLoginSuccess(result);
								return;
							} else {
								tip = loginResult.getDesc();
							}
						}
						showToast(TextUtils.isEmpty(tip) ? getString(R.string.msg_login_fail)
								: tip);
					}
				});

	}

	/**
	 * 后续处理点睛之笔的登录
	 */
	private void handlePayLogin(final UserInfo result) {
		final PayManager payLogic = PayManager.getInstance(this);
		// finish runs whatever the state is; the message is saved only when state is true.
		payLogic.requestData(new ResponseCallback() {
			@Override
			public void onResult(boolean state, String message, boolean forChange) {
				if (state) {
					PayManager.saveData(message);
				}
				finish();
			}
		});
	}

	/**
	 * 下载头像
	 */
	private void downloadAvatar(final UserInfo info) {
		// Only the completion path continues; failure and cancellation do nothing. A null cache
		// file becomes a null path, which uploadAvatar ignores.
		ImageLoader.getInstance().loadImage(info.getAvatar(),
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
						File cached = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
						uploadAvatar(info, cached == null ? null : cached.getAbsolutePath());
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

	}

	/**
	 * 上传头像
	 */
	protected void uploadAvatar(final UserInfo info, final String avatarPath) {
		// Returns without any message when info is null or the path is empty; shows a toast when
		// the file does not exist.
		if (info != null && !TextUtils.isEmpty(avatarPath)) {
			File file = new File(avatarPath);
			if (file.exists()) {
				userManager.uploadImage(avatarPath,
						new DataCallback() {
							@Override
							public void setData(Entry entry) {
								String tip = "";
								if (entry instanceof UploadAvatarResult) {
									UploadAvatarResult result = (UploadAvatarResult) entry;
									// Success also needs a non-empty avatar URL. A "success" reply
									// with an empty URL leaves tip empty and shows the generic
									// upload-failed toast.
									if (result.getStatus().equals("success")) {
										if (!TextUtils.isEmpty(result.getAvatarUrl())) {
											syncUserInfo(info, result.getAvatarUrl());
											return;
										}
									} else {
										tip = result.getMessage();
									}
								}
								showToast(TextUtils.isEmpty(tip) ? getString(R.string.msg_avatar_upload_failed)
										: tip);
							}
						});
			} else {
				showToast(R.string.msg_avatar_get_failed);
			}
		}
	}

	/**
	 * 同步用户信息
	 * 
	 * @param exitInfo
	 * @param image
	 */
	public void syncUserInfo(final UserInfo exitInfo, String image) {
		// Sends the existing profile fields with image as the new avatar, null and false in the
		// other slots. Name and avatar are saved locally only when the reply's error number is 0;
		// a failure shows nothing.
		if (exitInfo != null) {

			userManager.updateUser(
					exitInfo.getUid(),
					exitInfo.getToken(),
					exitInfo.getUserName(),
					exitInfo.getNickName(),
					image,
					null,
					exitInfo.getDesc(),
					false,

					new DataCallback() {
						@Override
						public void setData(Entry entry) {
							if (entry instanceof UserInfo) {
								UserInfo result = (UserInfo) entry;
								if (result.getError().getNo() == 0) {
									// 修改昵称等信息成功,再提交更新本地数据
									UserUtils.saveNameAndAvatar(context, result.getUserName(), result.getAvatar());
								}
							}

						}
					});
		}
	}

	@Override
	public void finish() {
		// When no login user is stored, the result code is left as it was.
		if (UserUtils.getLoginUser(this) != null) {
			setResult(RESULT_OK);
		}
		super.finish();
		overridePendingTransition(R.anim.activity_close_enter,
				R.anim.activity_close_exit);
	}

	@Override
	protected void onDestroy() {
		// Clearing the static reference stops it from holding this destroyed activity.
		NewOpenLoginActivity.loginResultListener = null;
		super.onDestroy();
	}

	// 在登录界面点击退出键退出应用
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means a held back key only acts on its first press.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			// 记录开屏页显示时间
			UserUtils.saveStringPref(context, "login_page_show_time", String.valueOf(System.currentTimeMillis()));
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
