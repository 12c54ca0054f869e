/*
 * Builds a screen of past issues, grouped into one titled three-column grid per year. Tags are
 * fetched page by page through DataRequester, using the offset of the last tag received. The
 * callback refills the shared tags list and posts to the handler, which builds the year sections.
 * Pull-to-refresh resets the offset and rebuilds the screen, while load-more appends sections. The
 * constructor's first fetch leaves the refresh indicator alone.
 */
package cn.com.obrafen.businessweek.jingxuan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obrafen.views.IssueListDetailActivity;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.SpecialGridAdapter;
import cn.com.obrafen.widget.newrefresh.PullToRefreshLayout;
import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.model.TagInfoList;
import cn.com.obrafen.model.TagInfoList.TagInfo;
import cn.com.drararel.util.DateUtil;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserPrefs;
import cn.com.drararel.model.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WangqiView {

    /**
     * Holds only the latest fetched page, because each successful fetch clears the list before
     * adding to it.
     */
    private List<TagInfo> tags = new ArrayList<TagInfo>();
    /**
     * Paging cursor sent with each fetch. Empty means start from the top; after a fetch it becomes
     * the last tag's offset.
     */
    private String offset = "";
    private View rootView;
    private PullToRefreshLayout refreshLayout;
    private LinearLayout contentLayout;
    private Context context;

    public WangqiView(Context context) {
        this.context = context;
        initView();
        loadTags(false, true);
    }

    /**
     * An empty year adds nothing, so years without issues get no heading.
     */
    private void addYearSection(final List<TagInfo> t, String year) {
        if (ListUtils.isNotEmpty(t)) {
            NoScrollGridView gridView = new NoScrollGridView(context);

            SpecialGridAdapter adapter = new SpecialGridAdapter(context, t);
            gridView.setAdapter(adapter);
            gridView.setNumColumns(3);
            gridView.setBackgroundColor(context.getResources().getColor(R.color.white_bg));
            gridView.setSelector(new ColorDrawable(0));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The stored expiry is compared in seconds. A value above the current time
                    // opens the issue; otherwise a VipDialog is built instead.
                    if (UserPrefs.getWangqiExpireTime(context) > System.currentTimeMillis() / 1000) {
                        Intent intent = new Intent(context, IssueListDetailActivity.class);
                        intent.putExtra("issue_taginfo", (Serializable) t.get(position));
                        context.startActivity(intent);
                    } else {
                        new VipDialog(context);
                    }
                }
            });

            adapter.notifyDataSetChanged();
            TextView title = new TextView(context);
            title.setPadding(0, 10, 0, 10);
            title.setText("• " + year);

            title.setTextSize(16f);
            title.setTextColor(Color.BLACK);
            contentLayout.addView(title);
            contentLayout.addView(gridView);
        }
    }

    private void loadTags(final boolean loadMore, final boolean silent) {
        DataRequester.getInstance(context).fetchTagByTop(offset, new DataCallback() {

            @Override
            public void setData(Entry data) {
                if (data instanceof TagInfoList) {
                    TagInfoList tagListData = (TagInfoList) data;
                    tags.clear();
                    tags.addAll(tagListData.getList());
                    // Load-more posts message 0, which appends sections below the existing ones.
                    // The first load or a refresh posts 1, which clears the layout first.
                    if (loadMore) {
                        refreshLayout.loadMoreFinish(0);
                        handler.sendEmptyMessage(0);
                    } else {
                        // Silent loads come from the constructor, where no refresh gesture needs
                        // finishing.
                        if (!silent) {
                            refreshLayout.refreshFinish(0);
                        }
                        handler.sendEmptyMessage(1);
                    }

                    // The next request continues after this page's last tag; an empty page leaves
                    // the offset unchanged.
                    if (tags.size() > 0) {
                        offset = tags.get(tags.size() - 1).getOffset();
                        Log.e("往期偏移量", offset);
                    }
                } else if (loadMore) {
                    refreshLayout.loadMoreFinish(0);
                } else if (!silent) {
                    refreshLayout.refreshFinish(0);
                }
            }
        });
    }

    /**
     * Bound to the looper of the thread that constructs this object, so section building runs
     * there rather than inside the data callback.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // With no tags, the layout is neither cleared nor extended.
            if (!ListUtils.isNotEmpty(tags)) {
                return;
            }
            switch (msg.what) {
                case 1:
                    contentLayout.removeAllViews();
                    break;
                case 0:
                    break;

                default:
                    break;
            }

            // Walks from the current year down to 2013 inclusive and collects, for each year, the
            // tags whose issue start time formats to that year. For example, three years after
            // 2013 this makes four passes, newest first. Tags dated outside that range never
            // appear.
            String dateLine = DateUtil.formatYear(System.currentTimeMillis() / 1000);
            int year = Integer.valueOf(dateLine);
            while (year >= 2013) {
                List<TagInfo> yearTags = new ArrayList<TagInfo>();
                for (TagInfo t : tags) {
                    if (DateUtil.formatYear(t.getIssueProperty().getStartTime()).equals(String.valueOf(year))) {
                        yearTags.add(t);
                    }
                }
                addYearSection(yearTags, String.valueOf(year));
                year--;
            }
        };
    };

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_wangqi, null);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.wangqi_scroll);
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                offset = "";
                loadTags(false, false);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loadTags(true, false);
            }
        });
    }

    /**
     * Grid that reports the full height of its content, so every row shows inside the outer
     * scrolling layout.
     */
    public class NoScrollGridView extends GridView {

        public NoScrollGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public NoScrollGridView(Context context) {
            super(context);
        }

        /**
         * 设置不滚动
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            // The size is shifted right by two because a MeasureSpec keeps its mode in the top two
            // bits. AT_MOST with this size lets the grid grow as tall as its rows need.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

            super.onMeasure(widthMeasureSpec, expandSpec);

        }
    }

    /**
     * The caller must attach this root, since it is inflated without a parent.
     */
    public View getView() {
        return rootView;
    }

}
