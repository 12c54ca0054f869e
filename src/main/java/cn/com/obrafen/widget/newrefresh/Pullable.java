package cn.com.obrafen.widget.newrefresh;

/**
 * A content view of PullToRefreshLayout that tells whether it may be pulled.
 */
public interface Pullable {

    /** True when the content is at its top, so a pull down starts a refresh. */
    boolean canPullDown();

    /** True when the content is at its end, so a pull up starts loading more. */
    boolean canPullUp();
}
