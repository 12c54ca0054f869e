/*
 * Loads the news list for one stock code and maps each item of data.list into an ArticleItem
 * collected in stockNewsEntry. The constructor appends the code directly to the news URL. Audio
 * details for each article come either from article_audio_list.zh_cn, whose URL is decrypted with
 * a key derived from the article id, or from a plain article_audio object. parseAudio handles both
 * cases.
 */
package cn.com.obrafen.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.StockNewsEntry;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.DesCipher;
import cn.com.drararel.util.HashUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class StockNewsRequest2 extends BaseRequest {


    private String url;
    private String requestBody;
    private StockNewsEntry stockNewsEntry = new StockNewsEntry();

    public StockNewsRequest2(Context mContext,String code){
        super();
        url = UrlBuilder.getStockNewsUrl()+code;
    }

    @Override
    protected void onResult(String data) {
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {
        if(jsonObject == null){
            return;
        }
        // 获取json
        JSONObject jsonDataObject = jsonObject.optJSONObject("data");
        if(jsonDataObject==null){
            return;
        }

        // Cleared only after data is found, so a reply that lacks data keeps the previous
        // articles.
        stockNewsEntry.articleList.clear();
        // 获取文章列表
        JSONArray listJa = jsonDataObject.optJSONArray("list");

        if(!isEmptyArray(listJa)){
            int size = listJa.length();
            List<ArticleItem> articleItemList = new ArrayList<>();
            for(int i=0;i<size;i++){
                // Each list element must be a JSON object, because optJSONObject returns null
                // otherwise and the calls that follow would throw.
                JSONObject childJO = listJa.optJSONObject(i);
                ArticleItem articleItem = new ArticleItem();

                articleItem.setLevel(childJO.optInt("level"));
                articleItem.setArticleId(childJO.optInt("id"));
                articleItem.setCat_id(childJO.optString("catid",""));



                articleItem.setStyle(childJO.optInt("style"));
                articleItem.setTitle(childJO.optString("title",""));
                articleItem.setWeburl(childJO.optString("url",""));

                // The thumb string fills both the preview URL and a one-item picture list.
                articleItem.setPreviewUrl(childJO.optString("thumb"));

                List<ArticleItem.Picture> thumbList = new ArrayList<>();
                ArticleItem.Picture picture = new ArticleItem.Picture();
                picture.setUrl(childJO.optString("thumb"));
                thumbList.add(picture);
                articleItem.setThumbList(thumbList);

                articleItem.setSubtitle(childJO.optString("keywordTag"));

                articleItem.setPrefix(childJO.optInt("prefix"));

                //article_audio_list
                if(childJO.has("article_audio_list") && (!isEmptyObject(childJO.optJSONObject("article_audio_list")))){
                    JSONObject listObj = childJO.optJSONObject("article_audio_list");
                    if(listObj.optJSONObject("zh_cn")!=null){
                        JSONObject zh_cnObj = listObj.optJSONObject("zh_cn");
                        articleItem.setArticleAudio(parseAudio(articleItem.getArticleId(),zh_cnObj,true));
                    }
                }else {//article_audio
                    articleItem.setArticleAudio(parseAudio(articleItem.getArticleId(),childJO.optJSONObject("article_audio"),false));
                }

                articleItemList.add(articleItem);
            }
            stockNewsEntry.articleList.addAll(articleItemList);
        }

    }

    private ArticleItem.ArticleAudio parseAudio(int articleId,JSONObject obj,boolean isDESCoder){
        ArticleItem.ArticleAudio articleAudio = new ArticleItem.ArticleAudio();
        // An empty or missing object yields a blank ArticleAudio rather than null, so callers
        // always get an instance.
        if(!isEmptyObject(obj)){
            articleAudio.setCoverimage(obj.optString("Coverimage"));
            articleAudio.setLength(obj.optString("Length"));
            articleAudio.setName(obj.optString("name"));
            articleAudio.setUnvipurl(obj.optString("Unvipurl"));

            String url = obj.optString("Url");
            String urlLowCase = obj.optString("url");



            if(!TextUtils.isEmpty(url)){
                articleAudio.setUrl(url);
            }

            // This check runs after the Url check, so a non-empty lowercase url wins when both
            // keys are present.
            if(!TextUtils.isEmpty(urlLowCase)){
                articleAudio.setUrl(urlLowCase);
            }

            // url需要根据id 解密一下
            String songUrl = articleAudio.getUrl();
            // The key is the first 8 characters of HashUtil.hash applied to the decimal article
            // id, and DesCipher decrypts the stored URL with it. A hash shorter than 8 characters
            // would make substring throw.
            if(isDESCoder){
                String secretKey = HashUtil.hash(articleId+"").substring(0,8);// 密钥
                articleAudio.setUrl(DesCipher.decrypt(secretKey, songUrl));
            }
            articleAudio.setUnviplength(obj.optString("Unvip_length"));
        }
        return articleAudio;
    }

    public Entry getStockNewsEntry() {
        return stockNewsEntry;
    }

    @Override
    protected String getRequestBody() {
        return this.requestBody;
    }

    @Override
    protected String getCacheKey() {
        return null;
    }
}
