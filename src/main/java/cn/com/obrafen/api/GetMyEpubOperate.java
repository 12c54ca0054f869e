/*
 * Requests the user's books. The constructor fixes a paged URL from top and limit and a JSON body
 * with uid, user token and app id. handler maps the whole response through Gson into a
 * BookRealEntry held by the BookEntry that getDatas returns.
 */
package cn.com.obrafen.api;

import android.content.Context;

import cn.com.obrafen.model.BookEntry;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.drararel.model.Entry;

import com.google.gson.Gson;

import org.json.JSONObject;

public class GetMyEpubOperate extends BaseOperate {
    private String url;
    private String paramJson;
    private BookEntry bookEntry = new BookEntry();

    /**
     * The values are joined into the JSON text without escaping, so they must contain no quote or
     * backslash for the body to stay valid.
     */
    public GetMyEpubOperate(Context context, String top, String limit, String uid, String token) {
        // 拼接接口地址
        url = UrlBuilder.getBookUrl(top, limit);

        // 拼接接口参数
        paramJson = "{"
                + "\"uid\":\"" + uid + "\","
                + "\"usertoken\":\"" + token + "\","
                + "\"appid\":\"" + AppConfig.getAppId() + "\""
                + "}";
    }

    public Entry getDatas() {
        return bookEntry;
    }

    @Override
    protected void handler(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }
        // Each response replaces the previous BookRealEntry; a null response keeps the old one.
        bookEntry.setBookRealEntry(new Gson().fromJson(jsonObject.toString(), BookEntry.BookRealEntry.class));
    }

    @Override
    protected void saveData(String data) {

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
    protected String getParmJson() {
        return paramJson;
    }
}
