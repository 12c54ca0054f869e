/*
 * Loads a card timeline for user uid, adding the viewing user's uid to the address when someone is
 * logged in, and mirrors the results into a local card database. After the base class parses a
 * reply, a request with timeline id "0" clears that user's cached cards before the new ones are
 * saved. loadCard reads cached cards for the same timeline id and uid.
 */
package cn.com.ralrinix.request;

import android.content.Context;

import cn.com.ralrinix.database.UserCardInfoDatabase;
import cn.com.ralrinix.model.Card;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;

import org.json.JSONObject;

/**
 * 读取卡片流
 */
public class TimelineCardRequest extends TimelineBaseRequest {
    /**
     * Stays empty when nobody is logged in, so the address then carries an empty customer_uid
     * segment.
     */
    private String customerUid = "";
    private String uid;

    private UserCardInfoDatabase cache;

    public TimelineCardRequest(Context context, String tuid, String timelineId,
                               boolean refreshLocalData) {
        super(timelineId, refreshLocalData, context);
        this.uid = tuid;
        cache = UserCardInfoDatabase.getInstance(context);
        UserInfo user = UserUtils.getLoginUser(context);
        if (user != null) {
            customerUid = user.getUid();
        }
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {
        super.parseResponse(jsonObject);
        Card card = getResult();
        // getResult is typed as Card, so this check fails only when the result is null; a null
        // result clears and saves nothing.
        if (card instanceof Card) {
            // Clearing only for "0" means other timeline ids add to the cache instead of replacing
            // it.
            if (timelineId.equals("0")) {
                cache.clearCards(uid);
            }

            cache.saveCards(card, uid);
        }
    }

    @Override
    protected Card loadCard() {
        return cache.loadCards(timelineId, uid);
    }

    @Override
    protected String getUrl() {
        // E.g. uid "5" and customer "9" give the base address + "/uid/5/customer_uid/9", followed
        // by urlSuffix from the base class.
        return ApiConfig.getTimelineCardUrl() +
                "/uid/" + uid +
                "/customer_uid/" + customerUid +
                urlSuffix;
    }
}
