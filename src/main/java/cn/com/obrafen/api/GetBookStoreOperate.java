/*
 * Requests books for a tag with the given top and limit values and parses the whole reply with
 * Gson into the entry returned by getDatas.
 */
package cn.com.obrafen.api;

import cn.com.obrafen.model.BookEntry;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.drararel.model.Entry;

import com.google.gson.Gson;

import org.json.JSONObject;

public class GetBookStoreOperate extends BaseOperate {
    private BookEntry bookEntry;
    private String url;

    public GetBookStoreOperate(String tag, String top, String limit) {
        bookEntry = new BookEntry();
        // The URL is fixed at construction, so other arguments need a new operation.
        url = UrlBuilder.bookTagUrl(tag, top, limit);
    }

    //返回要本次下载存的文件名（和配置文件保存的path相对应）
    @Override
    protected String getDefaultFileName() {
        return null;
    }

    //保存（数据存储）
    @Override
    protected void saveData(String responseString) {

    }

    @Override
    protected String getUrl() {
        return url;
    }

    //处理json
    @Override
    protected void handler(JSONObject json) {
        // A null reply leaves the entry empty.
        if (json == null) {
            return;
        }
        bookEntry.setBookRealEntry(new Gson().fromJson(json.toString(), BookEntry.BookRealEntry.class));
    }

    public Entry getDatas() {
        return this.bookEntry;
    }
}
