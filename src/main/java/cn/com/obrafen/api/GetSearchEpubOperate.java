/*
 * Searches books by a message string and maps the whole JSON response with Gson onto
 * BookEntry.BookRealEntry, held in the single BookEntry returned by getData.
 */
package cn.com.obrafen.api;

import cn.com.obrafen.model.BookEntry;
import cn.com.obrafen.request.UrlBuilder;

import com.google.gson.Gson;

import org.json.JSONObject;

public class GetSearchEpubOperate extends BaseOperate {
	private String url;
	private BookEntry bookEntry = new BookEntry();

	public GetSearchEpubOperate(String msg) {
		// The URL is fixed at construction, and no response text is cached.
		url = UrlBuilder.bookSearchUrl(msg);
	}

	@Override
	protected void saveData(String str) {


	}

	@Override
	protected String getDefaultFileName() {

		return null;
	}

	@Override
	protected String getUrl() {

		return url;
	}

	@Override
	protected void handler(JSONObject json) {
		if (json != null) {
			bookEntry.setBookRealEntry(new Gson().fromJson(json.toString(),
					BookEntry.BookRealEntry.class));

		}
	}

	public BookEntry getData() {
		return bookEntry;
	}
}
