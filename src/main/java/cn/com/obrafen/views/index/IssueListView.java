/*
 * Wraps a ListView of issue tags with a tap-to-retry footer and fetches its data through
 * DataRequester. loadData sets the loading state and requests tag data; its callback hands the
 * result to handleResult. On a first load, handleResult replaces the list and adapter. On a paged
 * load it appends, and on failure it switches to the retry state. The footer's click listener
 * reads that shared state and asks for another page only while retrying, and calling setData on
 * this object starts a fresh first load.
 */
package cn.com.obrafen.views.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.obrafen.CommonMainActivity;
import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.model.TagInfoList;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.adapter.IssueAdapter;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.model.Entry;

public class IssueListView implements DataCallback {
	private LayoutInflater inflater;
	private View rootView;
	private ListView listView;
	/**
	 * Holds every page received since the last first load; the adapter is given only each new page
	 * through addData.
	 */
	private TagInfoList items = new TagInfoList();
	private IssueAdapter adapter;
	private Context context;
	private DataRequester dataManager;
	private View footerView;
	private ProgressBar footerProgress;
	private TextView footerText;
	/**
	 * Written by loadData and handleResult and read by the footer click handler; while it is
	 * STATE_LOADING a footer tap does nothing.
	 */
	private int state;
	// 正在加载
	private static final int STATE_LOADING = 1;
	// 单击重新加载
	private static final int STATE_RETRY = 2;
	// 加载成功
	private static final int STATE_IDLE = 3;

	public IssueListView(Context context) {
		state = STATE_IDLE;
		this.context = context;
		initListView();
	}

	public View getRootView() {
		return rootView;
	}

	public void loadData(final boolean isGetMore, String top) {
		state = STATE_LOADING;
		// Only a first load shows the activity's loading overlay; paged loads rely on the footer
		// instead.
		if (!isGetMore && context instanceof CommonMainActivity) {
			((CommonMainActivity) this.context).showLoadingOverlay();
		}
		dataManager.fetchTagByTop("", new DataCallback() {

			@Override
			public void setData(Entry e) {
				// isGetMore is final so this anonymous callback can capture it and pass it
				// through.
				handleResult(e, isGetMore);
			}
		});
	}

	private void handleResult(Entry e, boolean isGetMore) {
		// Any entry that is not a TagInfoList, null included, is handled as a failed load.
		if (e instanceof TagInfoList) {
			TagInfoList item = (TagInfoList) e;
			// Paged results are appended, while a first load replaces the earlier results.
			if (!isGetMore) {
				items.getList().clear();
				adapter = new IssueAdapter(context);
				listView.setAdapter(adapter);
				((CommonMainActivity) this.context).hideProcessOverlay();
			}
			items.getList().addAll(item.getList());
			state = STATE_IDLE;
			if (ListUtils.isNotEmpty(item.getList()) && adapter != null) {
				adapter.addData(item);
			}
		} else {
			// A failed page load keeps the rows already shown and turns the footer into a retry
			// control; a failed first load shows the activity's error overlay instead.
			if (isGetMore) {
				state = STATE_RETRY;
				footerProgress.setVisibility(View.GONE);
				footerText.setText(R.string.click_to_load);
				footerView.setVisibility(View.VISIBLE);
			} else {
				state = STATE_RETRY;
				((CommonMainActivity) this.context).showErrorOverlay();
			}
		}
	}

	private void initListView() {
		dataManager = DataRequester.getInstance(context);
		inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.index_issue_list_view, null);
		listView = (ListView) rootView.findViewById(R.id.issue_list);
		initFooter();
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		listView.addFooterView(footerView);

		adapter = new IssueAdapter(context);
		listView.setAdapter(adapter);
	}

	private void initFooter() {
		footerView = inflater.inflate(R.layout.pull_to_load_footer, null);
		footerText = (TextView) footerView.findViewById(R.id.footer_text);
		footerText.setText(R.string.pull_to_loading);
		footerView.findViewById(R.id.footer_arrowImageView)
				.setVisibility(View.GONE);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.footer_progressBar);
		footerProgress.setVisibility(View.VISIBLE);
		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (state == STATE_RETRY) {
					loadData(true, "0");
					footerProgress.setVisibility(View.VISIBLE);
					footerText.setText(R.string.pull_to_loading);
				}
			}
		});
		// Starts hidden; handleResult makes it visible after a failed paged load.
		footerView.setVisibility(View.GONE);
	}

	@Override
	public void setData(Entry e) {
		// The pushed entry is ignored; any call here restarts loading as a first load, clearing
		// the list once the result arrives.
		loadData(false, "0");
	}
}
