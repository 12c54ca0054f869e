package cn.com.obrafen.listener;

/**
 * A view's hook into the main screen (CommonMainActivity.addActivityCallback): the screen tells
 * every registered view to redraw (onRefresh, e.g. after an article was read), that a column was
 * selected (onTagSelected with its tag name), that a result came back (onResult) or an action was
 * cancelled, and when the view's page is shown or hidden (onAttach / onDetach). A view overrides
 * what it needs.
 */
public abstract class ActivityCallback {

    public void onRefresh() {
    }

    public void onCancel() {
    }

    public void onResult(Object object) {
    }

    public void onTagSelected(Object tagName) {
    }

    public void onAttach() {
    }

    public void onDetach() {
    }
}
