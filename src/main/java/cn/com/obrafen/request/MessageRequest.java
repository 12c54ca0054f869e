/*
 * Sends the keyword to the book search and maps the whole reply onto BookEntry.BookRealEntry with
 * Gson.
 */
package cn.com.obrafen.request;

import cn.com.obrafen.model.BookEntry;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Searches the e-books by keyword; the reply has the BookEntry.BookRealEntry shape.
 */
public class MessageRequest extends BaseRequest {
    private final BookEntry entry = new BookEntry();
    private final String message;

    public MessageRequest(String message) {
        this.message = message;
    }

    public BookEntry getEntry() {
        return entry;
    }

    @Override
    protected String getUrl() {
        return UrlBuilder.bookSearchUrl(message);
    }

    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        // The JSONObject is turned back into text so that Gson can bind it by field names.
        entry.setBookRealEntry(new Gson().fromJson(json.toString(), BookEntry.BookRealEntry.class));
    }
}
