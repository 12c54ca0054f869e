package cn.com.ralrinix.database;

import android.content.Context;

import cn.com.ralrinix.model.Card;

/**
 * Cache of the public card timeline (the square). It is kept in UserCardInfoDatabase, whose rows
 * are grouped by a key, under the key SQUARE, apart from every account's own cards.
 */
public class CardStore {
    private static final String SQUARE = "square";
    private static CardStore sInstance;
    private final UserCardInfoDatabase database;

    public static synchronized CardStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CardStore(context.getApplicationContext());
        }
        return sInstance;
    }

    private CardStore(Context context) {
        database = UserCardInfoDatabase.getInstance(context);
    }

    /** The cached page of cards older than timelineId ("0": the newest page). */
    public Card getCard(String timelineId) {
        return database.loadCards(timelineId, SQUARE);
    }

    /** Adds or updates the cards of a page. */
    public void saveCard(Card card) {
        database.saveCards(card, SQUARE);
    }
}
