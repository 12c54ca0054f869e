package cn.com.ralrinix.listener;

/**
 * Told when the user's card setup (registration, then following recommended users) is complete.
 */
public interface CardCallback {
    void onReady();
}
