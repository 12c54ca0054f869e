package cn.com.ralrinix.request;

import android.content.Context;

import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.net.result.FetchResult;
import cn.com.drararel.util.ListUtils;
import cn.com.ralrinix.model.Card;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of a card timeline. The page is named by a timeline id ("0": the newest page) and a
 * direction (getNew: the cards newer than the id, else the older ones), sent as the URL suffix
 * "/timeline_id/&lt;id&gt;/new/&lt;1|0&gt;". The reply is {"error":{"code","msg"}, "card":[...],
 * "user":[{uid, username, nickname, avatar}]}; each card has the fields of Card.CardItem under the
 * names id, uid, appId, type, fuid, contents, comment_num, fav_num, timeLineId, is_del, is_fav,
 * title, time. A subclass may keep pages in a local cache: loadCard reads the cached page.
 */
public abstract class TimelineBaseRequest extends DataFetchMode {
    protected String timelineId;
    protected String urlSuffix;
    /** Key of this page in the local cache: its timeline id. */
    protected String cacheKey;
    /** Filled in place, so the object handed out before the request runs gets the page. */
    private final Card result = new Card();

    public TimelineBaseRequest(String timelineId, boolean getNew, Context context) {
        this.timelineId = timelineId;
        this.context = context;
        this.cacheKey = timelineId;
        this.urlSuffix = "/timeline_id/" + timelineId + "/new/" + (getNew ? 1 : 0);
    }

    /** The page read from the reply (or from the cache). */
    public Card getResult() {
        return result;
    }

    /** The cached page of this request, or null when there is no cache. */
    protected Card loadCard() {
        return null;
    }

    @Override
    protected FetchResult loadFromCache() {
        FetchResult fetchResult = new FetchResult();
        Card card = loadCard();
        if (card != null && ListUtils.isNotEmpty(card.getCardItemList())) {
            fill(card);
            fetchResult.fromCache = true;
            return fetchResult;
        }
        // No card cache: the saved reply text, for a request with a cache key.
        return super.loadFromCache();
    }

    @Override
    protected void parseResponse(JSONObject json) {
        if (json == null) {
            return;
        }
        Card card = new Card();
        JSONObject errorJson = json.optJSONObject("error");
        if (errorJson != null) {
            ErrorInfo error = new ErrorInfo();
            error.setNo(errorJson.optInt("code", 0));
            error.setDesc(errorJson.optString("msg", ""));
            card.setError(error);
        }
        JSONArray cards = json.optJSONArray("card");
        for (int i = 0, n = cards == null ? 0 : cards.length(); i < n; i++) {
            JSONObject item = cards.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Card.CardItem cardItem = new Card.CardItem();
            cardItem.setId(item.optString("id", ""));
            cardItem.setUid(item.optString("uid", ""));
            cardItem.setAppId(item.optInt("appId", 0));
            cardItem.setType(item.optInt("type", 0));
            cardItem.setFuid(item.optString("fuid", ""));
            cardItem.setContents(item.optString("contents", ""));
            cardItem.setCommentNum(item.optInt("comment_num", 0));
            cardItem.setFavNum(item.optInt("fav_num", 0));
            cardItem.setTimeLineId(item.optString("timeLineId", ""));
            cardItem.setIsDel(item.optInt("is_del", 0));
            cardItem.setIsFav(item.optInt("is_fav", 0));
            cardItem.setTitle(item.optString("title", ""));
            cardItem.setTime(item.optString("time", ""));
            card.getCardItemList().add(cardItem);
        }
        JSONArray users = json.optJSONArray("user");
        for (int i = 0, n = users == null ? 0 : users.length(); i < n; i++) {
            JSONObject item = users.optJSONObject(i);
            if (item == null) {
                continue;
            }
            UserInfo info = new UserInfo();
            info.setUid(item.optString("uid", ""));
            info.setUserName(item.optString("username", ""));
            info.setNickName(item.optString("nickname", ""));
            info.setAvatar(item.optString("avatar", ""));
            card.getUserInfoMap().put(info.getUid(), info);
        }
        fill(card);
    }

    private void fill(Card card) {
        result.setUid(card.getUid());
        result.setError(card.getError());
        result.getCardItemList().clear();
        result.getCardItemList().addAll(card.getCardItemList());
        result.getUserInfoMap().putAll(card.getUserInfoMap());
    }
}
