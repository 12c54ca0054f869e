/*
 * Hosts a SquarePage as the whole content of the activity and forwards successful activity results
 * to it.
 */
package cn.com.ralrinix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.drararel.SlateBaseActivity;
import cn.com.ralrinix.widget.SquarePage;

public class MyHomePageActivity extends SlateBaseActivity {
	private SquarePage homePageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		homePageView = new SquarePage(this);
		setContentView(homePageView.getView());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			homePageView.onActivityResult(requestCode, resultCode, data);
		}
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
	public String getPageName() {
		return MyHomePageActivity.class.getName();
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
