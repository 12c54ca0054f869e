/*
 * Fetches the signed-in account's newest timeline page and, when the reply succeeds, replaces the
 * cached cards on the device with it. The constructor gets the shared TimelineDatabase and builds
 * the "data" field from uid and token. parseResponse then lets the base class parse before it
 * touches the cache.
 */
package cn.com.ralrinix.request;

import android.content.Context;

import cn.com.obrafen.BasicNameValuePair;
import cn.com.obrafen.NameValuePair;
import cn.com.ralrinix.database.TimelineDatabase;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Brings the signed-in account's newest cards to the device: form field data = {uid, token}; the
 * reply (a timeline page) replaces the account's cached timeline in TimelineDatabase.
 */
public class CardSyncRequest extends TimelineBaseRequest {
    private final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    private final TimelineDatabase cardStore;

    public CardSyncRequest(Context context, String uid, String token) {
        super("0", true, context);
        cardStore = TimelineDatabase.getInstance(context);
        JSONObject data = new JSONObject();
        putParam(data, "uid", uid);
        putParam(data, "token", token);
        params.add(new BasicNameValuePair("data", data.toString()));
    }

    @Override
    protected ArrayList<NameValuePair> getParams() {
        return params;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // Parsing has to come first, because getResult and its error code are only filled after
        // the base class reads the reply.
        super.parseResponse(json);
        // On a non-zero error the old cache is left as it was. On success it is cleared before
        // saving, so afterwards it holds only this page.
        if (getResult().getError().getNo() == 0) {
            cardStore.clearCards();
            cardStore.saveCards(getResult());
        }
    }

    @Override
    protected String getUrl() {
        return ApiConfig.getCardSyncUrl();
    }
}
