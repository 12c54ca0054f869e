/*
 * Shows the logged-in user's followed articles in a pull-to-refresh list, with one row layout per
 * article style, and opens the article, video or link when a row is tapped. loadData requests a
 * page through DataRequester and replaces or appends the shared articleList. It then moves the
 * offset cursor to the last row's input time and posts a message; the handler finishes the
 * matching pull gesture and redraws the adapter. The adapter turns each row's style into a view
 * type, creates the matching holder, then runs one bind method for that holder type followed by
 * bindClickListener. After each successful response the whole list is also converted into
 * ArticleItem entries for PlaybackManager.
 */
package cn.com.obrafen.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obrafen.BaseActivity;
import cn.com.obrafen.CommonArticleActivity;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.FollowArticlesEntry;
import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.views.util.ImageHelper;
import cn.com.obrafen.views.listening.PlaybackManager;
import cn.com.obrafen.views.widget.Style5ItemView;
import cn.com.obrafen.widget.FullVideoView;
import cn.com.obrafen.widget.GifView;
import cn.com.obrafen.widget.RoundAngleImageView;
import cn.com.obrafen.widget.newrefresh.PullToRefreshLayout;
import cn.com.obrafen.widget.newrefresh.PullableRecyclerview;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.util.Navigator;
import cn.jzvd.JZVideoPlayer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Listens for taps on the back and add buttons itself. onCreate must run initViews before any
 * load, because loadData and the handler use emptyView, refreshLayout and adapter.
 */
