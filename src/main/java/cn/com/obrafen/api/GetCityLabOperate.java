/*
 * Fetches a home-recommendation feed and turns its JSON into ArticleItem lists kept in one shared
 * GreenListEntry. getUrl and getParmJson provide the request, and handler takes the response
 * object, filling recommendList from "recommend" and articleList from "list". Each item gets
 * wrapped thumbnail and page pictures, index properties, link lists and audio, and "list" entries
 * may carry nested "article_list" items parsed by parseSubArticle. Audio found under
 * article_audio_list.zh_cn has its URL decrypted with a key derived from the article id. getDatas
 * hands out the same GreenListEntry, so its lists reflect whichever response handler processed
 * last.
 */
package cn.com.obrafen.api;

import android.content.Context;
import android.text.TextUtils;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.GreenListEntry;
import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.DesCipher;
import cn.com.drararel.util.HashUtil;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class GetCityLabOperate extends BaseOperate {

    /**
     * Passed unchanged to UrlBuilder each time getUrl is called.
     */
    private String top, limited;
    private String paramJson;
    private TagArticleList articleList = new TagArticleList();
    /**
     * Its two lists are cleared and refilled in place rather than replaced, so a caller already
     * holding this object sees each new result.
     */
    private GreenListEntry greenListEntry = new GreenListEntry();

    public GetCityLabOperate(Context context, String top, String limited) {
        mContext = context;
        this.top = top;
        this.limited = limited;
        // Built once, so uid and token are those stored when the operate is created; a later login
        // change is not picked up by this instance.
        paramJson = "{\"uid\":\"" + UserUtils.getUid(context)
                + "\",\"usertoken\":\"" + UserUtils.getUserToken(context)
                + "\",\"appid\":\"" + AppConfig.getAppId() + "\"" + "}";
    }

    @Override
    protected String getUrl() {
        return UrlBuilder.getHomeRecommendUrl(mContext,top, limited);
    }

    @Override
    protected String getDefaultFileName() {
        return null;
    }

    @Override
    protected void handler(JSONObject obj) {
        // A null response leaves both lists exactly as they were.
        if (obj == null)
            return;
        JSONArray arrRecommend = obj.optJSONArray("recommend");
        JSONArray arrList = obj.optJSONArray("list");

        // The two arrays are handled independently: a response with only "list" refreshes
        // articleList and keeps the previous recommendList.
        if (!isNull(arrRecommend)) {
             parseRecommendArr(arrRecommend);
        }
        if (!isNull(arrList)) {
            parseArtcleArr(arrList);
        }

    }

    /**
     * Parses one recommend entry per array element into a local list and only swaps it into
     * greenListEntry after the whole loop succeeds.
     */
    protected void parseRecommendArr(JSONArray arr) {
        int len = arr.length();
        List<ArticleItem> recommend = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            JSONObject obj = arr.optJSONObject(i);
            ArticleItem item = new ArticleItem();
            item.setArticleId(obj.optInt("id", -1));
            item.setTitle(obj.optString("title", ""));
            item.setDesc(obj.optString("desc", ""));
            String thumb = obj.optString("thumb", "");
            // The thumbnail becomes a one-element Picture list only when non-empty; otherwise the
            // item keeps its default thumb list.
            if (!TextUtils.isEmpty(thumb)) {
                List<ArticleItem.Picture> pictures = new ArrayList<>();
                ArticleItem.Picture p = new ArticleItem.Picture();
                p.setUrl(thumb);
                pictures.add(p);
                item.setThumbList(pictures);
            }

            String pic = obj.optString("pic", "");
            if (!TextUtils.isEmpty(pic)) {
                List<ArticleItem.PhonePageList> pictures = new ArrayList<>();
                ArticleItem.PhonePageList p = new ArticleItem.PhonePageList();
                p.setUrl(pic);
                pictures.add(p);
                item.setPageUrlList(pictures);
            }
            item.setWeburl(obj.optString("weburl", ""));
            // The raw "pic" string is also kept as the preview URL, alongside the PhonePageList
            // built above.
            item.setPreviewUrl(obj.optString("pic"));
            item.setCat_id(obj.optString("cat_id"));
            item.setReadtime(obj.optInt("readtime", 0));
            item.setStrlen(obj.optInt("strlen", 0));
            item.setCat_id(obj.optString("cat_id", ""));
            item.setCat_pic(obj.optString("cat_pic", ""));
            item.setCatName(obj.optString("cat_name", ""));
            item.setProperty(parseProperty(obj.optJSONObject("property")));
            item.setBannerVideoUrl(obj.optString("banner_video_url",""));
            // All link URLs are kept and the first becomes the main slate link, e.g.
            // [{url:"a"},{url:"b"}] gives list ["a","b"] and slate link "a".
            JSONArray links = obj.optJSONArray("links");
            if (!isNull(links)) {
                item.setSlateLinkList(parseLinks(links));
                if (ListUtils
                        .isNotEmpty(item.getSlateLinkList()))
                    item.setSlateLink(item.getSlateLinkList()
                            .get(0));
            }

            // An "article_audio_list" object takes precedence and only its "zh_cn" entry is used,
            // decrypted; if that entry is absent no audio is set at all, while the plain
            // "article_audio" path is never decrypted.
            if(obj.has("article_audio_list") && !isNull(obj.optJSONObject("article_audio_list"))){
                JSONObject article_audio_list = obj.optJSONObject("article_audio_list");
                if(article_audio_list.optJSONObject("zh_cn")!=null)
                    item.setArticleAudio(parseArticleAudio(article_audio_list.optJSONObject("zh_cn"),true,item.getArticleId()));
            }else{
                item.setArticleAudio(parseArticleAudio(obj.optJSONObject("article_audio"),false,item.getArticleId()));
            }
            recommend.add(item);
        }
        greenListEntry.recommendList.clear();
        greenListEntry.recommendList.addAll(recommend);
    }

    /**
     * Missing fields fall back to level 0, type 1, havecard 1, scrollHidden 0, hasvideo 0; with no
     * property object the IndexProperty is returned as constructed.
     */
    private ArticleItem.IndexProperty parseProperty(JSONObject json) {
        ArticleItem.IndexProperty property = new ArticleItem.IndexProperty();
        if (!isNull(json)) {
            property.setLevel(json.optInt("level", 0));
            property.setType(json.optInt("type", 1));
            property.setHavecard(json.optInt("havecard", 1));
            property.setScrollHidden(json.optInt("scrollHidden", 0));
            property.setHasvideo(json.optInt("hasvideo", 0));
        }
        return property;
    }

    /**
     * Non-object elements are skipped; an object without "url" contributes an empty string, since
     * optString without a fallback returns "".
     */
    private List<String> parseLinks(JSONArray arr) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject json = arr.optJSONObject(i);
            if (!isNull(json)) {
                list.add(json.optString("url"));
            }
        }
        return list;
    }

    /**
     * Parses "list" entries like recommend entries but also reads top_pic and nested sub-articles,
     * and does not parse audio for these top-level items.
     */
    protected void parseArtcleArr(JSONArray arr) {
        int len = arr.length();
        List<ArticleItem> articleList = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            JSONObject obj = arr.optJSONObject(i);
            ArticleItem item = new ArticleItem();
            item.setArticleId(obj.optInt("id", -1));
            item.setTitle(obj.optString("title", ""));
            item.setWeburl(obj.optString("weburl", ""));
            item.setCatName(obj.optString("cat_name", ""));
            item.setCatPic(obj.optString("cat_pic", ""));
            item.setPreviewUrl(obj.optString("pic"));
            item.setCat_id(obj.optString("cat_id"));
            item.setReadtime(obj.optInt("readtime", 0));
            item.setStrlen(obj.optInt("strlen", 0));
            item.setCat_pic(obj.optString("cat_pic", ""));
            item.setTop_pic(obj.optString("top_pic", ""));
            item.setProperty(parseProperty(obj.optJSONObject("property")));
            JSONArray links = obj.optJSONArray("links");
            if (!isNull(links)) {
                item.setSlateLinkList(parseLinks(links));
                if (ListUtils
                        .isNotEmpty(item.getSlateLinkList()))
                    item.setSlateLink(item.getSlateLinkList()
                            .get(0));
            }
            // Nesting goes one level deep only, because parseSubArticle does not read
            // "article_list".
            JSONArray array = obj.optJSONArray("article_list");
            if (array != null) {
                int lenSub = array.length();
                List<ArticleItem> subArticleList = new ArrayList<>();
                for (int j = 0; j < lenSub; j++) {
                    ArticleItem article = parseSubArticle(array.optJSONObject(j));
                    subArticleList.add(article);
                }
                item.setSubArticleList(subArticleList);
            }
            item.setDesc(obj.optString("desc", ""));
            String thumb = obj.optString("thumb", "");
            if (!TextUtils.isEmpty(thumb)) {
                List<ArticleItem.Picture> pictures = new ArrayList<>();
                ArticleItem.Picture p = new ArticleItem.Picture();
                p.setUrl(thumb);
                pictures.add(p);
                item.setThumbList(pictures);
            }

            String pic = obj.optString("pic", "");
            if (!TextUtils.isEmpty(pic)) {
                List<ArticleItem.PhonePageList> pictures = new ArrayList<>();
                ArticleItem.PhonePageList p = new ArticleItem.PhonePageList();
                p.setUrl(pic);
                pictures.add(p);
                item.setPageUrlList(pictures);
            }
            articleList.add(item);
        }
        // Same clear-and-refill as recommendList, done after the loop so a partial parse never
        // reaches the shared entry.
        greenListEntry.articleList.clear();
        greenListEntry.articleList.addAll(articleList);
    }

    /**
     * Builds a single nested article; unlike list entries it reads "style" and audio but not
     * cat_name or top_pic.
     */
    public ArticleItem parseSubArticle(JSONObject obj) {
        ArticleItem item = new ArticleItem();
        item.setArticleId(obj.optInt("id", -1));
        item.setTitle(obj.optString("title", ""));
        item.setWeburl(obj.optString("weburl", ""));
        item.setPreviewUrl(obj.optString("pic"));
        item.setCat_id(obj.optString("cat_id"));
        item.setReadtime(obj.optInt("readtime", 0));
        item.setStrlen(obj.optInt("strlen", 0));
        item.setCat_id(obj.optString("cat_id", ""));
        item.setCat_pic(obj.optString("cat_pic", ""));
        item.setStyle(obj.optInt("style", 0));
        item.setDesc(obj.optString("desc", ""));
        String thumb = obj.optString("thumb", "");
        if (!TextUtils.isEmpty(thumb)) {
            List<ArticleItem.Picture> pictures = new ArrayList<>();
            ArticleItem.Picture p = new ArticleItem.Picture();
            p.setUrl(thumb);
            pictures.add(p);
            item.setThumbList(pictures);
        }

        String pic = obj.optString("pic", "");
        if (!TextUtils.isEmpty(pic)) {
            List<ArticleItem.PhonePageList> pictures = new ArrayList<>();
            ArticleItem.PhonePageList p = new ArticleItem.PhonePageList();
            p.setUrl(pic);
            pictures.add(p);
            item.setPageUrlList(pictures);
        }
        item.setProperty(parseProperty(obj.optJSONObject("property")));
        JSONArray links = obj.optJSONArray("links");
        if (!isNull(links)) {
            item.setSlateLinkList(parseLinks(links));
            if (ListUtils.isNotEmpty(item.getSlateLinkList())) {
                item.setSlateLink(item.getSlateLinkList().get(0));
            }
        }

        if(obj.has("article_audio_list") && !isNull(obj.optJSONObject("article_audio_list"))){
            JSONObject article_audio_list = obj.optJSONObject("article_audio_list");
            if(article_audio_list.optJSONObject("zh_cn")!=null)
                item.setArticleAudio(parseArticleAudio(article_audio_list.optJSONObject("zh_cn"),true,item.getArticleId()));
        }else{
            item.setArticleAudio(parseArticleAudio(obj.optJSONObject("article_audio"),false,item.getArticleId()));
        }
        return item;
    }

    /**
     * Nothing is persisted for this request; getDefaultFileName likewise returns null.
     */
    @Override
    protected void saveData(String str) {

    }

    @Override
    protected String getParmJson() {
        return paramJson;
    }

    /**
     * Returns the separate TagArticleList field, not greenListEntry.articleList, which is where
     * handler puts parsed "list" items.
     */
    public TagArticleList getEntry() {
        return articleList;
    }

    public Entry getDatas() {
        return greenListEntry;
    }

    /**
     * Returns an empty ArticleAudio when json is null; otherwise copies the fields and picks the
     * URL as below.
     */
    private ArticleItem.ArticleAudio parseArticleAudio(JSONObject json , boolean isDESCoder,int articleId) {
        ArticleItem. ArticleAudio audio = new ArticleItem.ArticleAudio();
        if (!isNull(json)) {
            audio.setCoverimage(json.optString("Coverimage"));
            audio.setLength(json.optString("Length"));
            audio.setName(json.optString("name"));
            audio.setUnvipurl(json.optString("Unvipurl"));
            String url = json.optString("Url");
            String url_cn = json.optString("url");
            // Lowercase "url" is applied second, so it wins when both are set: Url "a" with url
            // "b" leaves "b".
            if(!TextUtils.isEmpty(url)){
                audio.setUrl(url);
            }
            if(!TextUtils.isEmpty(url_cn)){
                audio.setUrl(url_cn);
            }

            String data = audio.getUrl();
            // For zh_cn audio the key is the first 8 characters of HashUtil.hash of the article id
            // as text, e.g. id 42 hashes "42"; the decrypted value replaces the stored URL.
            if(isDESCoder){
                 data = DesCipher.decrypt(HashUtil.hash(articleId + "").substring(0, 8),audio.getUrl());
                audio.setUrl(data);
            }

            audio.setUnviplength(json.optString("Unvip_length"));
        }
        return audio;

    }
}
