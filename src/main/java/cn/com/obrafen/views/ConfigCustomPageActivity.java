/*
 * Shows a three-column grid of topics that the logged-in user can follow or unfollow, with a
 * header line giving the number followed. onCreate builds the grid and then requests the topic
 * list. The list reply fills the shared listBeans and followCount, then posts message 0 so the
 * handler refreshes the adapter and the header. Tapping a cell sends a follow or unfollow request;
 * on success that reply changes the same listBeans entry and followCount, restyles the visible
 * cell and redraws the header. Both requests read userInfo, which loadFollowList sets.
 */
package cn.com.obrafen.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obrafen.BaseActivity;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.model.FollowEntry;
import cn.com.obrafen.model.FollowListEntry;
import cn.com.obrafen.listener.DataCallback;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.UserInfo;
import cn.com.ralrinix.adapter2.BaseRecyclerAdapter;
import cn.com.ralrinix.adapter2.CommonViewHolder;
import cn.com.ralrinix.adapter2.GridSpacingDecoration;
import cn.com.ralrinix.adapter2.ItemClickListener;
import cn.com.drararel.util.DeviceInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ConfigCustomPageActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private Context context;
    private TextView configNumText;
    private BaseRecyclerAdapter<FollowListEntry.FollowListEntryReal.Column> adapter;
    /**
     * Passed to the adapter and changed in place by both reply callbacks: entries are added on
     * load and their followed flag is flipped on follow or unfollow.
     */
    private List<FollowListEntry.FollowListEntryReal.Column> listBeans = new ArrayList<>();
    private UserInfo userInfo;
    /**
     * Follow total shown in the header; set from the server's count on load, then moved by one on
     * each successful follow or unfollow.
     */
    private int followCount;
    /**
     * Created with the activity on the main thread, so handleMessage runs there; the list reply
     * posts message 0 here instead of touching the adapter or text view itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    updateFollowText(followCount);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_custompage);
        context = this;
        initViews();
        loadFollowList();
    }

    /**
     * Builds "现在您已关注N个主题" and colours the number orange. The prefix is six characters, so the
     * digits start at index 6 (start - 1), and end - 1 is 7 for one digit or 8 when num > 9. For
     * num = 12 the span covers indexes 6 to 7, that is "12".
     */
    private void updateFollowText(int num) {
        SpannableStringBuilder builder = new SpannableStringBuilder("现在您已关注");
        builder.append(num + "个主题");
        // highlight the count digits that follow the six-character prefix
        int start = 7;
        int end = 8;
        if (num > 9) {
            end += 1;
        }
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#feb334")), start - 1, end - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        configNumText.setText(builder);
    }

    private void initViews() {
        configNumText = findViewById(R.id.now_config_num_tv);
        findViewById(R.id.back).setOnClickListener(this);
        recyclerView = findViewById(R.id.rv);
        // Three columns; the spacing decoration below reads the same span count from this manager.
        final GridLayoutManager manager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        adapter = new BaseRecyclerAdapter<FollowListEntry.FollowListEntryReal.Column>(this
                , R.layout.item_config_layout, listBeans) {
            @Override
            public void convert(CommonViewHolder holder, FollowListEntry.FollowListEntryReal.Column item, int position) {
                ImageLoader.getInstance().displayImage(item.getCatimg(), (ImageView) holder.getView(R.id.book_image));
                holder.setText2(R.id.title_tv, item.getCatname());
                // followed == 0 means not followed: the cell offers "关注" with white text on
                // yellow. Any other value shows "已关注" with gray text on gray.
                holder.setText2(R.id.follow_tv, item.getFollowed() == 0 ? "关注" : "已关注");
                holder.setTextColor2(R.id.follow_tv, item.getFollowed() == 0 ? Color.parseColor("#ffffff") : Color.parseColor("#aaaaaa"));
                holder.setBackgroundResource2(R.id.follow_tv, item.getFollowed() == 0 ? R.drawable.shape_yellow_big : R.drawable.shape_gray_big);
            }
        };
        adapter.setOnItemClickListener(new ItemClickListener<FollowListEntry.FollowListEntryReal.Column>() {
            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, FollowListEntry.FollowListEntryReal.Column item, int position) {
                return false;
            }

            @Override
            public void onItemClick(ViewGroup parent, View view, FollowListEntry.FollowListEntryReal.Column item, int position) {
                // Sends 1 (follow) for an unfollowed topic and 2 (unfollow) otherwise; position is
                // passed on so the reply can find the same list entry and cell.
                followCategory(item.getCatid(), item.getFollowed() == 0 ? 1 : 2, position);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(manager);
        // 15 dp gap between grid cells, converted to pixels for the decoration.
        int space = DeviceInfo.dpToPx(this, 15);
        recyclerView.addItemDecoration(new GridSpacingDecoration(manager.getSpanCount(), space, false));

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        // Centres a grid 315 dp wide. For example, a 1080 px screen at 3 px per dp gives (1080 -
        // 945) / 2 = 67 px on each side.
        int margin = (SlateApplication.screenWidth - DeviceInfo.dpToPx(this, 315)) / 2;
        params.rightMargin = params.leftMargin = margin;

    }

    /**
     * Asks the server to follow or unfollow catid. Nothing changes locally until a FollowEntry
     * arrives with error code 0; any other reply leaves the cell and the count as they were.
     */
    private void followCategory(final String catid, final int followType, final int position) {
        //followType 1 to follow ,2 to unfollow
        DataRequester.getInstance(ConfigCustomPageActivity.this).fetchFollowStatus(userInfo.getUid(), userInfo.getToken(), catid, followType
                , new DataCallback() {
                    @Override
                    public void setData(Entry entry) {
                        if (entry != null && entry instanceof FollowEntry) {
                            FollowEntry followEntry = (FollowEntry) entry;
                            if (followEntry.getEntryReal().getError().getCode() == 0) {
                                // Stores the server's update time, as a string, under
                                // "follow_updatetime".
                                UserUtils.saveStringPref(context, "follow_updatetime", followEntry.getEntryReal().getUpdatetime() + "");
                                if (followType == 1) {
                                    listBeans.get(position).setFollowed(1);
                                    followCount++;
                                } else {
                                    listBeans.get(position).setFollowed(0);
                                    followCount--;
                                }

                                // Restyles only the cell bound to this position rather than
                                // notifying the adapter. If the cell is off screen the holder is
                                // null, and convert styles it from the updated followed flag when
                                // it is bound again.
                                CommonViewHolder viewHolder = (CommonViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                                if (viewHolder != null) {
                                    // Uses the same mapping as convert: after type 2 the topic is
                                    // unfollowed, so the cell offers "关注" again.
                                    viewHolder.setText2(R.id.follow_tv, followType == 2 ? "关注" : "已关注");
                                    viewHolder.setTextColor2(R.id.follow_tv, followType == 2 ? Color.parseColor("#ffffff") : Color.parseColor("#aaaaaa"));
                                    viewHolder.setBackgroundResource2(R.id.follow_tv, followType == 2 ? R.drawable.shape_yellow_big : R.drawable.shape_gray_big);
                                }
                                updateFollowText(followCount);
                            }
                        }

                    }
                });
    }

    private void loadFollowList() {
        // Without a logged-in user nothing is requested, the grid stays empty and userInfo stays
        // null.
        userInfo = UserUtils.getLoginUser(this);
        if (userInfo == null) {
            return;
        }
        DataRequester.getInstance(ConfigCustomPageActivity.this).fetchFollowCount(userInfo.getUid(), userInfo.getToken(), new DataCallback() {
            @Override
            public void setData(Entry entry) {
                System.out.println();
                if (entry != null && entry instanceof FollowListEntry) {
                    FollowListEntry followListEntry = (FollowListEntry) entry;
                    if (followListEntry.getRealEntry().getError().getCode() == 0) {
                        List<FollowListEntry.FollowListEntryReal.Column> beans = followListEntry.getRealEntry().getList();
                        // An empty or missing list leaves the grid, the count and the header
                        // untouched.
                        if (ListUtils.isNotEmpty(beans)) {
                            listBeans.addAll(beans);
                            // The total comes from the server's count, not from counting followed
                            // entries in beans.
                            followCount = followListEntry.getRealEntry().getCount();
                            handler.sendEmptyMessage(0);
                        }
                    }
                }
            }
        });
    }

    @Override
    public String getPageName() {
        // The fully qualified class name serves as the page name.
        return ConfigCustomPageActivity.class.getName();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    public void onErrorClick() {

    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
