/*
 * Loads the messages a user has received since a cursor, through a GET whose path carries uid and
 * lastId. parseResponse stores the server's new cursor and appends each message item to result,
 * which getResult exposes.
 */
package cn.com.ralrinix.request;

import cn.com.drararel.http.DataFetchMode;
import cn.com.ralrinix.model.Message;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's messages newer than the last one read (lastId). GET; reply
 * {"last_id":"..", "message":[{type, cardid, content, comment_num, fans_num}]}.
 */
public class MessageListRequest extends DataFetchMode {
    private final Message result = new Message();
    private final String uid;
    private final String lastId;

    public MessageListRequest(String uid, String lastId) {
        this.uid = uid;
        this.lastId = lastId;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // If the reply has no "last_id", the cursor that was sent is kept, so the next call asks
        // for the same range again.
        result.setLastId(json.optString("last_id", lastId));
        JSONArray list = json.optJSONArray("message");
        // A missing "message" array gives zero passes, and entries that are not objects are
        // skipped.
        for (int i = 0, n = list == null ? 0 : list.length(); i < n; i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Message.MessageItem message = new Message.MessageItem();
            message.setType(item.optInt("type", 0));
            message.setCardid(item.optInt("cardid", 0));
            message.setContent(item.optString("content", ""));
            message.setCommentNum(item.optInt("comment_num", 0));
            message.setFansNum(item.optInt("fans_num", 0));
            result.getMessageList().add(message);
        }
    }

    public Message getResult() {
        return result;
    }

    @Override
    protected String getUrl() {
        // With uid "7" and lastId "30", this appends "/uid/7/last_id/30".
        return ApiConfig.getMessageListUrl() + "/uid/" + uid + "/last_id/" + lastId;
    }
}
