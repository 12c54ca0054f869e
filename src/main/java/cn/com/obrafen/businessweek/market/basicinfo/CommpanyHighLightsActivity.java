/*
 * Shows a screen holding one MarketAnalysisView for "trends" inside a LinearLayout, with a back
 * button that finishes the activity. onCreate sets the layout, builds the views, then reports the
 * opening to ActivityHelper.
 */
package cn.com.obrafen.businessweek.market.basicinfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.obrafen.BaseActivity;
import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.market.analysis.MarketAnalysisView;
import cn.com.obrafen.util.ActivityHelper;

public class CommpanyHighLightsActivity extends BaseActivity {

	private MarketAnalysisView analysisView;
	private LayoutInflater inflater;

	LinearLayout highlightList;
	private String pageTitle = "";

	ImageView backIm;

	private void initViews() {
		backIm = (ImageView) findViewById(R.id.green_back_im);
		backIm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		highlightList = (LinearLayout) findViewById(R.id.highlight_list);

		analysisView = new MarketAnalysisView(this, "trends");
		highlightList.addView(analysisView);
		// Posted to the layout's message queue, so these run after onCreate returns instead of
		// during view setup.
		highlightList.post(new Runnable() {
			@Override
			public void run() {
				analysisView.setVisibility(View.VISIBLE);
				analysisView.setSendMessage(false);
			}
		});
	}

	private void initInflater() {
		// The inflater is created only when the intent carries extras; otherwise it stays null.
		if (getIntent() != null && getIntent().getExtras() != null) {
			inflater = LayoutInflater.from(this);
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onErrorClick() {
		
	}

	@Override
	public String getPageName() {
		return "CommpanyHighLightsActivity";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initViews, because findViewById needs this layout in place.
		setContentView(R.layout.commpany_highlights_layout);
		initInflater();
		initViews();
		ActivityHelper.onHighlightsOpened(this);
	}

	@Override
	protected void onResume() {
		super.onResume();	
	}

}