public class CustomPageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to the activity in onCreate; used inside anonymous listeners and callbacks where this
     * would refer to the inner object.
     */
    private Context context;
    private PullToRefreshLayout refreshLayout;
    private PullableRecyclerview recyclerView;
    private ImageView headerImage;
    private View emptyView;
    /**
     * Paging cursor sent with each request: 0 for a fresh load, otherwise the inputtime of the
     * last row in articleList. It is a time value, not a row count.
     */
    private int offset;
    /**
     * Built in initViews. The handler calls notifyDataSetChanged on it, which works because the
     * first request is only made from onResume, after onCreate has set it.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * The single source of rows: the adapter reads its size, view types and bound data from it,
     * loadData clears or appends to it, and buildAudioItems copies it for playback.
     */
    private ArrayList<FollowArticlesEntry.FollowArticlesEntryReal.ListBean> articleList = new ArrayList<>();
    /**
     * Ends the pull gesture that started a load and redraws the list. Codes 1 and 2 come from the
     * load-more path and close the bottom spinner; 0 and 3 come from the fresh-load path and close
     * the top spinner. Every code also hides the loading overlay. Created without an explicit
     * Looper, it handles messages on the looper of the thread that constructs the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                case 2:
                    finishLoadMore();
                    adapter.notifyDataSetChanged();
                    hideProcessOverlay();
                    break;
                // 0 is a fresh load that returned rows; 3 is a fresh load that returned none or
                // failed. Both end the same way here.
                case 0:
                    finishRefresh();
                    adapter.notifyDataSetChanged();
                    hideProcessOverlay();
                    break;
                case 3:
                    finishRefresh();
                    adapter.notifyDataSetChanged();
                    hideProcessOverlay();
                    break;
            }
        }
    };
    /**
     * Re-read from UserUtils on every loadData; its uid and token go into the request.
     */
    private UserInfo userInfo;

    @Override
    public String getPageName() {
        return CustomPageActivity.class.getName();
    }

    /**
     * Adding a page needs a logged-in user. Without one, the login screen opens instead of
     * ConfigCustomPageActivity.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_iv) {
            if (UserUtils.getLoginUser(context) == null) {
                Navigator.openLogin(context, -1);
            } else {
                startActivity(new Intent(this, ConfigCustomPageActivity.class));
            }
        } else if(v.getId()==R.id.back){
            finish();
        }
    }


    /**
     * Views are looked up before initProcessViews and before any data is requested; the first
     * request waits for onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custompage);
        context = this;
        initViews();
        initProcessViews();

    }

    /**
     * Requests data only while the list is empty. Returning from another screen keeps the loaded
     * rows and scroll position, while a list emptied by a failed fresh load is requested again on
     * the next resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!ListUtils.isNotEmpty(articleList)) {
            loadData(false);
        }
    }

    /**
     * isRefresh true is the load-more path, reached from onLoadMore: it keeps offset and appends.
     * False is the fresh-load path: it resets offset to 0 and replaces the list. Without a
     * logged-in user it shows the empty view and returns before the overlay is shown or a request
     * is made.
     */
    private void loadData(final boolean isRefresh) {
        if (!isRefresh) {
            offset = 0;
        }
        userInfo = UserUtils.getLoginUser(this);

        if (userInfo == null) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        showLoadingOverlay(true);
        // The uid, token and current cursor identify the page; the callback decides from isRefresh
        // whether to append or replace.
        DataRequester.getInstance(this).fetchFollowList(userInfo.getUid(), userInfo.getToken(), offset, new DataCallback() {
            @Override
            public void setData(Entry obj) {
                // Only a non-null FollowArticlesEntry is processed. Error code 0 in its data marks
                // success.
                if (obj != null && obj instanceof FollowArticlesEntry) {
                    FollowArticlesEntry followArticlesEntry = (FollowArticlesEntry) obj;
                    if (followArticlesEntry.getData().getError().getCode() == 0) {
                        // Load-more path: new rows are appended after the existing ones, and an
                        // empty page leaves the list unchanged.
                        if (isRefresh) {
                            if (ListUtils.isNotEmpty(followArticlesEntry.getData().getList())) {
                                articleList.addAll(followArticlesEntry.getData().getList());
                                handler.sendEmptyMessage(1);
                            } else {
                                // Nothing more: only the spinner and the overlay are closed.
                                handler.sendEmptyMessage(2);
                            }
                        } else {
                            // Fresh-load path: the list is cleared only when the response has
                            // rows, so an empty successful response keeps whatever was already
                            // shown.
                            if (ListUtils.isNotEmpty(followArticlesEntry.getData().getList())) {
                                articleList.clear();
                                articleList.addAll(followArticlesEntry.getData().getList());
                                handler.sendEmptyMessage(0);
                            } else {
                                handler.sendEmptyMessage(3);
                            }
                        }

                        // Any successful response hides the empty view, even when the list is
                        // still empty.
                        emptyView.setVisibility(View.GONE);

                        // Example: if the last row has inputtime 5000, the next load-more sends
                        // offset 5000. An empty list keeps the previous cursor.
                        if (articleList.size() > 0) {
                            offset = articleList.get(articleList.size() - 1).getInputtime();
                        }


                        // The playback queue is rebuilt from the whole list after each successful
                        // response, so its order matches the rows on screen.
                        PlaybackManager.INSTANCE.loadArticles(buildAudioItems());
                    } else {
                        // A failed load-more keeps the rows and shows a no-more toast. A failed
                        // fresh load empties the list, redraws it and shows the empty view.
                        if (isRefresh) {
                            handler.sendEmptyMessage(2);
                            showToast("没有更多");
                        } else {
                            articleList.clear();
                            handler.sendEmptyMessage(3);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        });
    }

    /**
     * Produces one ArticleItem per row, in row order, carrying the article id. When the row has
     * audio, its audio fields are copied across; rows without audio still get an entry, just with
     * no audio set.
     */
    private ArrayList<ArticleItem> buildAudioItems() {
        ArrayList<ArticleItem> itemList = new ArrayList<>();
        int size = articleList.size();
        for (int i = 0; i < size; i++) {
            ArticleItem articleItem = new ArticleItem();
            FollowArticlesEntry.FollowArticlesEntryReal.ListBean listBean = articleList.get(i);
            FollowArticlesEntry.FollowArticlesEntryReal.ListBean.ArticleAudio articleAudio = listBean.getArticleAudio();
            if (articleAudio != null) {
                ArticleItem.ArticleAudio audio = new ArticleItem.ArticleAudio();
                audio.setUnviplength(articleAudio.getUnviplength());
                audio.setUrl(articleAudio.getUrl());
                audio.setUnvipurl(articleAudio.getUnvipurl());
                audio.setCoverimage(articleAudio.getCoverimage());
                audio.setName(articleAudio.getName());
                audio.setLength(articleAudio.getLength());
                articleItem.setArticleAudio(audio);
            }
            articleItem.setArticleId(listBean.getArticleid());
            itemList.add(articleItem);
        }

        return itemList;
    }

    /**
     * Closes the pull-down header of refreshLayout; used by handler codes 0 and 3.
     */
    private void finishRefresh() {
        refreshLayout.refreshFinish(0);
    }

    /**
     * Closes the pull-up footer of refreshLayout; used by handler codes 1 and 2.
     */
    private void finishLoadMore() {
        refreshLayout.loadMoreFinish(0);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onErrorClick() {

    }

    /**
     * Wires the list: both pull directions enabled, a vertical layout, an adapter reading
     * articleList, a scroll listener for inline video and a refresh listener. The refresh listener
     * maps pull-down to a fresh load and pull-up to load-more.
     */
    private void initViews() {
        refreshLayout = findViewById(R.id.pull_to_refresh_layout);
        recyclerView = findViewById(R.id.rv);
        emptyView = findViewById(R.id.empty_rl);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.add_iv).setOnClickListener(this);

        recyclerView.setCanRefreshLoad(true, true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                return articleList.size();
            }

            @Override
            public int getItemViewType(int position) {
                // The view type is the row's style number, which onCreateViewHolder maps to a
                // layout.
                return articleList.get(position).getStyle();
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Binding is chosen by holder class, not by style. A style that fell back to the
                // default layout is therefore bound as a single-image row.
                if (holder instanceof SingleImageViewHolder) {
                    bindSingleImageHolder((SingleImageViewHolder) holder, position);
                } else if (holder instanceof ThreeImageViewHolder) {
                    bindThreeImageHolder((ThreeImageViewHolder) holder, position);
                } else if (holder instanceof MixedViewHolder) {
                    bindMixedHolder((MixedViewHolder) holder, position);
                } else if (holder instanceof Style5ViewHolder) {
                    bindStyle5Holder((Style5ViewHolder) holder, position);
                } else if (holder instanceof FmViewHolder) {
                    bindFmHolder((FmViewHolder) holder, position);
                } else if (holder instanceof AlbumViewHolder) {
                    bindAlbumHolder((AlbumViewHolder) holder, position);
                } else if (holder instanceof VideoViewHolder) {
                    bindVideoHolder((VideoViewHolder) holder, position);
                }

                // The click listener is set on every bind, replacing the one left by the row that
                // last used this recycled holder.
                bindClickListener(holder, position);
            }


            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Styles 1, 2, 3, 5, 6, 7 and 8 each have their own layout and holder. Any other
                // value, such as 4 or 0, gets the style 1 layout and a SingleImageViewHolder.
                switch (viewType) {
                    case 1:
                        View view1 = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.style1_layout, parent, false);
                        return new SingleImageViewHolder(view1);
                    case 2:
                        View view2 = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.style2_layout, parent, false);
                        return new ThreeImageViewHolder(view2);
                    case 3:
                        View view3 = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.style3_layout, parent, false);
                        return new MixedViewHolder(view3);
                    case 5:
                        View view5 = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.style5_layout, parent, false);
                        return new Style5ViewHolder(view5);
                    case 6:
                        View view6 = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.style6_layout, parent, false);
                        return new FmViewHolder(view6);

                    case 7:
                        View view7 = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.style7_layout, parent, false);
                        return new AlbumViewHolder(view7);

                    case 8:
                        View view8 = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.style8_layout, parent, false);
                        return new VideoViewHolder(view8);
                    default:
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.style1_layout, parent, false);
                        return new SingleImageViewHolder(view);

                }

            }
        };
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new  RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // On every scroll the visible range goes to the video player library as the first
                // visible position and last minus first. With rows 3 to 6 on screen, that is 3 and
                // 3.
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                JZVideoPlayer.onScrollReleaseAllVideos(null,
                        mLayoutManager.findFirstVisibleItemPosition(),
                        mLayoutManager.findLastVisibleItemPosition() - mLayoutManager.findFirstVisibleItemPosition(), 0);
            }
        });

        // Pull-down resets the cursor and replaces the list; pull-up continues from offset and
        // appends.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                loadData(false);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loadData(true);
            }
        });


    }

    /**
     * The title is rebuilt by appending, so it is cleared first; otherwise a recycled holder would
     * keep the previous row's tags and title in front of the new ones. The appends go in this
     * order: prefix tag image, advertorial tag, then title text.
     */
    private void bindSingleImageHolder(SingleImageViewHolder holder, int position) {
        FollowArticlesEntry.FollowArticlesEntryReal.ListBean listBean = articleList.get(position);
        holder.titleText.setText("");
        holder.tagText.setText(emptyIfNull(listBean.getKeyword()));
        holder.updateTimeText.setText(formatTimeAgo(listBean.getInputtime()));

        if (ListUtils.isNotEmpty(listBean.getPicList())) {
            // A first picture whose URL ends exactly in .gif goes to the GifView; any other URL,
            // including one ending in .GIF, goes to ImageLoader. Each branch shows exactly one of
            // the two views and hides the other.
            if (listBean.getPicList().get(0).getUrl().endsWith(".gif")) {
                holder.gifView.setVisibility(View.VISIBLE);
                holder.placeHolderImage.setVisibility(View.GONE);
                ImageHelper.loadGif(holder.gifView, listBean.getPicList().get(0).getUrl());
            } else {
                holder.placeHolderImage.setVisibility(View.VISIBLE);
                holder.gifView.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(listBean.getPicList().get(0).getUrl(), holder.placeHolderImage);
            }

        } else {
            // Without pictures, the square placeholder drawable is shown and the GifView hidden.
            holder.gifView.setVisibility(View.GONE);
            holder.placeHolderImage.setVisibility(View.VISIBLE);
            holder.placeHolderImage.setImageResource(R.drawable.new_img_holder_fang);
        }

        appendPrefixTag(holder.titleText, listBean);
        appendAdvTag(holder.titleText, listBean.getIsAdv());
        holder.titleText.append(listBean.getTitle());
        setTitleColor(holder.titleText, listBean.getArticleid());
        holder.descText.setText(listBean.getKeyword());
    }

    /**
     * Each of the three slots shows picture 0, 1 or 2 when the list is long enough, otherwise the
     * square placeholder. With two pictures, the third slot gets the placeholder.
     */
    private void bindThreeImageHolder(ThreeImageViewHolder holder, int position) {
        FollowArticlesEntry.FollowArticlesEntryReal.ListBean listBean = articleList.get(position);
        holder.descText.setText(listBean.getDesc());
        holder.tagText.setText(emptyIfNull(listBean.getKeyword()));
        holder.updateTimeText.setText(formatTimeAgo(listBean.getInputtime()));
        setTitleColor(holder.titleText, listBean.getArticleid());
        holder.titleText.setText(listBean.getTitle());

        if (ListUtils.isNotEmpty(listBean.getPicList())) {
            holder.firstImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(listBean.getPicList().get(0).getUrl(), holder.firstImage);

        } else {
            holder.firstImage.setImageResource(R.drawable.new_img_holder_fang);
        }
        if (ListUtils.isNotEmpty(listBean.getPicList()) && listBean.getPicList().size() > 1) {
            holder.secondImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(listBean.getPicList().get(1).getUrl(), holder.secondImage);
        } else {
            holder.secondImage.setImageResource(R.drawable.new_img_holder_fang);
        }

        if (ListUtils.isNotEmpty(listBean.getPicList()) && listBean.getPicList().size() > 2) {
            holder.thirdImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(listBean.getPicList().get(2).getUrl(), holder.thirdImage);
        } else {
            holder.thirdImage.setImageResource(R.drawable.new_img_holder_fang);
        }
    }

    private void bindMixedHolder(final MixedViewHolder holder, final int position) {
        // The height is screen width times 0.5625, a 16:9 box: a width of 1080 gives 607.5, which
        // the cast truncates to 607.
        holder.contentLayout.getLayoutParams().height = (int) (SlateApplication.screenWidth * 0.5625);
        FollowArticlesEntry.FollowArticlesEntryReal.ListBean listBean = articleList.get(position);
        holder.descText.setText(listBean.getDesc());
        holder.tagText.setText(emptyIfNull(listBean.getKeyword()));
        holder.updateTimeText.setText(formatTimeAgo(listBean.getInputtime()));

        // A non-empty video link takes priority over pictures: the player is shown and both the
        // image and GIF views are hidden.
        if (listBean.getVideo() != null && !TextUtils.isEmpty(listBean.getVideo().getVideolink())) {
            ArticleItem item = toArticleItem(listBean);
            holder.videoView.setVisibility(View.VISIBLE);
            holder.gifView.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            // Records which row the player sits in.
            holder.videoView.positionInList = position;
            holder.videoView.setData("from_custom_video", "0", null, false, item, listBean
                    .getLevel(), 1, new FullVideoView.OnVideoStartListener() {
                // When the player starts and reports no level gate, the row's own click is
                // performed. That runs the listener set by bindClickListener and opens the
                // article.
                @Override
                public void onVideoStart(boolean showLevel) {
                    if (!showLevel) {
                        holder.itemView.performClick();
                    }
                }
            });
        } else {
            holder.videoView.setVisibility(View.GONE);
            // Without a video, this branch picks the same GIF-or-image choice as
            // bindSingleImageHolder.
            if (ListUtils.isNotEmpty(listBean.getPicList())) {
                // gif 处理
                if (listBean.getPicList().get(0).getUrl().endsWith(".gif")) {
                    holder.gifView.setVisibility(View.VISIBLE);
                    holder.image.setVisibility(View.GONE);
                    ImageHelper.loadGif(holder.gifView, listBean.getPicList().get(0).getUrl());

                } else {
                    holder.image.setVisibility(View.VISIBLE);
                    holder.gifView.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(listBean.getPicList().get(0).getUrl(), holder.image);
                }

            } else {
                holder.gifView.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                holder.image.setImageResource(R.drawable.new_img_holder_fang);
            }
        }
        holder.titleText.setText(listBean.getTitle());
        // This layout shows the prefix as a separate badge image rather than a span in the title.
        setPrefixImage(holder.needMoneyTag, listBean.getPrefix());
    }

    /**
     * Drawing is left to Style5ItemView with the converted ArticleItem; only the tag and time are
     * set here.
     */
    private void bindStyle5Holder(Style5ViewHolder holder, int position) {
        FollowArticlesEntry.FollowArticlesEntryReal.ListBean listBean = articleList.get(position);
        holder.tagText.setText(emptyIfNull(listBean.getKeyword()));
        holder.updateTimeText.setText(formatTimeAgo(listBean.getInputtime()));
        holder.style5View.setData(toArticleItem(listBean));

    }

    /**
     * The title is rebuilt by appending, as in bindSingleImageHolder. The colour is set before the
     * text is appended, which makes no difference because colour and typeface apply to the whole
     * view.
     */
    private void bindFmHolder(FmViewHolder holder, int position) {
        FollowArticlesEntry.FollowArticlesEntryReal.ListBean listBean = articleList.get(position);
        holder.titleText.setText("");
        holder.tagText.setText(emptyIfNull(listBean.getKeyword()));
        holder.updateTimeText.setText(formatTimeAgo(listBean.getInputtime()));
        holder.descText.setText(listBean.getDesc());
        appendPrefixTag(holder.titleText, listBean);
        appendAdvTag(holder.titleText, listBean.getIsAdv());
        setTitleColor(holder.titleText, listBean.getArticleid());
        holder.titleText.append(listBean.getTitle());

        // Without pictures only the placeholder is set; fmIcon keeps whatever visibility it had.
        if (ListUtils.isNotEmpty(listBean.getPicList())) {
            holder.image.setVisibility(View.VISIBLE);
            holder.fmIcon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(listBean.getPicList().get(0).getUrl(), holder.image);

        } else {
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageResource(R.drawable.new_img_holder_fang);
        }
    }

    /**
     * The description and the tag both show the keyword, and the summary goes to subDescText. The
     * title gets a prefix tag but no advertorial tag. Without pictures, the wide placeholder is
     * used.
     */
    private void bindAlbumHolder(AlbumViewHolder holder, int position) {
        FollowArticlesEntry.FollowArticlesEntryReal.ListBean listBean = articleList.get(position);
        holder.titleText.setText("");
        holder.descText.setText(listBean.getKeyword());
        holder.tagText.setText(emptyIfNull(listBean.getKeyword()));
        holder.updateTimeText.setText(formatTimeAgo(listBean.getInputtime()));
        appendPrefixTag(holder.titleText, listBean);
        setTitleColor(holder.titleText, listBean.getArticleid());
        holder.titleText.append(listBean.getTitle());
        holder.subDescText.setText(listBean.getDesc());

        if (ListUtils.isNotEmpty(listBean.getPicList())) {
            ImageLoader.getInstance().displayImage(listBean.getPicList().get(0).getUrl(), holder.image);
        } else {
            holder.image.setImageResource(R.drawable.new_img_holder_chang);
        }
    }

    /**
     * Uses the same 16:9 box as the mixed layout. The prefix badge is an ImageView here, which is
     * why appendPrefixTag skips style 8.
     */
    private void bindVideoHolder(VideoViewHolder holder, int position) {
        FollowArticlesEntry.FollowArticlesEntryReal.ListBean listBean = articleList.get(position);
        holder.titleText.setText(listBean.getTitle());
        holder.tagText.setText(emptyIfNull(listBean.getKeyword()));
        holder.updateTimeText.setText(formatTimeAgo(listBean.getInputtime()));

        holder.videoLayout.getLayoutParams().height = (int) (SlateApplication.screenWidth * 0.5625);
        setPrefixImage(holder.prefixImage, listBean.getPrefix());

        // Only rows with a video link configure the player. Here a starting video without a level
        // gate opens the row's product link through LinkRouter, not the article.
        if (listBean.getVideo() != null && !TextUtils.isEmpty(listBean.getVideo().getVideolink())) {
            final ArticleItem item = toArticleItem(listBean);
            holder.videoView.positionInList = position;
            holder.videoView.setVisibility(View.VISIBLE);
            holder.videoView.setData("from_custom_video", "0", null, false, item, listBean
                    .getLevel(), 1, new FullVideoView.OnVideoStartListener() {
                @Override
                public void onVideoStart(boolean showLevel) {
                    if (!showLevel) {
                        LinkRouter.openLink(context, listBean.getProductLink(), null, null);
                    }
                }
            });
        }
    }

    @NonNull
    private ArticleItem toArticleItem(FollowArticlesEntry.FollowArticlesEntryReal.ListBean listBean) {
        ArticleItem item = new ArticleItem();
        item.setArticleId(listBean.getArticleid());
        item.setSlateLink(listBean.getSlateLink());
        ArticleItem.IndexProperty indexProperty = new ArticleItem.IndexProperty();
        indexProperty.setLevel(listBean.getLevel());
        item.setProperty(indexProperty);
        item.setTitle(listBean.getTitle());

        if (listBean.getVideo() != null) {
            item.setPreviewUrl(listBean.getVideo().getPreviewUrl());
        }
        ArticleItem.Picture picture = new ArticleItem.Picture();
        if (listBean.getVideo() != null) {
            picture.setVideolink(listBean.getVideo().getVideolink());
        }
        if (ListUtils.isNotEmpty(listBean.getPicList())) {
            picture.setUrl(listBean.getPicList().get(0).getUrl());
        }
        ArrayList<ArticleItem.Picture> pictureArrayList = new ArrayList<>();
        pictureArrayList.add(picture);
        item.setPicList(pictureArrayList);

        if (ListUtils.isNotEmpty(listBean.getSubArticleList())) {
            item.setGroupdisplayname(listBean.getTitle());
            for (FollowArticlesEntry.FollowArticlesEntryReal.ListBean childItem : listBean.getSubArticleList()) {
                item.getSubArticleList().add(toArticleItem(childItem));
            }
        }
        return item;
    }

    /**
     * Returns "" for null or empty input and the text itself otherwise.
     */
    private String emptyIfNull(String keywords) {
        return TextUtils.isEmpty(keywords) ? "" : keywords;
    }

    /**
     * Only advertorialtype 1 appends anything. The ImageSpan covers the first two characters, so
     * the drawable replaces them on screen and the two trailing spaces separate it from the title.
     * The bounds are set to the drawable's minimum size because ImageSpan draws within those
     * bounds.
     */
    private void appendAdvTag(TextView textView, int advertorialtype) {
        if (advertorialtype == 1) {
            Drawable drawable = getResources().getDrawable(R.drawable.recommend);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            ImageSpan span = new ImageSpan(drawable);
            SpannableString ss = new SpannableString("推广  ");
            ss.setSpan(span, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.append(ss);
        }
    }

    private void appendPrefixTag(TextView textView, FollowArticlesEntry.FollowArticlesEntryReal.ListBean listBean) {
        // Skipped for styles 3 and 8, whose layouts show the prefix through setPrefixImage. Also
        // skipped for prefix 0 and for any prefix without a drawable, such as 5. As in
        // appendAdvTag, the span hides the two leading characters and two spaces follow.
        if (listBean.getPrefix() != 0 && listBean.getStyle() != 3 && listBean.getStyle() != 8
                && getPrefixResource(listBean.getPrefix()) != 0) {
            Drawable drawable = getResources().getDrawable(getPrefixResource(listBean.getPrefix()));
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            ImageSpan span = new ImageSpan(drawable);
            SpannableString ss = new SpannableString("图片  ");
            ss.setSpan(span, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.append(ss);
        }
    }

    /**
     * Prefixes 2, 3 and 4 share one drawable, while 1 and 9 each have their own. Every other value
     * returns 0, which appendPrefixTag treats as no tag.
     */
    private int getPrefixResource(int prefix) {
        int res = 0;
        switch (prefix) {
            case 2:
                res = R.drawable.caijin_title_prefix;
                break;
            case 3:
                res = R.drawable.caijin_title_prefix;
                break;
            case 1:
                res = R.drawable.zhuanxiang_title_prefix;
                break;
            case 4:
                res = R.drawable.caijin_title_prefix;
                break;
            case 9:
                res = R.drawable.green_title_prefix;
                break;
        }
        return res;
    }

    /**
     * Covers the same prefix values as getPrefixResource, but for a standalone badge ImageView
     * with its own drawables. The default hides the view, so a recycled row loses a badge left by
     * an earlier row.
     */
    private void setPrefixImage(ImageView imageView, int prefix) {
        switch (prefix) {
            case 2:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.needmoney_big_pic);
                break;
            case 3:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.caijin_prefix);
                break;
            case 1:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.needmoney_big_pic);
                break;
            case 4:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.caijin_prefix);
                break;
            case 9:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.green_prefix);
                break;
            default:
                imageView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The row is captured at bind time, so a tap opens the item that was at this position when the
     * holder was last bound.
     */
    private void bindClickListener(final RecyclerView.ViewHolder holder, int position) {
        final FollowArticlesEntry.FollowArticlesEntryReal.ListBean listBean = articleList.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Style 8 rows hand the tap to their player. The cast holds because
                // onCreateViewHolder creates a VideoViewHolder for style 8 and binding is redone
                // on reuse.
                if (listBean.getStyle() == 8) {
                    ((VideoViewHolder) holder).videoView.handleItemClick();
                } else {
                    ArticleItem item = new ArticleItem();
                    if (listBean.getStyle() == 7) {
                        ArticleItem.PhonePageList phonePageList = new ArticleItem.PhonePageList();
                        if (!TextUtils.isEmpty(listBean.getSlateLink())) {
                            phonePageList.setUrl(listBean.getSlateLink().replace("slate://pdf/", ""));
                        } else {
                            return;
                        }

                        ArrayList<ArticleItem.PhonePageList> phonePageLists = new ArrayList<>();
                        phonePageLists.add(phonePageList);
                        item.setPageUrlList(phonePageLists);
                    }
                    // The other styles go straight to here with no page list; every style gets the
                    // id, level, title, style-based position and both links.
                    item.setArticleId(listBean.getArticleid());
                    ArticleItem.IndexProperty indexProperty = new ArticleItem.IndexProperty();
                    indexProperty.setLevel(listBean.getLevel());
                    item.setProperty(indexProperty);
                    item.setTitle(listBean.getTitle());
                    item.setPosition(new ArticleItem.Position(listBean.getStyle()));
                    item.setSlateLink(listBean.getSlateLink());
                    item.setProductLink(listBean.getProductLink());
                    // The row's single audio entry is wrapped as a one-element list, with its
                    // duration stored as the length.
                    ArticleItem.ArticleAudio itemAudio = new ArticleItem.ArticleAudio();
                    itemAudio.setUrl(listBean.getAudioList().getUrl());
                    itemAudio.setLength(listBean.getAudioList().getDuration());
                    ArrayList<ArticleItem.ArticleAudio> audioList = new ArrayList<>();
                    audioList.add(itemAudio);
                    item.setAudioList(audioList);
                    ImageHelper.openArticle(context, item, CommonArticleActivity.ListType.Default);
                }
            }
        });
    }

    // Read articles are shown in grey regular text, unread ones in black bold text
    private void setTitleColor(TextView textView, int articleId) {
        if (ImageHelper.isArticleRead(articleId)) {
            textView.setTextColor(Color.parseColor("#FF787878"));
            textView.getPaint().setTypeface(Typeface.DEFAULT);
        } else {
            textView.setTextColor(Color.parseColor("#FF000000"));
            textView.getPaint().setTypeface(Typeface.DEFAULT_BOLD);
        }

    }

    /**
     * Takes seconds since the epoch and picks the first unit that stays under its limit, using
     * integer division. A difference of 7300 seconds is 121 minutes, which is at least 60, so
     * 7300/3600 = 2 gives 2小时前. Months count as 30 days, so 95 days gives 3 months. A time in the
     * future makes the difference negative and lands in the seconds branch.
     */
    private static String formatTimeAgo(int updateTimeStamp) {
        long currentTime = System.currentTimeMillis();
        long timeStamp = currentTime / 1000 - updateTimeStamp;
        if (timeStamp < 60) {
            return timeStamp + "秒前";
        } else if (timeStamp / 60 < 60) {
            return (timeStamp / 60) + "分钟前";
        } else if (timeStamp / 60 / 60 < 24) {
            return (timeStamp / 60 / 60) + "小时前";
        } else if (timeStamp / 60 / 60 / 24 < 30) {
            return (timeStamp / 60 / 60 / 24) + "天前";
        } else {
            return (timeStamp / 60 / 60 / 24 / 30) + "月前";
        }
    }


    /**
     * Holds the views of style1_layout, which also serves any style without its own layout.
     */
    class SingleImageViewHolder extends RecyclerView.ViewHolder {
        private GifView gifView;
        private ImageView placeHolderImage;
        private TextView titleText;
        private TextView descText;

        private ImageView audioTagImage;
        private TextView tagText;
        private TextView updateTimeText;

        public SingleImageViewHolder(View itemView) {
            super(itemView);
            gifView = itemView.findViewById(R.id.gifview);
            placeHolderImage = itemView.findViewById(R.id.place_holder_iv);

            audioTagImage = itemView.findViewById(R.id.audio_tag_iv);
            titleText = itemView.findViewById(R.id.title_tv);
            tagText = itemView.findViewById(R.id.tag_tv);
            updateTimeText = itemView.findViewById(R.id.update_time_tv);
            descText = itemView.findViewById(R.id.desc_text);
        }

    }

    /**
     * Holds the views of style2_layout, with three picture slots filled in index order.
     */
    class ThreeImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView firstImage;
        private ImageView secondImage;
        private ImageView thirdImage;
        private TextView descText;
        private TextView titleText;
        private TextView tagText;
        private TextView updateTimeText;

        public ThreeImageViewHolder(View itemView) {
            super(itemView);
            firstImage = itemView.findViewById(R.id.image1);
            secondImage = itemView.findViewById(R.id.image2);
            thirdImage = itemView.findViewById(R.id.image3);
            descText = itemView.findViewById(R.id.index_item_desc);
            titleText = itemView.findViewById(R.id.title_text);
            tagText = itemView.findViewById(R.id.tag_tv);
            updateTimeText = itemView.findViewById(R.id.update_time_tv);
        }

    }

    /**
     * Holds the views of style3_layout; contentLayout is the 16:9 box shared by the player, the
     * GIF view and the image.
     */
    class MixedViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private GifView gifView;
        private RelativeLayout contentLayout;
        private FullVideoView videoView;
        private ImageView needMoneyTag;
        private TextView titleText;
        private TextView descText;
        private TextView tagText;
        private TextView updateTimeText;

        public MixedViewHolder(View itemView) {
            super(itemView);
            videoView = itemView.findViewById(R.id.video);
            contentLayout = itemView.findViewById(R.id.rl);
            gifView = itemView.findViewById(R.id.gifview);
            image = itemView.findViewById(R.id.index_item_img);
            needMoneyTag = itemView.findViewById(R.id.needmoney_tag);
            titleText = itemView.findViewById(R.id.index_item_title);
            descText = itemView.findViewById(R.id.index_item_desc);
            tagText = itemView.findViewById(R.id.tag_tv);
            updateTimeText = itemView.findViewById(R.id.update_time_tv);
        }

    }

    /**
     * Holds the views of style5_layout; the tag and time sit outside the Style5ItemView.
     */
    class Style5ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private Style5ItemView style5View;
        private TextView tagText;
        private TextView updateTimeText;

        public Style5ViewHolder(View itemView) {
            super(itemView);
            style5View = itemView.findViewById(R.id.style5_view);
            tagText = itemView.findViewById(R.id.tag_tv);
            updateTimeText = itemView.findViewById(R.id.update_time_tv);
        }

    }

    /**
     * Holds the views of style6_layout; fmIcon overlays the cover image.
     */
    class FmViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView fmIcon;
        private TextView titleText;
        private TextView descText;
        private TextView tagText;
        private TextView updateTimeText;

        public FmViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv);
            fmIcon = itemView.findViewById(R.id.fm_icon);
            titleText = itemView.findViewById(R.id.title_tv);
            descText = itemView.findViewById(R.id.desc_text);
            tagText = itemView.findViewById(R.id.tag_tv);
            updateTimeText = itemView.findViewById(R.id.update_time_tv);
        }

    }

    /**
     * Holds the views of style7_layout, which has two description lines.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {
        private RoundAngleImageView image;
        private TextView titleText;
        private TextView descText;
        private TextView subDescText;
        private TextView tagText;
        private TextView updateTimeText;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_zhuankan);
            titleText = itemView.findViewById(R.id.title);
            subDescText = itemView.findViewById(R.id.desc_text3);
            descText = itemView.findViewById(R.id.desc_text);
            tagText = itemView.findViewById(R.id.tag_tv);
            updateTimeText = itemView.findViewById(R.id.update_time_tv);
        }

    }

    /**
     * Holds the views of style8_layout. The player sits inside videoLayout, whose height
     * bindVideoHolder sets on each bind.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout videoLayout;
        private FullVideoView videoView;

        private ImageView prefixImage;
        private TextView titleText;
        private TextView tagText;
        private TextView updateTimeText;

        public VideoViewHolder(View itemView) {
            super(itemView);
            videoView = itemView.findViewById(R.id.video);
            videoLayout = itemView.findViewById(R.id.video_rl);

            prefixImage = itemView.findViewById(R.id.jingxuan_prefix);
            titleText = itemView.findViewById(R.id.index_item_title);
            tagText = itemView.findViewById(R.id.tag_tv);
            updateTimeText = itemView.findViewById(R.id.update_time_tv);
        }

    }

}
