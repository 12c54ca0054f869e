package cn.com.obrafen.views;

import android.view.View;
import android.widget.AbsListView;

import cn.com.drararel.SlateApplication;
import cn.com.obrafen.CommonArticleActivity;
import cn.com.obrafen.CommonMainActivity;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.index.IndexView;
import cn.com.obrafen.views.index.IssueListView;
import cn.com.obrafen.views.util.ImageHelper;

import java.util.List;
import java.util.Observable;

/**
 * The main screen of the views module, which hosts the home index (getMainView): it passes the
 * screen's pause and resume to the index pages (getLifecycleObservable), moves the index's nav
 * bar with the lists, and opens the articles and the issue list that the index asks for.
 */
public abstract class ViewsMainActivity extends CommonMainActivity {

    /** Screen events passed to the index pages. */
    public enum LifecycleEvent {
        PAUSE, RESUME, DESTROY
    }

    /** Observable whose observers get each LifecycleEvent of the screen. */
    public static class LifecycleObservable extends Observable {
        public void dispatch(LifecycleEvent event) {
            setChanged();
            notifyObservers(event);
        }
    }

    private final LifecycleObservable lifecycleObservable = new LifecycleObservable();
    private IndexView indexView;
    private IssueListView issueListView;

    public Observable getLifecycleObservable() {
        return lifecycleObservable;
    }

    /** The home index (column bar and column pages), made on first use. */
    public IndexView getMainView() {
        if (indexView == null) {
            indexView = new IndexView(this);
        }
        return indexView;
    }

    /**
     * Moves the index's nav bar (and its shadow) with the list: 0 fully shown, -navHeight hidden.
     */
    public void setShadowPadding(int padding) {
        getMainView().setShadowPadding(padding);
    }

    /** Whether the index's nav bar hides while the lists scroll. */
    public boolean isIndexScrollable() {
        return SlateApplication.settings.getNavHide() == 1;
    }

    /**
     * First list header of a column page: keeps the rows below the nav bar when the nav bar floats
     * over the list (nav-hiding mode); no height otherwise.
     */
    public View createPlaceholderView() {
        View view = new View(this);
        int height = isIndexScrollable() ? IndexView.navHeight : 0;
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        return view;
    }

    /** Opens the tapped article; the reader pages through the articles of its column. */
    public void onArticleItemClick(List<ArticleItem> articles, ArticleItem article, int position) {
        ImageHelper.openArticle(this, article, CommonArticleActivity.ListType.Default);
    }

    /**
     * Shows the list of issues (back issues) over the screen, under the loading overlay that the
     * list drives; back closes it.
     */
    public void setIssueListData() {
        if (issueListView == null) {
            issueListView = new IssueListView(this);
            android.view.ViewGroup content = (android.view.ViewGroup) findViewById(android.R.id.content);
            issueListView.getRootView().setClickable(true);
            content.addView(issueListView.getRootView(), 1);
            issueListView.loadData(false, "0");
        }
        issueListView.getRootView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (issueListView != null && issueListView.getRootView().getVisibility() == View.VISIBLE) {
            issueListView.getRootView().setVisibility(View.GONE);
            hideProcessOverlay();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleObservable.dispatch(LifecycleEvent.RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleObservable.dispatch(LifecycleEvent.PAUSE);
    }

    @Override
    protected void onDestroy() {
        lifecycleObservable.dispatch(LifecycleEvent.DESTROY);
        if (indexView != null) {
            indexView.destroy();
        }
        super.onDestroy();
    }
}
