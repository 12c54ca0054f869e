package cn.com.ralrinix;

/**
 * Listeners told when the signed-in user's cards or follows change on the server (card deleted,
 * users unfollowed): listener for every change, refreshListener for changes made from a list that
 * must reload.
 */
public class UserEvents {

    public interface Listener {
        /** count cards were added or removed. */
        void onCardsChanged(int count);

        /** count users were unfollowed. */
        void onFollowChanged(int count);
    }

    public interface RefreshListener {
        void onFollowChanged(int count);
    }

    public static Listener listener;
    public static RefreshListener refreshListener;
}
