/*
 * Shows a user list page for either the user passed in the intent or the logged-in user, and
 * reports to the caller whether follow state changed. onCreate reads the extras before building
 * UserListPage, since the page needs pageType and user. The back button and the back key both
 * leave through closeWithResult.
 */
package cn.com.ralrinix;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.SystemUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.widget.UserListPage;

public class RecommendUserActivity extends SlateBaseActivity implements View.OnClickListener {

	/**
	 * Read from the page_type extra, and 0 when absent because Bundle.getInt returns 0 for a
	 * missing key.
	 */
	private int pageType;
	private UserListPage recommendView;
	private UserInfo user;

	/**
	 * RESULT_OK is set only when the adapter reports a follow change and the shown user has the
	 * logged-in uid; otherwise finish runs with no result set.
	 */
	private void closeWithResult() {
		if (recommendView != null && recommendView.getAdapter().isFollowChanged()) {
			if (user != null && user.getUid().equals(UserUtils.getUid(this))) {
				setResult(RESULT_OK);
			}
		}
		this.finish();
	}

	private void initContentView() {
		// With no user the content view is never set and recommendView stays null.
		if (user == null) {
			return;
		}
		recommendView = new UserListPage(this, pageType, user);
		setContentView(recommendView.getView());
		recommendView.getBackButton().setOnClickListener(this);
	}

	private void readIntentExtras() {
		if (getIntent().getExtras() != null) {
			Bundle extras = getIntent().getExtras();
			pageType = extras.getInt("page_type");
			if (extras.getSerializable("user_key") instanceof UserInfo) {
				this.user = (UserInfo) extras.getSerializable("user_key");
			}
		}
		if (user == null) {
			user = UserUtils.getLoginUser(this);
		}
	}

	@Override
	public String getPageName() {
		return RecommendUserActivity.class.getName();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_back) {
			closeWithResult();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readIntentExtras();
		initContentView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here; repeated key events go to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			closeWithResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
	public Activity getActivity() {
		return this;
	}

}
