package cn.com.ralrinix.listener;

/**
 * Told when one of the signed-in user's cards changes.
 */
public interface CardListener {
    void onUpdated(int cardId);

    void onRemoved(int cardId);

    void onChanged(int cardId);

    void onAdded(int cardId);
}
