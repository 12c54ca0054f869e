/*
 * Loads the comments of several cards in one GET and groups them by card, along with profiles of
 * the commenters. The constructor joins the card ids and keeps the paging cursor. getUrl puts the
 * ids, the cursor and the direction into the path, with no form parameters. parseResponse appends
 * each card's comment group and each user to the one MultiComment, which getResult exposes.
 */
package cn.com.ralrinix.request;

import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.model.UserInfo;
import cn.com.ralrinix.model.Card;
import cn.com.ralrinix.model.MultiComment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The comments of several cards, newer (isGetNewData) or older than the comment commentId
 * (0: the newest). GET; reply {"comment":[{cardid, list:[{id, uid, cardid, time, content,
 * isdel}]}], "user":[{uid, username, nickname, avatar}]}.
 */
public class CommentListRequest extends DataFetchMode {
    private final MultiComment result = new MultiComment();
    private final String cardIds;
    private final int commentId;
    private final boolean isGetNewData;

    public CommentListRequest(ArrayList<Card.CardItem> items, int commentId, boolean isGetNewData) {
        // Joins the ids with commas and no comma at the end: cards 12, 15 and 20 give "12,15,20".
        // An empty list gives "".
        StringBuilder ids = new StringBuilder();
        for (Card.CardItem item : items) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(item.getId());
        }
        this.cardIds = ids.toString();
        this.commentId = commentId;
        this.isGetNewData = isGetNewData;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        JSONArray comments = json.optJSONArray("comment");
        // A missing "comment" array gives n = 0, so the loop is skipped. Entries that are not
        // objects are skipped without stopping the loop.
        for (int i = 0, n = comments == null ? 0 : comments.length(); i < n; i++) {
            JSONObject commentJson = comments.optJSONObject(i);
            if (commentJson == null) {
                continue;
            }
            MultiComment.Comment comment = new MultiComment.Comment();
            comment.setCardId(commentJson.optInt("cardid", 0));
            JSONArray list = commentJson.optJSONArray("list");
            for (int j = 0, m = list == null ? 0 : list.length(); j < m; j++) {
                JSONObject itemJson = list.optJSONObject(j);
                if (itemJson == null) {
                    continue;
                }
                MultiComment.CommentItem item = new MultiComment.CommentItem();
                item.setId(itemJson.optInt("id", 0));
                item.setUid(itemJson.optString("uid", ""));
                // A comment with no "cardid" of its own takes the card id of its enclosing group.
                item.setCardId(itemJson.optInt("cardid", comment.getCardId()));
                item.setTime(itemJson.optString("time", ""));
                item.setContent(itemJson.optString("content", ""));
                item.setIsdel(itemJson.optInt("isdel", 0));
                comment.getCommentItemList().add(item);
            }
            // Groups are only ever added to the existing list, so every parse by this instance
            // adds to what is already there.
            result.getCommentList().add(comment);
        }
        JSONArray users = json.optJSONArray("user");
        for (int i = 0, n = users == null ? 0 : users.length(); i < n; i++) {
            JSONObject userJson = users.optJSONObject(i);
            if (userJson == null) {
                continue;
            }
            UserInfo info = new UserInfo();
            info.setUid(userJson.optString("uid", ""));
            info.setUserName(userJson.optString("username", ""));
            info.setNickName(userJson.optString("nickname", ""));
            info.setAvatar(userJson.optString("avatar", ""));
            // Users are keyed by uid. A uid that appears twice keeps the later entry, and a user
            // with no uid is stored under "".
            result.getUserInfoMap().put(info.getUid(), info);
        }
    }

    public MultiComment getResult() {
        return result;
    }

    @Override
    protected String getUrl() {
        // With cardIds "12,15", commentId 0 and isGetNewData true, this appends
        // "/cardids/12,15/comment_id/0/new/1".
        return ApiConfig.getCommentListUrl() + "/cardids/" + cardIds + "/comment_id/" + commentId
                + "/new/" + (isGetNewData ? 1 : 0);
    }
}
