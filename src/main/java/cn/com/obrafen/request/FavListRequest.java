/*
 * Fetches a user's favourites from the server without caching, since the cache key is null. The
 * raw text is parsed with Gson into a FavList and copied into the entry made in the constructor.
 */
package cn.com.obrafen.request;

import cn.com.obrafen.model.FavList;
import cn.com.obrafen.util.AppConfig;

import com.google.gson.Gson;

/**
 * 描述：取用户在服务器上的收藏列表 {"uid":"..","appid":..,"article":[文章..]}
 */
public class FavListRequest extends EntryRequest {

    private final String url;

    public FavListRequest(String userId) {
        this.url = UrlBuilder.getFavListUrl(userId);
        entry = new FavList();
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    @Override
    protected void parseRawData(String raw) throws Exception {
        FavList list = new Gson().fromJson(raw, FavList.class);
        FavList result = (FavList) entry;
        result.setUid(list.getUid());
        // An appid that is 0 or missing in the reply is replaced by the app's own id.
        result.setAppid(list.getAppid() == 0 ? AppConfig.getAppId() : list.getAppid());
        result.setArticle(list.getArticle());
    }
}
