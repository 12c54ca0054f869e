/*
 * Shows a paged list of books from one of three sources and opens a tapped book either as a
 * product link or in a local epub reader. The three sources are a keyword search, the logged-in
 * user's own books when the launch position is 0, or a tag's epub article list. onCreate reads the
 * launch extras and builds the views, then loadArticles picks the source. Each DataCallback fills
 * the shared articles list, moves offset to the last item, and posts a message to handler, which
 * ends the pull gesture and redraws the adapter. An own-book tap either reuses a downloaded
 * archive or runs DownloadTask first; prepareAndOpenEpub then repacks the archive in the cache
 * directory and starts EpubActivity.
 */
package cn.com.obrafen.businessweek;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.com.obrafen.BaseActivity;
import cn.com.obrafen.businessweek.epub.EpubActivity;
import cn.com.obrafen.businessweek.jingxuan.task.DownloadTask;
import cn.com.obrafen.breakpoint.ZipUtil;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.model.BookEntry;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.CacheFileUtils;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.widget.newrefresh.PullToRefreshLayout;
import cn.com.obrafen.widget.newrefresh.PullableRecyclerview;
import cn.com.drararel.util.HashUtil;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.adapter2.BaseRecyclerAdapter;
import cn.com.ralrinix.adapter2.CommonViewHolder;
import cn.com.ralrinix.adapter2.ItemClickListener;
import cn.com.obrafen.listener.DataCallback;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener so the back view registered in initViews can close the screen.
 */
public class BookListActivity extends BaseActivity implements View.OnClickListener {
    private PullableRecyclerview bookListView;
    private DataRequester bookService;
    private BaseRecyclerAdapter<BookEntry.BookRealEntry.Book> adapter;
    /**
     * Backing list handed to the adapter by reference; every load path changes this list in place
     * and then asks the adapter to redraw, so it must never be replaced by a new list.
     */
    private List<BookEntry.BookRealEntry.Book> articles = new ArrayList<>();
    private String bookName, tagName;
    private PullToRefreshLayout refreshLayout;
    private TextView noDataView, titleView;
    /**
     * Paging cursor sent with each fetch: empty means the first page, and after each response it
     * becomes the offset of the last loaded book, so the next load-more continues from there.
     */
    private String offset = "";
    private String keyword;
    /**
     * Taken from the tag response's column property; a value other than 0, together with a
     * position other than 0, turns on the numbered badge in each row.
     */
    private int positionNum;
    /**
     * Only assigned in loadArticles; in search mode that method returns first, so this stays null
     * and every tap goes to the product link.
     */
    private UserInfo userInfo;
    /**
     * Launch extra, -1 when the extra is missing; 0 with a logged-in user selects the per-user
     * fetch and on-device reading, and it stays 0 in search mode because it is only read when no
     * keyword is given.
     */
    private int position;

