/*
 * Builds a request that uploads a user's favourite articles. The constructor fixes the URL from
 * the user id, wraps user id, app id and articles into a FavList, and adds its JSON as the single
 * "data" parameter. getParams and getUrl hand both back to ParamsRequest; no cache key is given
 * and the result is ignored.
 */
package cn.com.obrafen.request;

import cn.com.obrafen.BasicNameValuePair;
import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.FavList;
import cn.com.drararel.model.Entry;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 描述：上传收藏列表
 */
public class FavUploadRequest extends ParamsRequest {

    private String url;

    public FavUploadRequest(String userId, int appid, List<ArticleItem>
            articleList) {
        this.url = UrlBuilder.getFavUploadUrl(userId);
        FavList favList = new FavList();
        favList.setUid(userId);
        favList.setAppid(appid);
        favList.setArticle(articleList);
        params.add(new BasicNameValuePair("data", toJson2(favList)));
    }

    private String toJson2(Entry entry) {
        try {
            GsonBuilder gson = new GsonBuilder();
            // Only fields carrying Gson's Expose annotation are written, so unannotated fields of
            // FavList and its articles are left out of the upload.
            gson.excludeFieldsWithoutExposeAnnotation();
            return gson.create().toJson(entry);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If serialization throws, the "data" parameter is sent as an empty string.
        return "";
    }

    @Override
    protected ArrayList<NameValuePair> getParams() {
        return params;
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
    protected void onResult(String result) {
    }
}
