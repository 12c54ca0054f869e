/*
 * Uses the same parse path as book details, but the URL comes from a column id, top and limit. The
 * Gson-parsed BookEntry is handed out as the wider Entry type.
 */
package cn.com.obrafen.request;

import cn.com.obrafen.model.BookEntry;
import cn.com.drararel.model.Entry;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 根据书的标签获取图书
 *
 */
public class BookTagRequest extends BaseRequest {


    private String url;
    private BookEntry bookEntry = new BookEntry();

    public BookTagRequest(String columnId, String top, String limit) {
        url = UrlBuilder.bookTagUrl(columnId, top, limit);
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null)
            return;
        Gson gson = new Gson();
        bookEntry.setBookRealEntry(gson.fromJson(jsonObject.toString(), BookEntry.BookRealEntry.class));
    }

    @Override
    protected void onResult(String data) {
    }

    /**
     * Callers get the static type Entry, so reaching BookEntry-specific members needs a cast.
     */
    public Entry getBookEntry() {
        return bookEntry;
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

}
