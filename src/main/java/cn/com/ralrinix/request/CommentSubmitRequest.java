/*
 * Submits one comment by packing its uid, card id, time and content into a JSON object, which
 * travels as a single "data" form parameter. Any error code and message in the reply are copied
 * into an ErrorInfo. If building the JSON throws, the exception is printed and setParams is never
 * called, so params stays null.
 */
package cn.com.ralrinix.request;

import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.BasicNameValuePair;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.http.DataFetchMode;
import cn.com.ralrinix.model.MultiComment;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 评论提交接口
 */
public class CommentSubmitRequest extends DataFetchMode {

    /**
     * Allocated in the constructor, so callers can read it even when no error came back.
     */
    private ErrorInfo response;
    private ArrayList<NameValuePair> params;

    protected CommentSubmitRequest(MultiComment.CommentItem commentItem) {
        response = new ErrorInfo();
        ArrayList<NameValuePair> temList = new ArrayList<NameValuePair>();

        JSONObject json = new JSONObject();
        try {
            putParam(json, "uid", commentItem.getUid());
            // The card id is concatenated with an empty string so it is stored as text.
            putParam(json, "cardid", commentItem.getCardId() + "");
            putParam(json, "time", commentItem.getTime());
            putParam(json, "content", commentItem.getContent());
            // The JSON is turned into a string, and the server receives it as the value of one
            // form field, not as a raw body.
            temList.add(new BasicNameValuePair("data", json.toString()));
            setParams(temList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResult(String jsonString) {
        // 不做处理
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {
        // Only a nested "error" object is read, and a reply without one leaves the ErrorInfo at
        // its defaults.
        JSONObject error = jsonObject.optJSONObject("error");
        if (error != null) {
            // An absent code or msg falls back to 0 or an empty string.
            response.setNo(error.optInt("code", 0));
            response.setDesc(error.optString("msg", ""));
        }
    }

    public ErrorInfo getResponse() {
        return response;
    }

    protected void setParams(ArrayList<NameValuePair> params) {
        this.params = params;
    }

    @Override
    protected ArrayList<NameValuePair> getParams() {
        return params;
    }

    @Override
    protected String getUrl() {
        return ApiConfig.getCommentSubmitUrl();
    }

    @Override
    protected String getRawBody() {
        return null;
    }
}
