package cn.com.ralrinix.request;

import android.content.Context;

import cn.com.ralrinix.database.CardDatabase;
import cn.com.ralrinix.model.Card;

import org.json.JSONObject;

public class ArticleCardRequest extends TimelineBaseRequest {
    private String url;
    private CardDatabase cardDatabase;

    public ArticleCardRequest(Context mContext, String articleId, String issueId, String uid) {
        super("", false,mContext);
        this.cardDatabase = CardDatabase.getInstance(mContext);
        url = ApiConfig.getArticleCardUrl(articleId, issueId, uid);
    }

    @Override
    protected void parseResponse(JSONObject json) {
        super.parseResponse(json);
    }

    @Override
    protected Card loadCard() {
        Card card = getCard();
        if (card instanceof Card) {
            cardDatabase.clear();
            cardDatabase.save(card);
        }
        return card;
    }

    @Override
    protected String getUrl() {
        return url;
    }
}
