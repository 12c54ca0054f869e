/*
 * Loads one page of stock news and maps each article into stockNewsEntry.articleList. The page
 * number and size are put into the URL at construction, and getCacheKey returns null.
 * parseResponse reads data.list and fills each ArticleItem's fields, thumbnail, keyword and audio.
 * parseAudio builds the audio entry and decrypts the url when the audio comes from the zh_cn list
 * form.
 */
package cn.com.obrafen.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.ArticleItem.ArticleAudio;
import cn.com.obrafen.model.StockNewsEntry;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.DesCipher;
import cn.com.drararel.util.HashUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 股票新闻列表
 */
class StockNewsRequest extends BaseRequest {

    private StockNewsEntry stockNewsEntry = new StockNewsEntry();
    private String requestUrl;
    private String postBody;

    /**
     * 股票新闻列表
     * 
     * @param context
     * @param pn 页码
     * @param pageSize 每页条数
     */
    public StockNewsRequest(Context context, int pn, int pageSize) {
        // pn and pageSize are used only here, to build the URL.
        requestUrl = UrlBuilder.stockNewsUrl(pn, pageSize);

    }

    @Override
    protected String getUrl() {
        return requestUrl;
    }

    @Override
    protected String getRequestBody() {
        return postBody;
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    @Override
    protected void onResult(String content) {

    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // The old articles are cleared only after a data object is found, so a response without
        // data keeps the previous list.
        JSONObject object = jsonObject.optJSONObject("data");
        if (object == null) {
            return;
        }
        stockNewsEntry.articleList.clear();

        // When data exists but list is missing or empty, the entry ends up empty.
        JSONArray arr = object.optJSONArray("list");
        if (isEmptyArray(arr)) {
            return;
        }
        int len = arr.length();
        List<ArticleItem> list = new ArrayList<ArticleItem>();
        for (int i = 0; i < len; i++) {
            JSONObject tempObject = arr.optJSONObject(i);
            ArticleItem item = new ArticleItem();
            // Missing numeric fields become 0, and missing string fields become empty strings.
            item.setLevel(tempObject.optInt("level"));    //文章等级
            item.setArticleId(tempObject.optInt("id"));     // 文章id
           item.setCat_id(tempObject.optString("catid", ""));     // 分类id
            item.setStyle(tempObject.optInt("style"));    // 文章样式
            item.setTitle(tempObject.optString("title", ""));      // 标题
           item.setWeburl(tempObject.optString("url", ""));      // 文章url地址
            // thumb is used twice: as the preview url and as the only element of the thumbnail
            // list.
            item.setPreviewUrl(tempObject.optString("thumb"));
            List<ArticleItem.Picture> pictureList = new ArrayList<ArticleItem.Picture>();
            ArticleItem.Picture picture = new ArticleItem.Picture();
            picture.setUrl(tempObject.optString("thumb"));
            pictureList.add(picture);
            item.setThumbList(pictureList);
            item.setKeywordTag(tempObject.optString("keywordTag"));       // 关键字组

            // Keywords are set only when a keyword object is present; otherwise they are left
            // unset.
            if (tempObject.optJSONObject("keyword") != null) {
                item.setKeywords(tempObject.optJSONObject("keyword").optString("name"));
            }
            item.setPrefix(tempObject.optInt("prefix"));
            // When a non-empty article_audio_list exists, only its zh_cn entry is used, and with
            // decryption. If that list has no zh_cn, no audio is set and article_audio is not
            // read.
            if (tempObject.has("article_audio_list")
                    && !isEmptyObject(tempObject.optJSONObject("article_audio_list"))) {
                JSONObject audioObject = tempObject.optJSONObject("article_audio_list");
                if (audioObject.optJSONObject("zh_cn") != null) {
                    ArticleAudio articleAudio = parseAudio(
                            audioObject.optJSONObject("zh_cn"), true, item.getArticleId());
                    item.setArticleAudio(articleAudio);
                }
            } else {
                // Otherwise article_audio is parsed without decryption. Because parseAudio never
                // returns null, every article taking this branch gets an audio object, empty if
                // the field is missing.
                ArticleAudio articleAudio = parseAudio(tempObject.optJSONObject("article_audio"),
                        false, item.getArticleId());
                item.setArticleAudio(articleAudio);
            }
            list.add(item);
        }

        stockNewsEntry.articleList.addAll(list);
    }

    /**
     * 解析音频文章
     * 
     * @param object
     * @param islist
     * @param articleId
     * @return
     */
    private ArticleAudio parseAudio(JSONObject object, boolean islist, int articleId) {
        // A fresh ArticleAudio is always returned. A null or empty object yields one with no
        // fields set.
        ArticleAudio audio = new ArticleAudio();
        if (!isEmptyObject(object)) {
            audio.setCoverimage(object.optString("Coverimage"));
            audio.setLength(object.optString("Length"));
            audio.setName(object.optString("name"));
            audio.setUnvipurl(object.optString("Unvipurl"));
            String urlString = object.optString("Url");
            String urlOther = object.optString("url");
            // Both "Url" and "url" are read. Since "url" is applied second, it wins when both are
            // non-empty.
            if (!TextUtils.isEmpty(urlString)) {
                audio.setUrl(urlString);
            }
            if (!TextUtils.isEmpty(urlOther)) {
                audio.setUrl(urlOther);
            }
            String currUrl = audio.getUrl();
            if (islist) {
                // 音频地址需要解密，key为文章id哈希的前8位
                String hashStr = HashUtil.hash("" + articleId);
                String key = hashStr.substring(0, 8);
                currUrl = DesCipher.decrypt(key, currUrl);
                audio.setUrl(currUrl);
            }
            // Unvip_length is read whether or not the url was decrypted.
            audio.setUnviplength(object.optString("Unvip_length"));

        }
        return audio;
    }

    /**
     * @return the stockNewsEntry
     */
    public Entry getStockNewsEntry() {
        return stockNewsEntry;
    }

}
