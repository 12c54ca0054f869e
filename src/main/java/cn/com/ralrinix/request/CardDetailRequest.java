/*
 * Fetches one card's detail by id and writes the raw response text to a cache file whose path
 * comes from the card id; loadCard returns null here, so this class builds no card object itself.
 */
package cn.com.ralrinix.request;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.model.Card;
import cn.com.ralrinix.util.AppConfig;
import cn.com.obrafen.util.CacheFileUtils;

public class CardDetailRequest extends TimelineBaseRequest {

    private String cardId = "";

    public CardDetailRequest(String cardId) {
        super("0", false,null);
        this.cardId = cardId;
    }

    @Override
    protected void onResult(String rawData) {
        // The path written is the one getCacheKey returns, so the cache key and the stored file
        // always match.
        CacheFileUtils.writeCachedText(getCacheKey(), rawData);
    }

    @Override
    protected String getCacheKey() {
        return AppConfig.getCardCachePath(cardId);
    }

    @Override
    protected Card loadCard() {
        return null;
    }

    @Override
    protected String getUrl() {
        String url = ApiConfig.getCardUrl(cardId);
        UserInfo user = UserUtils.getLoginUser(getContext());
        // A logged-in user's uid is appended as a customer_uid path segment; with no login user
        // the bare card URL is used.
        if (user != null)
            url += "/customer_uid/" + user.getUid();

        return url;
    }

}
