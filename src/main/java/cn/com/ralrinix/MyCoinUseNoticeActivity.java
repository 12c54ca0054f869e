/*
 * Shows a notice screen built entirely by CoinNoticeView, whose view becomes the activity's
 * content and whose back button closes the activity.
 */
package cn.com.ralrinix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.com.drararel.SlateBaseActivity;
import cn.com.ralrinix.widget.CoinNoticeView;

public class MyCoinUseNoticeActivity extends SlateBaseActivity {
	private CoinNoticeView noticeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
	}

	/**
	 * The back button comes from the same CoinNoticeView instance whose view is set as content, so
	 * both refer to one layout.
	 */
	private void initView() {
		noticeView = new CoinNoticeView(this);
		setContentView(noticeView.getView());
		noticeView.getBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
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
		return MyCoinUseNoticeActivity.class.getName();
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
