/*
 * Loads the pursuits home page. The request sends a JSON body of uid, user token and app id to a
 * URL built from top and limited. parseResponse splits the reply into the marquee, recommend and
 * list sections, and each section writes into the shared PursuitsListEntry returned by
 * getPursuits. Articles are built field by field: thumbnails, page images, link lists, nested
 * articles, sub-categories and audio. Audio is taken from article_audio_list.zh_cn with its URL
 * decrypted, or otherwise from article_audio.
 */
package cn.com.obrafen.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.ArticleItem.ArticleAudio;
import cn.com.obrafen.model.ArticleItem.IndexProperty;
import cn.com.obrafen.model.ArticleItem.PhonePageList;
import cn.com.obrafen.model.ArticleItem.Picture;
import cn.com.obrafen.model.PursuitsListEntry;
import cn.com.obrafen.model.TagArticleList;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.DesCipher;
import cn.com.drararel.util.HashUtil;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我要追求首页
 *
 */
class PursuitsHomeRequest extends BaseRequest {
    private String top;
    private String limited;
    private TagArticleList tagArticles = new TagArticleList();
    /**
     * Holds the marquee, recommend and article lists that the parse methods fill in place; later
     * parses replace its list contents.
     */
    private PursuitsListEntry pursuits = new PursuitsListEntry();
    private String body;

    public PursuitsHomeRequest(Context context, String top, String limited) {
        this.context = context;
        this.top = top;
        this.limited = limited;
        // The body is built once here by string concatenation, so a uid or token that changes
        // later does not reach this request.
        body = "{\"uid\":\"" + UserUtils.getUid(context) + "\","
                + "\"usertoken\":\"" + UserUtils.getUserToken(context) + "\","
                + "\"appid\":\"" + AppConfig.getAppId() + "\"" + "}";

    }

    /**
     * 获取音频地址
     */
    private ArticleAudio parseAudio(JSONObject obj, boolean isZhCNModel, int articleId) {
        // Created before the null check, so a missing audio object yields a blank ArticleAudio
        // instead of null.
        ArticleAudio p = new ArticleAudio();
        if (isNull(obj))
            return p;
        p.setCoverimage(obj.optString("Coverimage"));
        p.setLength(obj.optString("Length"));
        p.setName(obj.optString("name"));
        p.setUnvipurl(obj.optString("Unvipurl"));

        String Url = obj.optString("Url");
        String url = obj.optString("url");
        // "url" is applied after "Url", so when both are non-empty the lowercase key wins. When
        // neither is set, the URL keeps ArticleAudio's starting value.
        if (!TextUtils.isEmpty(Url))
            p.setUrl(Url);
        if (!TextUtils.isEmpty(url))
            p.setUrl(url);
        String playUrl = p.getUrl();
        // The zh_cn source stores an encrypted URL. The key is the first 8 characters of the hash
        // of the article id as text (id 42 hashes "42"), so the hash must be at least 8 characters
        // long.
        if (isZhCNModel) {
            p.setUrl(DesCipher.decrypt(
                    HashUtil.hash(articleId + "").substring(0, 8), playUrl));
        }
        p.setUnviplength(obj.optString("Unvip_length"));
        return p;
    }


    private List<String> parseLinks(JSONArray array) {
        List<String> results = new ArrayList<String>();
        // Entries that are not objects are skipped. An object without "url" adds "" because
        // optString defaults to the empty string.
        for (int i = 0; i < array.length(); i++) {
            JSONObject one = array.optJSONObject(i);
            if (isNull(one))
                continue;
            results.add(one.optString("url"));
        }
        return results;
    }


    private String joinTexts(JSONArray json) {
        String r = "";
        // Each element gets two leading spaces, so ["a","b"] becomes "  a  b", with a separator
        // even before the first text.
        for (int i = 0; i < json.length(); i++) {
            r = r + "  " + json.opt(i).toString();
        }
        return r;
    }

