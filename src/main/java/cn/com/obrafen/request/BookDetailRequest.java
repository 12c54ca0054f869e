/*
 * Fetches details for the books named by an ids string. The URL is built once in the constructor.
 * parseResponse maps the whole JSON reply with Gson into a BookEntry.BookRealEntry and stores it
 * in the BookEntry that getBookEntry returns.
 */
package cn.com.obrafen.request;

import cn.com.obrafen.model.BookEntry;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 图书列表,根据书的ids
 *
 */
public class BookDetailRequest extends BaseRequest {


    private String url;
    /**
     * Created when the request is built, so getBookEntry returns an object even when parseResponse
     * stops early on a null reply.
     */
    private BookEntry bookEntry = new BookEntry();

    public BookDetailRequest(String ids) {
        url = UrlBuilder.bookDetailUrl(ids);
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

    public BookEntry getBookEntry() {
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
