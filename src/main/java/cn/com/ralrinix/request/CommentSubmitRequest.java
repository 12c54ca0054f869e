package cn.com.ralrinix.request;

import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.RequestParam;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.request.BaseSlateRequest;
import cn.com.ralrinix.model.MultiComment;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 评论提交接口
 */
public class CommentSubmitRequest extends BaseSlateRequest {

    private ErrorInfo response;
    private ArrayList<RequestParam> params;

    protected CommentSubmitRequest(MultiComment.CommentItem commentItem) {
        response = new ErrorInfo();
        ArrayList<RequestParam> temList = new ArrayList<RequestParam>();

        JSONObject json = new JSONObject();
        try {
            putValue(json, "uid", commentItem.getUid());
            putValue(json, "cardid", commentItem.getCardId() + "");
            putValue(json, "time", commentItem.getTime());
            putValue(json, "content", commentItem.getContent());
            temList.add(new NameValuePair("data", json.toString()));
            setParams(temList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleData(String jsonString) {
        // 不做处理
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {
        JSONObject error = jsonObject.optJSONObject("error");
        if (error != null) {
            response.setNo(error.optInt("code", 0));
            response.setDesc(error.optString("msg", ""));
        }
    }

    public ErrorInfo getResponse() {
        return response;
    }

    protected void setParams(ArrayList<RequestParam> params) {
        this.params = params;
    }

    @Override
    protected ArrayList<RequestParam> getParams() {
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
