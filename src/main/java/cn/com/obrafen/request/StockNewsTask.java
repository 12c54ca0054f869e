/*
 * Loads a page of stock news by type and page index, and turns the "list" array under "data" into
 * ArticleItem objects held in the StockNewsEntry returned by getStockNews. Each item takes its
 * level, id, category, style, title, web url, thumbnail and keyword from the JSON, plus an audio
 * record from parseArticleAudio. Audio under "article_audio_list" is treated as encrypted and its
 * url is decrypted with a key derived from the article id, while a plain "article_audio" object is
 * read as it is. No cache key is given and onResult does nothing.
 */
package cn.com.obrafen.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.ArticleItem.ArticleAudio;
import cn.com.obrafen.model.ArticleItem.IndexProperty;
import cn.com.obrafen.model.ArticleItem.Picture;
import cn.com.obrafen.model.StockNewsEntry;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.DesCipher;
import cn.com.drararel.util.HashUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class StockNewsTask extends BaseRequest {

    private StockNewsEntry stockNewsEntry = new StockNewsEntry();
    private String url;
    private String requestBody;

    public StockNewsTask(Context context, String type, int pageIndex) {
        this.url = UrlBuilder.getStockNewsUrl(pageIndex, type);
    }


    /**
     * When isNullJson reports the audio object as absent, a new ArticleAudio is returned with none
     * of these fields set.
     */
    private ArticleAudio parseArticleAudio(JSONObject audio,
                                           boolean isEncrypted, int articleid) {
        ArticleAudio audioInfo = new ArticleAudio();
        if (!isNullJson(audio)) {
            audioInfo.setCoverimage(audio.optString("Coverimage"));
            audioInfo.setLength(audio.optString("Length"));
            audioInfo.setName(audio.optString("name"));
            audioInfo.setUnvipurl(audio.optString("Unvipurl"));
            String url = audio.optString("Url");
            String url2 = audio.optString("url");
            // Both "Url" and "url" are read and the lower-case one is applied second, so it wins
            // when both are non-empty: "Url" "a" with "url" "b" gives "b".
            if (!TextUtils.isEmpty(url))
                audioInfo.setUrl(url);
            if (!TextUtils.isEmpty(url2))
                audioInfo.setUrl(url2);
            url = audioInfo.getUrl();
            // The DES key is the first 8 characters of HashUtil.hash over the article id as
            // decimal text, so id 1024 hashes the string "1024"; the hash must be at least 8
            // characters long or substring throws.
            if (isEncrypted) {
                // 设置url为解密后的值
                String key = "" + articleid;
                key = HashUtil.hash(key);
                key = key.substring(0, 8);
                url = DesCipher.decrypt(key, url);
                audioInfo.setUrl(url);
            }
            audioInfo.setUnviplength(audio.optString("Unvip_length"));
        }

        return audioInfo;
    }


    /**
     * The same "level" field feeds both setLevel and this IndexProperty.
     */
    private IndexProperty buildIndexProperty(int type) {
        IndexProperty property = new IndexProperty();
        property.setLevel(type);
        return property;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        if (json == null)
            return;
        JSONObject data = json.optJSONObject("data");
        // Without a "data" object the previous list is kept; with one, the list is cleared first,
        // so a missing or empty "list" leaves it empty.
        if (data == null) {
            return;
        }
        stockNewsEntry.articleList.clear();
        JSONArray dataList = data.optJSONArray("list");
        if (!isEmptyArray(dataList)) {
            int length = dataList.length();
            List<ArticleItem> articleList = new ArrayList<ArticleItem>();

            for (int i = 0; i < length; i++) {
                JSONObject arcJason = dataList.optJSONObject(i);
                ArticleItem item = new ArticleItem();
                int arctype = arcJason.optInt("level");
                int arcid = arcJason.optInt("id");
                item.setLevel(arctype);
                item.setArticleId(arcid);
                item.setProperty(buildIndexProperty(arcJason.optInt("level")));
                item.setCat_id(arcJason.optString("catid", ""));
                item.setStyle(arcJason.optInt("style"));
                item.setTitle(arcJason.optString("title", ""));
                item.setWeburl(arcJason.optString("url", ""));
                item.setPreviewUrl(arcJason.optString("thumb"));
                // The single "thumb" url serves both as the preview url and as the only entry of
                // the thumbnail list.
                List<Picture> thumbList = new ArrayList<Picture>();
                Picture picture = new Picture();
                picture.setUrl(arcJason.optString("thumb"));
                thumbList.add(picture);
                item.setThumbList(thumbList);
                item.setKeywordTag(arcJason.optString("keywordTag"));

                if (arcJason.optJSONObject("keyword") != null)
                    item.setKeywords(arcJason.optJSONObject("keyword").optString(
                            "name"));
                item.setPrefix(arcJason.optInt("prefix"));
                // When "article_audio_list" is a usable object only its "zh_cn" entry is read, as
                // encrypted, and if that entry is missing no audio is set; otherwise
                // "article_audio" is parsed unencrypted.
                if (arcJason.has("article_audio_list") && !isNullJson(arcJason.optJSONObject("article_audio_list"))) {
                    JSONObject articleAudioList = arcJason.optJSONObject("article_audio_list");
                    if (articleAudioList.optJSONObject("zh_cn") != null) {
                        ArticleAudio audio = parseArticleAudio(articleAudioList.optJSONObject("zh_cn"), true, item.getArticleId());
                        item.setArticleAudio(audio);
                    }

                } else {
                    ArticleAudio audio = parseArticleAudio(arcJason.optJSONObject("article_audio"), false, item.getArticleId());
                    item.setArticleAudio(audio);
                }
                articleList.add(item);
            }
            stockNewsEntry.articleList.addAll(articleList);
        }
    }

    @Override
    protected void onResult(String result) {

    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    public Entry getStockNews() {
        return stockNewsEntry;
    }

    @Override
    protected String getRequestBody() {
        return requestBody;
    }

    @Override
    protected String getUrl() {
        return this.url;
    }
}
