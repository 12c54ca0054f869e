/*
 * Timeline card request that saves parsed Card results to CardStore and reads cached cards back by
 * cacheKey; the base class does the posting and parsing, and the URL joins the timeline URL,
 * urlSuffix and the logged-in user's uid.
 */
package cn.com.ralrinix.request;

import android.content.Context;

import org.json.JSONObject;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.database.CardStore;
import cn.com.ralrinix.model.Card;

public class TimelineCardRequest2 extends TimelineBaseRequest {
    private CardStore cardStore;
    private Context context;

    public TimelineCardRequest2(Context con, String postData, boolean getNew) {
        super(postData, getNew, con);
        cardStore = CardStore.getInstance(con);
        context = con;
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {
        super.parseResponse(jsonObject);
        // Only saved when the base parse produced a Card; any other result, including null, skips
        // the store.
        if (getResult() instanceof Card) {
            cardStore.saveCard(getResult());
        }
    }

    @Override
    protected Card loadCard() {
        return cardStore.getCard(cacheKey);
    }

    @Override
    protected String getUrl() {
        String uri = ApiConfig.getTimelineUrl() + urlSuffix;
        UserInfo info = UserUtils.getLoginUser(context);
        if (info != null) {
            uri += "/customer_uid/" + info.getUid();
        }
        return uri;
    }

}