    @Override
    public String getPageName() {
        return BookListActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-empty keyword switches the whole screen to search mode, so the tag, name and
        // position extras are not read.
        keyword = getIntent().getStringExtra("keyword");
        setContentView(R.layout.main_bookstore_list_view);
        if (TextUtils.isEmpty(keyword)) {
            tagName = getIntent().getStringExtra("booklist_tagname");
            bookName = getIntent().getStringExtra("booklist_name");
            Bundle bundle = getIntent().getExtras();
            position = bundle.getInt("position", -1);
            // A list name containing the library word is reported through onLibraryOpened; any
            // other name, null included, goes to onBookListOpened.
            if (bookName != null && bookName.contains("图书馆")) {
                ActivityHelper.onLibraryOpened(this);
            } else {
                ActivityHelper.onBookListOpened(this, bookName);
            }
        }
        // Must be set before loadArticles below, which uses it for every request.
        bookService = DataRequester.getInstance(this);
        initViews();
        initProcessViews();
        loadArticles(false);
        // Called after the request has started; the callbacks hide the overlay again through
        // hideProcessOverlay or the UPDATE_DATA message.
        showLoadingOverlay(false);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onErrorClick() {

    }

    private void initViews() {
        View backInclude = findViewById(R.id.book_back);
        if (backInclude != null) {
            backInclude.setVisibility(View.VISIBLE);
            backInclude.setOnClickListener(this);
        }
        noDataView = (TextView) findViewById(R.id.no_data_tv);
        if (!TextUtils.isEmpty(keyword)) {
            // In search mode the empty-state text is changed to say no matching results were
            // found.
            noDataView.setText("未搜到相关结果");
        }
        titleView = (TextView) findViewById(R.id.bookstore_title);
        titleView.setText(bookName);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh_layout);
        bookListView = (PullableRecyclerview) findViewById(R.id.bookstore_rv);
        bookListView.setCanRefreshLoad(true, true);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down refresh resets the cursor so the next fetch starts from the first
                // page again.
                offset = "";
                loadArticles(false);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loadArticles(true);
            }
        });
        bookListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new BaseRecyclerAdapter<BookEntry.BookRealEntry.Book>(this, R.layout.book_item, articles) {
            @Override
            public void convert(CommonViewHolder commonViewHolder, BookEntry.BookRealEntry.Book articleBean, int position) {
                if (articleBean != null) {
                    if (ListUtils.isNotEmpty(articleBean.getPicture())) {
                        ImageLoader.getInstance().displayImage(articleBean.getPicture().get(0).getUrl(), (ImageView) commonViewHolder.getView(R.id.book_image));
                    }
                    commonViewHolder.setText2(R.id.book_name, articleBean.getTitle());
                    commonViewHolder.setText2(R.id.book_author, "作者：" + articleBean.getAuthor());
                    commonViewHolder.setVisibility2(R.id.giving_book, articleBean.getIsgiving() == 1);
                    if (BookListActivity.this.position != 0 && BookListActivity.this.positionNum != 0) {
                        commonViewHolder.setVisibility2(R.id.book_num, true);
                        // Badge shows the one-based row index padded to two digits, for example
                        // row index 4 becomes "05".
                        commonViewHolder.setText2(R.id.book_num, String.format("%02d", position + 1));
                    } else {
                        commonViewHolder.setVisibility2(R.id.book_num, false);
                    }
                }
            }
        };
        adapter.setOnItemClickListener(new ItemClickListener<BookEntry.BookRealEntry.Book>() {
            @Override
            public void onItemClick(ViewGroup viewGroup, View view, BookEntry.BookRealEntry.Book articleBean, int position) {
                // Own-book mode: only the first link of the book is used; a book with no links
                // does nothing on tap.
                if (userInfo != null && BookListActivity.this.position == 0) {
                    if (ListUtils.isNotEmpty(articleBean.getLinks())) {
                        String uri = articleBean.getLinks().get(0).getUrl();
                        // A downloaded archive skips the network and is repacked and opened at
                        // once; either way the overlay is shown and later hidden by
                        // prepareAndOpenEpub or the download failure handler.
                        if (CacheFileUtils.isBookDownloaded(BookListActivity.this, uri)) {
                            showLoadingOverlay(true);
                            prepareAndOpenEpub(uri, articleBean.getArticleid(), articleBean.getTitle());
                        } else {
                            showLoadingOverlay(true);
                            downloadBook(uri, articleBean.getArticleid(), articleBean.getTitle());
                        }
                    }
                } else {
                    // Every other case opens the product link, titled with the list name or the
                    // default web title when the name is empty.
                    LinkRouter.openLink(BookListActivity.this, articleBean.getProductLink(), true, TextUtils.isEmpty(bookName) ? getResources().getString(R.string.default_web_title) : bookName);
                }
            }

            @Override
            public boolean onItemLongClick(ViewGroup viewGroup, View view, BookEntry.BookRealEntry.Book articleBean, int position) {
                return false;
            }
        });
        bookListView.setAdapter(adapter);
    }

    /**
     * Chooses the data source: search if a keyword is set, the user's own books if logged in with
     * position 0, otherwise the tag list; isLoadMore decides whether results are appended or
     * replace the list.
     */
    private void loadArticles(final boolean isLoadMore) {
        if (!TextUtils.isEmpty(keyword)) {
            loadSearchResults();
            return;
        }
        // Login state is read again on each load, so a login made since the last load takes effect
        // on the next refresh.
        userInfo = UserUtils.getLoginUser(this);
        if (userInfo != null && position == 0) {
            // Pull refresh and load-more are turned off for the user's own books, so this branch
            // normally runs only through the first load.
            bookListView.setCanRefreshLoad(false, false);

            if (userInfo != null) {
                bookService.fetchBook(this, offset, "20", userInfo.getUid(), userInfo.getToken(), new DataCallback() {
                    @Override
                    public void setData(Entry t) {
                        if (t != null) {
                            if (t instanceof BookEntry) {
                                BookEntry booksBase = (BookEntry) t;
                                // A non-zero error number counts as no data.
                                if (booksBase.getBookRealEntry().getError().getNo() == 0) {
                                    if (isLoadMore) {
                                        if (ListUtils.isNotEmpty(booksBase.getBookRealEntry().getArticletag().get(0).getArticle())) {
                                            articles.addAll(booksBase.getBookRealEntry().getArticletag().get(0).getArticle());
                                        } else {
                                            showToast("没有更多");
                                        }
                                        handler.sendEmptyMessage(STOP_REFRESHING);
                                    } else {
                                        // An empty first page in this branch leaves any earlier
                                        // articles in the list and only shows the empty text.
                                        if (booksBase.getBookRealEntry() != null && ListUtils.isNotEmpty(booksBase.getBookRealEntry().getArticletag()) && ListUtils.isNotEmpty(booksBase.getBookRealEntry().getArticletag().get(0).getArticle())) {
                                            articles.clear();
                                            articles.addAll(booksBase.getBookRealEntry().getArticletag().get(0).getArticle());
                                            handler.sendEmptyMessage(UPDATE_DATA);
                                        } else {
                                            hideProcessOverlay();
                                            noDataView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    // The cursor only moves when the list holds items; an empty
                                    // response leaves offset unchanged.
                                    if (articles.size() > 0) {
                                        offset = articles.get(articles.size() - 1).getOffset();
                                    }
                                } else {
                                    hideProcessOverlay();
                                    noDataView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
            }
        } else {
            // The tag list turns paging back on, since the own-book branch may have turned it off.
            bookListView.setCanRefreshLoad(true, true);
            // Path is built from the tag name, for example tag "news" requests
            // "news/epubarticleList", with a page size of 20.
            bookService.fetchBookTags(tagName + "/epubarticleList", offset, "20", this, new DataCallback() {
                @Override
                public void setData(Entry t) {
                    if (t != null && t instanceof BookEntry) {
                        BookEntry booksBase = (BookEntry) t;
                        if (isLoadMore) {
                            if (ListUtils.isNotEmpty(booksBase.getBookRealEntry().getArticletag().get(0).getArticle())) {
                                // positionNum is refreshed from each non-empty page, so the badge
                                // rule follows the latest response.
                                positionNum = booksBase.getBookRealEntry().getArticletag().get(0).getPhoneColumnProperty().getPositionNum();
                                articles.addAll(booksBase.getBookRealEntry().getArticletag().get(0).getArticle());
                            } else {
                                showToast("没有更多");
                            }
                            handler.sendEmptyMessage(STOP_REFRESHING);
                        } else {
                            if (booksBase.getBookRealEntry() != null && ListUtils.isNotEmpty(booksBase.getBookRealEntry().getArticletag()) && ListUtils.isNotEmpty(booksBase.getBookRealEntry().getArticletag().get(0).getArticle())) {
                                positionNum = booksBase.getBookRealEntry().getArticletag().get(0).getPhoneColumnProperty().getPositionNum();
                                articles.clear();
                                articles.addAll(booksBase.getBookRealEntry().getArticletag().get(0).getArticle());
                                handler.sendEmptyMessage(UPDATE_DATA);
                                // The title from the column property is used only when the launch
                                // extras gave no list name.
                                if (titleView != null && TextUtils.isEmpty(titleView.getText())) {
                                    titleView.setText(booksBase.getBookRealEntry().getArticletag().get(0).getPhoneColumnProperty().getName());
                                }
                            } else {
                                // Unlike the other branches, an empty first page here clears the
                                // list and redraws, so stale rows disappear behind the empty text.
                                articles.clear();
                                handler.sendEmptyMessage(UPDATE_DATA);
                                noDataView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (articles.size() > 0) {
                            offset = articles.get(articles.size() - 1).getOffset();
                        }
                    } else {
                        hideProcessOverlay();
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity; the callbacks post here to finish the pull gesture and redraw the adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_DATA:
                    // UPDATE_DATA follows a full reload: it calls refreshFinish and also hides the
                    // loading overlay.
                    stopLoadingMore();
                    adapter.notifyDataSetChanged();
                    hideProcessOverlay();
                    break;
                case STOP_REFRESHING:
                    // STOP_REFRESHING follows a load-more: it calls loadMoreFinish and redraws
                    // without touching the overlay.
                    stopRefreshing();
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Search is a single page: paging is turned off and every result replaces the list, with the
     * empty text shown when no article comes back.
     */
    private void loadSearchResults() {
        bookListView.setCanRefreshLoad(false, false);
        bookService.fetchByMessage(keyword, new DataCallback() {
            @Override
            public void setData(Entry t) {
                if (t != null && t instanceof BookEntry) {
                    BookEntry search = (BookEntry) t;
                    if (search.getBookRealEntry() != null && ListUtils.isNotEmpty(search.getBookRealEntry().getArticletag()) && ListUtils.isNotEmpty(search.getBookRealEntry().getArticletag().get(0).getArticle())) {
                        articles.clear();
                        articles.addAll(search.getBookRealEntry().getArticletag().get(0).getArticle());
                        handler.sendEmptyMessage(UPDATE_DATA);
                    } else {
                        hideProcessOverlay();
                        noDataView.setVisibility(View.VISIBLE);
                    }
                } else {
                    hideProcessOverlay();
                    noDataView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private static final int STOP_REFRESHING = 1;

    /**
     * Ends the load-more gesture with result code 0; used for STOP_REFRESHING.
     */
    private void stopRefreshing() {
        refreshLayout.loadMoreFinish(0);
    }

    private static final int UPDATE_DATA = 0;

    /**
     * Ends the pull-down refresh with result code 0; used for UPDATE_DATA.
     */
    private void stopLoadingMore() {
        refreshLayout.refreshFinish(0);
    }

    private void openEpub(String pathFile, int articleid, String epubName) {
        Intent intent = new Intent(this, EpubActivity.class);
        intent.putExtra("epub_path", pathFile);
        // The article id is passed as a string, for example 123 becomes "123".
        intent.putExtra("epub_id", articleid + "");
        intent.putExtra("epub_name", epubName);
        startActivity(intent);
    }

    /**
     * Downloads the book's archive in the background; only a progress report of exactly 100
     * continues to unpacking, and the overlay stays visible until prepareAndOpenEpub or onFailure
     * hides it.
     */
    private void downloadBook(String uri, final int articleid, final String epubName) {
        new DownloadTask(this, new DownloadTask.DownloadListener() {
            @Override
            public void onProgress(int progress) {
                if (progress == 100) {
                    showToast("下载完成");
                    prepareAndOpenEpub(uri, articleid, epubName);
                }
            }

            @Override
            public void onFailure() {
                // A failed download opens nothing.
                hideProcessOverlay();
                showToast("下载失败，请检查网络后重试");
            }
        }).execute(uri);
    }

    // Unpacks the downloaded archive into a temporary folder, packs it again as an .epub file and opens it.
    private void prepareAndOpenEpub(String uri, int articleid, String epubName) {
        String fileName = CacheFileUtils.getEpubName(uri.replaceFirst("slate://epub/", ""));
        String pathCache = getCacheDir().getAbsolutePath();
        File file = null;
        // Temporary unpack folder sits beside the final file, named after it with a trailing
        // underscore, so a name N gives cacheDir/N_ and cacheDir/N.epub.
        String preunzippingPath = pathCache + File.separator + fileName + "_";
        String pathFile = getCacheDir().getPath() + File.separator + fileName + ".epub";
        file = new File(pathFile);
        // A non-empty .epub from an earlier open is reused directly; an empty or missing file
        // triggers a fresh unpack and repack.
        if (file.exists() && new File(pathFile).length() > 0) {
            hideProcessOverlay();
            openEpub(pathFile, articleid, epubName);
        } else {
            String bookPath = CacheFileUtils.getBookPath(uri);
            try {
                // The third argument is a hash of the cache name, so the same name always produces
                // the same value.
                ZipUtil.unzip(bookPath, preunzippingPath, HashUtil.hash(fileName));
            } catch (ZipException e) {
                e.printStackTrace();
                // A damaged file or a wrong password: the reader is not opened.
                CacheFileUtils.deleteRecursively(new File(preunzippingPath));
                showToast("图书打开失败");
                hideProcessOverlay();
                return;
            }
            try {
                // The unpacked folder is packed again with null as the third argument.
                ZipUtil.zip(preunzippingPath, pathFile, null);
            } catch (ZipException e) {
                // On a packing failure both the partial .epub and the temporary folder are
                // removed, so the next tap starts over instead of reusing a broken file.
                CacheFileUtils.deleteRecursively(new File(pathFile));
                CacheFileUtils.deleteRecursively(new File(preunzippingPath));
                showToast("请检查网络，并重试");
                e.printStackTrace();
                hideProcessOverlay();
                return;
            }
            // The temporary folder is removed after a successful pack, so only the .epub stays in
            // the cache.
            CacheFileUtils.deleteRecursively(new File(preunzippingPath));
            hideProcessOverlay();
            openEpub(pathFile, articleid, epubName);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back view is the only id handled; other clicks do nothing.
        if (id == R.id.book_back) {
            finish();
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
    protected void onDestroy() {
        super.onDestroy();
    }
}
