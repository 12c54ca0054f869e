/*
 * Builds a book-list request: the constructor fixes the URL from top and limit and a JSON body
 * with uid, token and app id, and parseResponse maps the reply with Gson into the BookEntry that
 * getEntry hands out.
 */
package cn.com.obrafen.request;

import android.content.Context;

import cn.com.obrafen.model.BookEntry;
import cn.com.drararel.model.Entry;

import cn.com.obrafen.util.AppConfig;

import com.google.gson.Gson;

import org.json.JSONObject;

public class BookRequest extends BaseRequest {
    private BookEntry bookEntry = new BookEntry();

    private String url;

    private String postBody;// 请求参数

    public BookRequest(Context context, String top, String limit, String uid,
                       String token) {
        url = UrlBuilder.getBookUrl(top, limit);
        // JSONObject.quote escapes each value and wraps it in quotes, so uid 42 and token ab
        // become "uid":"42","usertoken":"ab"; a null uid turns into the string "null".
        postBody = "{\"uid\":" + JSONObject.quote(String.valueOf(uid)) + ",\"usertoken\":"
                + JSONObject.quote(String.valueOf(token))
                + ",\"appid\":\"" + AppConfig.getAppId() + "\"}";
    }

    @Override
    protected void onResult(String rawData) {

    }

    @Override
    protected void parseResponse(JSONObject json) {
        if (json == null)
            return;
        bookEntry.setBookRealEntry(new Gson().fromJson(json.toString(),
                BookEntry.BookRealEntry.class));
    }

    @Override
    protected String getRequestBody() {
        return postBody;
    }

    @Override
    protected String getUrl() {
        return url;
    }

    public Entry getEntry() {
        return bookEntry;
    }

    @Override
    protected String getCacheKey() {
        return null;
    }
}
