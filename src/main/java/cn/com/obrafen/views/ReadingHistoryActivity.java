/*
 * Shows a paged reading history list fetched through PayManager, twenty entries per page, with
 * pull-to-refresh and load-more. onCreate builds the views and loads the first page. A refresh
 * resets currentPage to firstPage and replaces historyList, while load-more increments currentPage
 * and appends. Each response callback edits historyList, then sends a what code to handler, which
 * hides the loading overlay, notifies the adapter and stops the matching spinner. Tapping an item
 * routes by its style to a video, an article or a hint dialog, and a separate entry point asks for
 * overlay permission before starting FloatingService.
 */
package cn.com.obrafen.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.com.obrafen.BaseActivity;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.pay.manager.PayManager;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.obrafen.widget.newrefresh.PullToRefreshLayout;
import cn.com.obrafen.widget.newrefresh.PullableRecyclerview;
import cn.com.ralrinix.request.ApiConfig;
import cn.com.ralrinix.adapter2.BaseRecyclerAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;
import cn.com.ralrinix.adapter2.ItemClickListener;
import cn.com.ralrinix.adapter2.CommonViewHolder;
import cn.com.ralrinix.model.UserReadHistroyBean;

import cn.com.drararel.util.DeviceInfo;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ReadingHistoryActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private PullToRefreshLayout refreshLayout;
    private PullableRecyclerview recyclerView;
    private TextView noDataTv;
    private BaseRecyclerAdapter<UserReadHistroyBean.DataBean> historyAdapter;
    /**
     * Page a refresh resets to; a failed load-more never rolls currentPage back below it.
     */
    private int firstPage = 1;
    /**
     * Page most recently requested: it is bumped before a load-more request and rolled back by one
     * when that page fails or returns a non-zero code.
     */
    private int currentPage = 1;
    /**
     * Backing list shared with historyAdapter, so edits here appear once notifyDataSetChanged
     * runs.
     */
    private List<UserReadHistroyBean.DataBean> historyList = new ArrayList<>();
    /**
     * Created on the first hint and then reused; only its text changes per call.
     */
    private Dialog noticeDialog;

    /**
     * Built while the activity is constructed, so it uses that thread's looper; loadHistory's
     * callback posts here instead of touching views itself. what 0 ends a refresh and 1 ends a
     * load-more.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, including unknown what codes, undoing the overlay shown by
            // loadHistory.
            hideProcessOverlay();
            switch (msg.what) {
                case 0:
                    historyAdapter.notifyDataSetChanged();
                    finishRefresh();

                    break;
                case 1:
                    historyAdapter.notifyDataSetChanged();
                    finishLoadMore();
                    break;
                case 2:
                    // A failed request also closes the refresh and load-more spinners.
                    refreshLayout.refreshFinish(1);
                    refreshLayout.loadMoreFinish(1);
                    break;
            }
        }
    };

    private void finishRefresh() {
        refreshLayout.refreshFinish(0);
    }

    private void showGoToColumnHint(String style) {
        if (noticeDialog == null) {
            noticeDialog = new Dialog(context, R.style.ShareDialog);
            noticeDialog.setContentView(R.layout.dialog_notice);
            // Fixed 200 by 100 dp window, centred, with a light 0.1 dim behind it.
            noticeDialog.getWindow().setLayout(DeviceInfo.dpToPx(context, 200), DeviceInfo.dpToPx(context, 100));
            noticeDialog.getWindow().setDimAmount(0.1f);
            noticeDialog.getWindow().setGravity(Gravity.CENTER);
        }
        ((TextView) noticeDialog.findViewById(R.id.tag)).setText("请前往" + style + "栏目查看");
        noticeDialog.show();
    }

    private void initViews() {
        initProcessViews();
        this.refreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh_layout);
        this.recyclerView = (PullableRecyclerview) findViewById(R.id.bookstore_rv);
        findViewById(R.id.back_iv).setOnClickListener(this);
        this.noDataTv = (TextView) findViewById(R.id.no_data_tv);

        // Enables both pull-down refresh and pull-up load-more on the list.
        this.recyclerView.setCanRefreshLoad(true, true);
        this.refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Restarting at firstPage lets the reply replace historyList rather than append to
                // it.
                currentPage = firstPage;
                loadHistory(false);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The page advances before the request; loadHistory rolls it back if that page
                // yields nothing.
                currentPage++;
                loadHistory(true);
            }
        });
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // context must already be set here, as onCreate does before calling initViews; each row
        // shows only title and catname.
        historyAdapter = new BaseRecyclerAdapter<UserReadHistroyBean.DataBean>(context,
                R.layout.item_read_history, historyList) {
            @Override
            public void convert(CommonViewHolder holder, UserReadHistroyBean.DataBean model, int position) {
                holder.setText2(R.id.article_title_tv, model.title);
                holder.setText2(R.id.article_tag_tv, model.catname);

            }
        };
        this.recyclerView.setAdapter(historyAdapter);
        historyAdapter.setOnItemClickListener(new ItemClickListener<UserReadHistroyBean.DataBean>() {

            @Override
            public void onItemClick(ViewGroup parent, View view, UserReadHistroyBean.DataBean o, int position) {
                // Style 3 opens a video only when a video URL is present, otherwise the tap does
                // nothing; 11 and 12 show a hint naming a column; any other value opens the item
                // as an article by its id.
                switch (o.style) {
                    case 3:
                        if (!TextUtils.isEmpty(o.video)) {
                            LinkRouter.openVideo(context, o.articleid, o.title, o.video, o.catname);
                        }
                        break;
                    case 11:
                        showGoToColumnHint("专刊");
                        break;
                    case 12:
                        showGoToColumnHint("FM");
                        break;
                    default:
                        LinkRouter.openArticle(context, o.articleid + "", false, "", "", null);
                        break;
                }

            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, UserReadHistroyBean.DataBean o, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
        // Orientation 1 is DividerItemDecoration.VERTICAL, drawing a line between rows.
        this.recyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
    }

    private void loadHistory(final boolean isLoadMore) {
        // Hidden again by handler whatever the outcome.
        showLoadingOverlay(false);
        // Asks for page currentPage with a page size of 20; isLoadMore, captured by the callback,
        // decides append versus replace.
        PayManager.getInstance(context).getReadHistory(ApiConfig.getReadHistoryUrl(), currentPage, 20, new ResponseCallback() {

            @Override
            public void onResult(boolean isSuccess, String data, boolean fromHttp) {
                if (isSuccess && !TextUtils.isEmpty(data)) {
                    UserReadHistroyBean userReadHistroyBean = new Gson().fromJson(data, UserReadHistroyBean.class);
                    // Code 0 means the data is usable: a load-more from page 1 to 2 that succeeds
                    // appends up to 20 entries and sends message 1.
                    if (userReadHistroyBean.code == 0) {
                        if (isLoadMore) {
                            historyList.addAll(userReadHistroyBean.data);
                            handler.sendEmptyMessage(1);
                        } else {
                            historyList.clear();
                            historyList.addAll(userReadHistroyBean.data);
                            handler.sendEmptyMessage(0);
                        }
                    } else {
                        // Non-zero code on load-more: for example currentPage 2 drops back to 1, a
                        // toast reports no more and message 1 stops the load spinner; on a
                        // refresh, or on page 1, the list is left as it was and message 0 stops
                        // the refresh spinner.
                        if (isLoadMore && currentPage != firstPage) {
                            currentPage--;
                            showToast("没有更多");
                            handler.sendEmptyMessage(1);
                        } else
                            handler.sendEmptyMessage(0);
                    }
                } else {
                    // Request failure or empty body: the advanced page is undone so the next
                    // load-more asks for it again.
                    if (isLoadMore && currentPage != firstPage) {
                        currentPage--;

                    }
                    handler.sendEmptyMessage(2);
                }
            }
        });

    }


    private void finishLoadMore() {
        refreshLayout.loadMoreFinish(0);

    }

    @Override
    public void onErrorClick() {

    }

    @Override
    public Activity getActivity() {
        // The activity serves as its own Activity for BaseActivity.
        return this;
    }

    @Override
    public String getPageName() {
        // The fully qualified class name identifies this page.
        return ReadingHistoryActivity.class.getName();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 悬浮窗权限申请返回
        if (requestCode == 0) {
            // The permission is checked directly; resultCode is not consulted.
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
                /*启动FloatingService*/
                Intent intent = new Intent(this, FloatingService.class);
                startService(intent);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back icon is registered with this listener, so a tap on it closes the page.
        if (view.getId() == R.id.back_iv) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_view);
        // Set before initViews, which hands context to the adapter, dialog and divider.
        this.context = this;
        initViews();
        // The first load runs as a refresh with currentPage at firstPage.
        loadHistory(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void startFloatingService(View view) {
        // 检查是否已经授予 SYSTEM_ALERT_WINDOW 权限
        if (!Settings.canDrawOverlays(this)) {
            // 如果未获得权限，请求权限
            Toast.makeText(this,
                    "当前无权限，请授权", Toast.LENGTH_SHORT).show();

            // Request code 0 is the one onActivityResult checks to report the outcome and start
            // the service.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())),
                    0);
        } else {
            // 如果已获得权限，启动悬浮窗服务
            startService(new Intent(this, FloatingService.class));
        }
    }

}