    private List<Picture> parsePictures(JSONArray array) {
        List<Picture> list = new ArrayList<Picture>();
        // Entries that are not objects are skipped, and each remaining one becomes a Picture with
        // url, video link, big image, description and title.
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (isNull(obj)) {
                continue;
            }
            Picture p = new Picture();
            p.setUrl(obj.optString("url"));
            p.setVideolink(obj.optString("videolink"));
            p.setBigimgurl(obj.optString("bigimgurl"));
            p.setDesc(obj.optString("desc"));
            p.setTitle(obj.optString("title"));
            list.add(p);
        }
        return list;
    }


    /**
     * 解析特殊标识
     */
    private IndexProperty parseProperty(JSONObject obj) {
        IndexProperty p = new IndexProperty();
        if (isNull(obj))
            return p;
        // Missing keys fall back to level 0, type 1, havecard 1, scrollHidden 0 and hasvideo 0.
        p.setLevel(obj.optInt("level", 0));
        p.setType(obj.optInt("type", 1));
        p.setHavecard(obj.optInt("havecard", 1));
        p.setScrollHidden(obj.optInt("scrollHidden", 0));
        p.setHasvideo(obj.optInt("hasvideo", 0));
        return p;
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {
        // The URL is fetched here only so the log lines can show which endpoint answered.
        String url = getUrl();
        if (jsonObject == null) {
            AppLog.log("PursuitsHome",
                    "handler jsonObject=null, IS_DEBUG=" + AppConfig.isDebug + ", url=" + url);
            return;
        }
        JSONObject marqueeObj = jsonObject.optJSONObject("marquee");
        JSONArray recommend = jsonObject.optJSONArray("recommend");
        JSONArray list = jsonObject.optJSONArray("list");
        AppLog.log("PursuitsHome",
                "handler start IS_DEBUG=" + AppConfig.isDebug
                        + ", url=" + url
                        + ", hasMarquee=" + !isNull(marqueeObj)
                        + ", recommendLen=" + (recommend == null ? -1 : recommend.length())
                        + ", listLen=" + (list == null ? -1 : list.length()));
        // Sections are parsed independently. A missing or empty section skips its parser, so the
        // matching lists in pursuits keep their earlier contents.
        if (!isNull(marqueeObj))
            parseMarquee(marqueeObj);
        if (!isEmpty(recommend))
            parseRecommendList(recommend);
        if (!isEmpty(list))
            parseArticleList(list);
        // Logs the list sizes after parsing, whether or not the sections were present.
        AppLog.log("PursuitsHome",
                "handler done articleList=" + pursuits.articleList.size()
                        + ", recommendList=" + pursuits.recommendList.size());
    }

    @Override
    protected void onResult(String data) {
    }

    public Entry getPursuits() {
        return pursuits;
    }

    public TagArticleList getTagArticles() {
        return tagArticles;
    }

    @Override
    protected String getRequestBody() {
        return body;
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    @Override
    protected String getUrl() {
        // The URL is rebuilt from context, top and limited on every call instead of being stored.
        return UrlBuilder.pursuitsHomeUrl(context, top, limited);
    }

    protected void parseArticleList(JSONArray array) {
        int articleListLength = array.length();
        List<ArticleItem> articleList = new ArrayList<ArticleItem>();
        // Items are collected in a local list and swapped into pursuits only after the loop, so an
        // exception thrown mid-loop leaves the previous articleList intact.
        for (int j = 0; j < articleListLength; j++) {
            JSONObject obj = array.optJSONObject(j);
            ArticleItem item = new ArticleItem();
            // Items without an "id" get -1, and that value also becomes the decryption key source
            // in parseAudio.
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
            item.setStyle(obj.optInt("style", 0));
            item.setDesc(obj.optString("desc", ""));
            item.setMoreColor(obj.optString("more_color", ""));
            // A non-empty "thumb" string is wrapped as a one-element Picture list.
            String thumb = obj.optString("thumb", "");
            if (!TextUtils.isEmpty(thumb)) {
                List<Picture> thumbs = new ArrayList<Picture>();
                Picture picture = new Picture();
                picture.setUrl(thumb);
                thumbs.add(picture);
                item.setThumbList(thumbs);
            }
            // "pic" serves both as the preview URL above and as a single-page image list here.
            String pic = obj.optString("pic", "");
            if (!TextUtils.isEmpty(pic)) {
                List<PhonePageList> picList = new ArrayList<PhonePageList>();
                PhonePageList pageList = new PhonePageList();
                pageList.setUrl(pic);
                picList.add(pageList);
                item.setPageUrlList(picList);
            }
            item.setProperty(parseProperty(obj.optJSONObject("property")));
            JSONArray links = obj.optJSONArray("links");
            // The first parsed link also becomes the item's main slate link.
            if (!isEmpty(links)) {
                item.setSlateLinkList(parseLinks(links));
                if (ListUtils.isNotEmpty(item.getSlateLinkList()))
                    item.setSlateLink(item.getSlateLinkList().get(0));
            }

            // Nested articles go through parseArticle, which reads the category name from
            // "catname" rather than "cat_name".
            JSONArray subarticle = obj.optJSONArray("articleList");
            if (subarticle != null) {
                int subarticleLength = subarticle.length();
                List<ArticleItem> subarticleList = new ArrayList<ArticleItem>();
                for (int i = 0; i < subarticleLength; i++) {
                    ArticleItem subarticleItem = parseArticle(subarticle.optJSONObject(i));
                    subarticleList.add(subarticleItem);
                }
                item.setSubArticleList(subarticleList);
            }

            // Each sub-category is parsed by parseSubCat, which brings its own nested article
            // list.
            JSONArray subcat = obj.optJSONArray("subcat");
            if (subcat != null) {
                int subcatLength = subcat.length();
                List<ArticleItem> subcatList = new ArrayList<ArticleItem>();
                for (int i = 0; i < subcatLength; i++) {
                    ArticleItem subcatItem = parseSubCat(subcat.optJSONObject(i));
                    subcatList.add(subcatItem);
                }
                item.setSubCats(subcatList);
            }
            //如果有新字段article_audio_list，不再解析原来的article_audio
            if (obj.has("article_audio_list") &&
                    !isNull(obj.optJSONObject("article_audio_list"))) {
                JSONObject article_audio_list = obj.optJSONObject("article_audio_list");
                if (article_audio_list.optJSONObject("zh_cn") != null)
                    item.setArticleAudio(parseAudio(article_audio_list.optJSONObject("zh_cn"),
                            true, item.getArticleId()));
            } else {
                item.setArticleAudio(parseAudio(obj.optJSONObject("article_audio"),
                        false, item.getArticleId()));
            }
            articleList.add(item);
        }
        // Clear then addAll keeps the same list instance that other holders of pursuits may
        // reference.
        pursuits.articleList.clear();
        pursuits.articleList.addAll(articleList);
    }

    /**
     * 解析跑马灯
     */
    protected void parseMarquee(JSONObject marquee) {
        // Color and size are always overwritten, even with "". The texts change only when the
        // "text" array is non-empty, so earlier texts otherwise survive.
        String color = marquee.optString("color");
        pursuits.pursuitsMarqueeList.setColor(color);

        String size = marquee.optString("size");
        pursuits.pursuitsMarqueeList.setSize(size);

        JSONArray texts = marquee.optJSONArray("text");
        if (!isEmpty(texts)) {
            pursuits.pursuitsMarqueeList.setTexts(joinTexts(texts));
        }
    }

    protected void parseRecommendList(JSONArray array) {
        int recommendLength = array.length();
        // Mirrors parseArticleList but also reads green_video_url as the banner video URL. It does
        // not read style, more_color, nested articles or sub-categories.
        List<ArticleItem> recommendList = new ArrayList<ArticleItem>();
        for (int i = 0; i < recommendLength; i++) {
            JSONObject obj = array.optJSONObject(i);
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
            item.setCatName(obj.optString("cat_name", ""));
            item.setProperty(parseProperty(obj.optJSONObject("property")));
            item.setBannerVideoUrl(obj.optString("green_video_url", ""));
            JSONArray links = obj.optJSONArray("links");
            if (!isEmpty(links)) {
                item.setSlateLinkList(parseLinks(links));
                if (ListUtils.isNotEmpty(item.getSlateLinkList()))
                    item.setSlateLink(item.getSlateLinkList().get(0));
            }
            item.setDesc(obj.optString("desc", ""));
            String thumb = obj.optString("thumb", "");
            if (!TextUtils.isEmpty(thumb)) {
                List<Picture> thumbs = new ArrayList<Picture>();
                Picture picture = new Picture();
                picture.setUrl(thumb);
                thumbs.add(picture);
                item.setThumbList(thumbs);
            }
            String pic = obj.optString("pic", "");
            if (!TextUtils.isEmpty(pic)) {
                List<PhonePageList> picList = new ArrayList<PhonePageList>();
                PhonePageList pageList = new PhonePageList();
                pageList.setUrl(pic);
                picList.add(pageList);
                item.setPageUrlList(picList);
            }
            //如果有新字段article_audio_list，不再解析原来的article_audio
            if (obj.has("article_audio_list") &&
                    !isNull(obj.optJSONObject("article_audio_list"))) {
                JSONObject article_audio_list = obj.optJSONObject("article_audio_list");
                if (article_audio_list.optJSONObject("zh_cn") != null)
                    item.setArticleAudio(parseAudio(article_audio_list.optJSONObject("zh_cn"),
                            true, item.getArticleId()));
            } else {
                item.setArticleAudio(parseAudio(obj.optJSONObject("article_audio"),
                        false, item.getArticleId()));
            }
            recommendList.add(item);
        }
        // The recommend list is replaced only after every item has been built, following the same
        // pattern as articleList.
        pursuits.recommendList.clear();
        pursuits.recommendList.addAll(recommendList);
    }

    /**
     * 解析articleList里面的文章
     */
    public ArticleItem parseArticle(JSONObject obj) {
        // Unlike the top-level parsers, this also reads tag_pic and a full "picture" array through
        // parsePictures. It is called for each entry of a nested articleList.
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
        item.setCatName(obj.optString("catname", ""));
        item.setStyle(obj.optInt("style", 0));
        item.setProperty(parseProperty(obj.optJSONObject("property")));
        item.setDesc(obj.optString("desc", ""));
        item.setTagPic(obj.optString("tag_pic", ""));
        String thumb = obj.optString("thumb", "");
        if (!TextUtils.isEmpty(thumb)) {
            List<Picture> thumbs = new ArrayList<Picture>();
            Picture picture = new Picture();
            picture.setUrl(thumb);
            thumbs.add(picture);
            item.setThumbList(thumbs);
        }
        JSONArray pArray = obj.optJSONArray("picture");
        // The picture list is set only when the array is non-empty; otherwise the item keeps its
        // default picList.
        if (!isEmpty(pArray)) {
            item.setPicList(parsePictures(pArray));
        }
        String pic = obj.optString("pic", "");
        if (!TextUtils.isEmpty(pic)) {
            List<PhonePageList> list = new ArrayList<PhonePageList>();
            PhonePageList pageList = new PhonePageList();
            pageList.setUrl(pic);
            list.add(pageList);
            item.setPageUrlList(list);
        }
        JSONArray links = obj.optJSONArray("links");
        if (!isEmpty(links)) {
            item.setSlateLinkList(parseLinks(links));
            if (ListUtils.isNotEmpty(item.getSlateLinkList()))
                item.setSlateLink(item.getSlateLinkList().get(0));
        }
        //如果有新字段article_audio_list，不再解析原来的article_audio
        if (obj.has("article_audio_list") &&
                !isNull(obj.optJSONObject("article_audio_list"))) {
            JSONObject article_audio_list = obj.optJSONObject("article_audio_list");
            if (article_audio_list.optJSONObject("zh_cn") != null)
                item.setArticleAudio(parseAudio(article_audio_list.optJSONObject("zh_cn"),
                        true, item.getArticleId()));
        } else {
            item.setArticleAudio(parseAudio(obj.optJSONObject("article_audio"),
                    false, item.getArticleId()));
        }
        return item;
    }

    /**
     * 解析subcat
     */
    public ArticleItem parseSubCat(JSONObject obj) {
        // A sub-category carries only category fields and its own article list, with each article
        // built by parseArticle.
        ArticleItem item = new ArticleItem();
        item.setCat_id(obj.optString("cat_id", ""));
        item.setCat_pic(obj.optString("cat_pic", ""));
        item.setCatName(obj.optString("cat_name", ""));
        item.setMoreColor(obj.optString("more_color", ""));
        JSONArray subarticle = obj.optJSONArray("articleList");
        if (subarticle != null) {
            int subarticleLength = subarticle.length();
            List<ArticleItem> subarticleList = new ArrayList<ArticleItem>();
            for (int i = 0; i < subarticleLength; i++) {
                subarticleList.add(parseArticle(subarticle.optJSONObject(i)));
            }
            item.setSubArticleList(subarticleList);
        }
        return item;
    }
}
