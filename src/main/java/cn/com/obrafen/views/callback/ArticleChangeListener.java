package cn.com.obrafen.views.callback;

/**
 * Told which article of a list the reader has moved to, so the list can follow it.
 */
public interface ArticleChangeListener {
    void onArticleChange(int position);
}
