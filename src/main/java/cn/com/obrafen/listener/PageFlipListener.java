package cn.com.obrafen.listener;

/**
 * Told each time the reader flips a page of the article pager.
 */
public interface PageFlipListener {

    void onFlip();
}
