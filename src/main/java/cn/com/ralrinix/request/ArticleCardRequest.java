/*
 * Requests the card for one article within an issue for a user. When a card comes back, it is
 * stored in the user card database under the request URL, replacing whatever was stored under that
 * URL before.
 */
package cn.com.ralrinix.request;

import android.content.Context;

import cn.com.ralrinix.database.UserCardInfoDatabase;
import cn.com.ralrinix.model.Card;

import org.json.JSONObject;

public class ArticleCardRequest extends TimelineBaseRequest {
    private String url;
    private UserCardInfoDatabase cardDatabase;

    public ArticleCardRequest(Context mContext, String articleId, String issueId, String uid) {
        super("", false,mContext);
        this.cardDatabase = UserCardInfoDatabase.getInstance(mContext);
        url = ApiConfig.getArticleCardUrl(articleId, issueId, uid);
    }

    @Override
    protected void parseResponse(JSONObject json) {
        super.parseResponse(json);
    }

    @Override
    protected Card loadCard() {
        Card card = getResult();
        // instanceof is false for null, so an absent result leaves the stored cards untouched;
        // clearing first keeps only the latest card under this URL.
        if (card instanceof Card) {
            cardDatabase.clearCards(url);
            cardDatabase.saveCards(card, url);
        }
        return card;
    }

    @Override
    protected String getUrl() {
        return url;
    }
}
