/*
 * Gets the tag names of the user's reading history and followed columns and copies them into the
 * two lists of entry. A reply without data throws IllegalStateException before either list
 * changes.
 */
package cn.com.obrafen.request;

import android.content.Context;

import cn.com.obrafen.model.UserRecommendEntry;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tags of the user's reading history and of the columns the user follows:
 * {"data":{"reading_history_tags":[...],"following_tags":[...]}}.
 */
public class RecommendRequest extends BaseRequest {
    private final UserRecommendEntry entry = new UserRecommendEntry();

    public RecommendRequest(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public UserRecommendEntry getEntry() {
        return entry;
    }

    @Override
    protected String getUrl() {
        return UrlBuilder.userRecommendTagUrl(context);
    }

    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            throw new IllegalStateException("no data");
        }
        copy(data.optJSONArray("reading_history_tags"), entry.reading_history_tags);
        copy(data.optJSONArray("following_tags"), entry.following_tags);
    }

    /**
     * Clears first, so a missing array leaves that list empty rather than keeping old tags; items
     * are read as strings, so numbers become their text.
     */
    private static void copy(JSONArray array, java.util.List<String> into) {
        into.clear();
        if (array == null) return;
        for (int i = 0; i < array.length(); i++) {
            into.add(array.optString(i));
        }
    }
}
