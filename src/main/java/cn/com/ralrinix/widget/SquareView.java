/*
 * Builds the same square layout as a general card timeline with no uid check. The
 * CardListController subclass reads cached cards from CardStore. It fetches pages through
 * UserApiManager.getTimelineCard and feeds each response to handleResult. Its footer hook does
 * nothing, and every activity result reloads the list from id "0".
 */
package cn.com.ralrinix.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import cn.com.obrafen.widget.CheckFooterListView;
import cn.com.drararel.model.Entry;
import cn.com.ralrinix.R;
import cn.com.ralrinix.database.CardStore;
import cn.com.ralrinix.listener.ContentView;
import cn.com.obrafen.listener.DataCallback;
import cn.com.ralrinix.model.Card;
import cn.com.ralrinix.request.UserApiManager;
import cn.com.ralrinix.util.Navigator;

public class SquareView implements OnClickListener, ContentView {

	/**
	 * Compared against in onActivityResult; no other use is shown.
	 */
	public static final int REQUEST_CODE_OTHER = 100;

	private Context context;
	private View rootView;
	private View barLayout;
	private UserApiManager dataService;
	private CardListController adapter;
	private CheckFooterListView listView;

	public SquareView(Context context) {
		this.context = context;
		initView();
	}

	private void initAdapter() {
		dataService = UserApiManager.getInstance(context);
		adapter = new CardListController(context, listView) {

			@Override
			public Card getCard(String timelineId) {
				return CardStore.getInstance(SquareView.this.context).getCard(timelineId);
			}

			@Override
			public void loadData(String timelineId, boolean isNew,
					boolean isPullToRefresh) {
				// The base class records the request before the network call, and its result
				// returns through handleResult in fetchTimeline.
				super.loadData(timelineId, isNew, isPullToRefresh);
				fetchTimeline(timelineId, isNew, isPullToRefresh);
			}

			@Override
			public void setFooterVisible(boolean isVisible) {
			}
		};
		adapter.setupForUser(false);
		adapter.loadData("0", false, false);
	}

	private void initView() {
		rootView = LayoutInflater.from(context).inflate(
				R.layout.activity_square, null);
		barLayout = rootView
				.findViewById(R.id.square_bar_layout);
		listView = (CheckFooterListView) rootView
				.findViewById(R.id.square_list_view);
		rootView.findViewById(R.id.square_write_card)
				.setOnClickListener(this);
		rootView.findViewById(R.id.square_back).setOnClickListener(this);
		initAdapter();
	}

	private void fetchTimeline(final String timelineId, final boolean isNew,
			final boolean isLoadMore) {
		dataService.getTimelineCard(timelineId, false, new DataCallback() {
			@Override
			public void setData(Entry data) {
				adapter.handleResult(data, timelineId, isNew, isLoadMore);
			}
		});
	}

	@Override
	public void setBarVisible(boolean isVisible) {
		barLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public View getView() {
		return rootView;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1001 gets through, since 1001 already differs from 111 and
		// REQUEST_CODE_OTHER. In that case the card editor opens.
		if (requestCode != 111
				&& requestCode != REQUEST_CODE_OTHER
				&& requestCode == 1001) {
			Navigator.openWriteCard(context, false);
		}
		// Runs for every request code, including 1001 after the editor is opened.
		adapter.loadData("0", false, false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.square_write_card) {
			Navigator.openWriteCard(context, false);
		} else if (v.getId() == R.id.square_back) {
			((Activity) context).finish();
		}
	}
}
