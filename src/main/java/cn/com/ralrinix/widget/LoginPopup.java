/*
 * Opens a login-choice popup anchored to the bottom of a LoginActivity as soon as it is
 * constructed. While it is shown, the activity window is dimmed to alpha 0.4, and the dismiss
 * listener restores alpha 1. The Weibo, WeChat and QQ buttons call the matching LoginActivity
 * methods. Every handled click, including cancel, then dismisses the popup, which triggers the
 * restore. The context must be a LoginActivity, or the casts fail.
 */
package cn.com.ralrinix.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import cn.com.ralrinix.LoginActivity;
import cn.com.ralrinix.R;

public class LoginPopup implements OnClickListener {
	private PopupWindow popupWindow;

	private Context context;

	public LoginPopup(Context context) {
		this.context = context;
		showPopup();
	}


	public void showPopup() {

		View view = LayoutInflater.from(context).inflate(
				R.layout.view_openlogin_pop, null);

		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		LayoutParams attributes = ((LoginActivity) context).getWindow()
				.getAttributes();
		// The dim applies to the activity's own window, not the popup. FLAG_DIM_BEHIND is added
		// and setAttributes is called so the new alpha takes effect.
		attributes.alpha = 0.4f;
		((LoginActivity) context)
				.getWindow()
				.addFlags(
						android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		((LoginActivity) context).getWindow().setAttributes(attributes);
		// The popup takes focus so the back key reaches it and can dismiss it.
		popupWindow.setFocusable(true);

		// 设置点击弹窗之外的地方关闭弹窗
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 显示位置
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		view.findViewById(R.id.open_login_weibo).setOnClickListener(this);
		view.findViewById(R.id.open_login_weixin).setOnClickListener(this);
		view.findViewById(R.id.open_login_qq).setOnClickListener(this);
		view.findViewById(R.id.open_login_cancel).setOnClickListener(this);
		// The listener runs on every dismissal: a button click, a tap outside or back. Each of
		// these undoes the dimming.
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				LayoutParams attributes = ((LoginActivity) context)
						.getWindow().getAttributes();
				attributes.alpha = 1f;
				((LoginActivity) context)
						.getWindow()
						.clearFlags(
								android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				((LoginActivity) context).getWindow().setAttributes(attributes);
			}
		});
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if(id == R.id.open_login_weibo){

			((LoginActivity) context).loginWeibo();
		}else if(id == R.id.open_login_weixin){
			((LoginActivity) context).loginWeixin();
		}
		else if(id == R.id.open_login_qq){
			((LoginActivity) context).loginQq();
		}
		// Dismissing here fires the OnDismissListener above, which restores the activity window.
		popupWindow.dismiss();
		
	}
}
