/*
 * Fetches the news list for one stock and turns each item of data.list into an ArticleItem, with
 * the stock chosen by appending allCode to the news URL. Each item's thumbnail serves both as the
 * preview URL and as a one-picture thumb list. Audio comes from one of two shapes: a per-language
 * list whose zh_cn URL is decrypted with a key derived from the article id, or a single
 * article_audio object used as sent. getDatas returns the same StockNewsEntry each time.
 */
package cn.com.obrafen.api;

import android.content.Context;
import android.text.TextUtils;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.StockNewsEntry;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.DesCipher;
import cn.com.drararel.util.HashUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个股新闻接口
 * 
 */
class GetStockNewsOperate extends BaseOperate {

    private StockNewsEntry entry = new StockNewsEntry();
    private String url;
    private String paramJson;

    public GetStockNewsOperate(Context mContext, String allCode) {
        // allCode is appended as is, with no encoding, and no request body is built, so the URL
        // alone selects the stock.
        url = UrlBuilder.getStockNewsUrl() + allCode;
    }

    @Override
    protected String getParmJson() {
        return paramJson;
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected void handler(JSONObject json_result) {
        if (json_result == null) {
            return;
        }
        JSONObject data = json_result.optJSONObject("data");
        if (data == null) {
            return;
        }
        // Cleared only once data exists, so a reply without it keeps the earlier articles.
        entry.articleList.clear();
        JSONArray list = data.optJSONArray("list");
        if (!isNull(list)) {
            int length = list.length();
            List<ArticleItem> subjectItems = new ArrayList<ArticleItem>();
            for (int i = 0; i < length; i++) {
                JSONObject dataJson = list.optJSONObject(i);
                ArticleItem mArticleItem = new ArticleItem();
                mArticleItem.setLevel(dataJson.optInt("level"));
                mArticleItem.setArticleId(dataJson.optInt("id"));
                mArticleItem.setCat_id(dataJson.optString("catid",""));
                mArticleItem.setStyle(dataJson.optInt("style"));
                mArticleItem.setTitle(dataJson.optString("title",""));
                mArticleItem.setWeburl(dataJson.optString("url",""));
                // A missing thumb gives an empty string from optString, which is stored both here
                // and as the single picture below.
                mArticleItem.setPreviewUrl(dataJson.optString("thumb"));
                // 缩略图
                List<ArticleItem.Picture> imageItems = new ArrayList<ArticleItem.Picture>();
                ArticleItem.Picture mPicture = new ArticleItem.Picture();
                mPicture.setUrl(dataJson.optString("thumb"));
                imageItems.add(mPicture);
                mArticleItem.setThumbList(imageItems);
                mArticleItem.setSubtitle(dataJson.optString("keywordTag"));
                mArticleItem.setPrefix(dataJson.optInt("prefix"));

                // When an article_audio_list object is present, only its zh_cn entry is used, and
                // if zh_cn is missing no audio is set. The plain article_audio object is read only
                // when the list is absent.
                if (dataJson.has("article_audio_list") && !isNull(dataJson.optJSONObject("article_audio_list"))) {
                    JSONObject article_audio_list = dataJson.optJSONObject("article_audio_list");
                    if (article_audio_list.optJSONObject("zh_cn") != null) {
                        ArticleItem.ArticleAudio audio =
                                parseArticleAudio(mArticleItem.getArticleId(), article_audio_list.optJSONObject("zh_cn"),
                                        true);
                        mArticleItem.setArticleAudio(audio);
                    }
                } else {
                    mArticleItem.setArticleAudio(parseArticleAudio(mArticleItem.getArticleId(), dataJson
                            .optJSONObject("article_audio"), false));
                }
                subjectItems.add(mArticleItem);
            }

            entry.articleList.addAll(subjectItems);
        }

    }

    public Entry getDatas() {
        return entry;
    }

    /**
     * 文章音频文件信息
     */
    private ArticleItem.ArticleAudio parseArticleAudio(int articleId, JSONObject audio_json, boolean useDES) {
        // With no audio JSON, an ArticleAudio with no fields set is returned.
        ArticleItem.ArticleAudio audio = new ArticleItem.ArticleAudio();
        if (!isNull(audio_json)) {
            audio.setCoverimage(audio_json.optString("Coverimage"));
            audio.setLength(audio_json.optString("Length"));
            audio.setName(audio_json.optString("name"));
            audio.setUnvipurl(audio_json.optString("Unvipurl"));

            String audioUrl1 = audio_json.optString("Url");
            String audioUrl2 = audio_json.optString("url");
            // Both spellings are read; when both are non-empty, the lowercase url is applied last
            // and wins.
            if (!TextUtils.isEmpty(audioUrl1)) {
                audio.setUrl(audioUrl1);
            }
            if (!TextUtils.isEmpty(audioUrl2)) {
                audio.setUrl(audioUrl2);
            }
            String url = audio.getUrl();
            if (useDES) {
                // The key is the first eight characters of HashUtil.hash applied to the id as
                // decimal text, so id 123 hashes the string 123. The decryption runs on the URL
                // read above.
                String md5 = HashUtil.hash(articleId + "");
                String key = md5.substring(0, 8);
                url = DesCipher.decrypt(key, url);
                audio.setUrl(url);
            }
            audio.setUnviplength(audio_json.optString("Unvip_length"));
        }
        return audio;
    }

    @Override
    protected String getDefaultFileName() {
        return null;
    }

    @Override
    protected void saveData(String data) {

    }
}
