/*
 * Builds the square layout and drives a CardListController that pages cards from the logged-in
 * user's timeline. The controller's loadData hook returns early unless the uid is present and not
 * "0". Otherwise it lets the base class update its state, then fetchTimeline asks
 * UserApiManager.loadCard and hands the response back to handleResult. Cached cards come from
 * TimelineDatabase, and the footer hook toggles the "no card" tip. The host must supply the view
 * through getView and forward onActivityResult so the list reloads after editing.
 */
package cn.com.ralrinix.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.com.obrafen.widget.CheckFooterListView;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.R;
import cn.com.ralrinix.database.TimelineDatabase;
import cn.com.ralrinix.listener.ContentView;
import cn.com.obrafen.listener.DataCallback;
import cn.com.ralrinix.model.Card;
import cn.com.ralrinix.request.UserApiManager;
import cn.com.ralrinix.util.Navigator;

public class SquarePage implements OnClickListener, ContentView {

	private Context context;
	private View rootView;
	private View barLayout;
	private TextView noTipView;
	private CheckFooterListView listView;
	private UserApiManager dataService;
	private CardListController timelineHelper;

	public SquarePage(Context context) {
		this.context = context;
		initView();
	}

	private void initTimeline() {
		dataService = UserApiManager.getInstance(context);
		// The anonymous subclass reads listView and noTipView, so initView assigns them before it
		// calls initTimeline.
		timelineHelper = new CardListController(context, listView) {

			@Override
			public void handleResult(Entry data, String timelineId,
					boolean isNew, boolean isPullToRefresh) {
				// Delegates to the base class; the override itself adds nothing.
				super.handleResult(data, timelineId, isNew, isPullToRefresh);
			}

			@Override
			public Card getCard(String timelineId) {
				return TimelineDatabase.getInstance(SquarePage.this.context)
						.loadCards(timelineId);
			}

			@Override
			public void loadData(String timelineId, boolean isNew,
					boolean isPullToRefresh) {
				String deviceId = UserUtils.getUid(SquarePage.this.context);
				// A missing uid or "0" skips both super.loadData and the request, so the
				// controller's state is left as it was.
				if (TextUtils.isEmpty(deviceId) || deviceId.equals("0")) {
					return;
				}
				super.loadData(timelineId, isNew, isPullToRefresh);
				// The fourth argument is passed as isPullToRefresh, arrives in fetchTimeline as
				// isLoadMore, and returns to handleResult in the same position.
				fetchTimeline(deviceId, timelineId, isNew, isPullToRefresh);
			}

			@Override
			public void setFooterVisible(boolean isVisible) {
				noTipView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			}
		};
		// setupForUser(false) runs before the first load, which starts the timeline from id "0"
		// with both flags false.
		timelineHelper.setupForUser(false);
		timelineHelper.loadData("0", false, false);
	}

	private void initView() {
		rootView = LayoutInflater.from(context).inflate(
				R.layout.activity_square, null);
		barLayout = rootView
				.findViewById(R.id.square_bar_layout);
		noTipView = (TextView) rootView
				.findViewById(R.id.square_no_tip);
		listView = (CheckFooterListView) rootView
				.findViewById(R.id.square_list_view);
		rootView.findViewById(R.id.square_write_card)
				.setOnClickListener(this);
		rootView.findViewById(R.id.square_back).setOnClickListener(this);
		noTipView.setText(R.string.user_no_card);
		TextView barTitle = (TextView) rootView
				.findViewById(R.id.square_bar_title);
		// The shared square layout is titled as the home page here.
		barTitle.setText(R.string.my_homepage);
		initTimeline();
	}

	private void fetchTimeline(String deviceId, final String timelineId,
			final boolean isNew, final boolean isLoadMore) {
		dataService.loadCard(deviceId, timelineId, false,
				new DataCallback() {
					@Override
					public void setData(Entry data) {
						// The callback captures the request's timeline id and flags, so each
						// response is matched to the call that made it.
						timelineHelper.handleResult(data, timelineId, isNew,
								isLoadMore);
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
		// Only request codes 1002 and 111 reload from the start. resultCode and data are ignored.
		if (requestCode == 1002 || requestCode == 111) {
			timelineHelper.loadData("0", false, false);
		}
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
