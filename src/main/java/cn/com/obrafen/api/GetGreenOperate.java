/*
 * Requests the home feed for the given top and limited values and turns the JSON reply into the
 * GreenListEntry returned by getDatas. getUrl and getParmJson supply the request, and handler
 * takes the parsed reply and routes its recommend, list, green_data and pdf sections to their own
 * parsers. Recommended articles, list articles and nested sub-articles share parseProperty,
 * parseLinks and parseArticleAudio for their common parts. Each section writes only its own part
 * of greenListEntry, so a section missing from a reply leaves the earlier value for that part in
 * place.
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
import org.json.JSONException;
import org.json.JSONObject;

class GetGreenOperate extends BaseOperate {

    private TagArticleList articleList = new TagArticleList();
    /**
     * Result object that the parsers fill in place and getDatas returns; the same instance is
     * reused across handler calls.
     */
    private GreenListEntry greenListEntry = new GreenListEntry();
    private String top;
    private String limited;
    private String paramJson;

    /**
     * top and limited are kept only for building the URL in getUrl. The JSON body takes the uid,
     * user token and app id as they are at construction time, so a later sign-in or token change
     * is not seen by this instance.
     */
    public GetGreenOperate(Context context, String top, String limited) {
        this.mContext = context;
        this.top = top;
        this.limited = limited;
        paramJson = "{\"uid\":\"" + UserUtils.getUid(context)
                + "\",\"usertoken\":\"" + UserUtils.getUserToken(context)
                + "\",\"appid\":\"" + AppConfig.getAppId() + "\"}";
    }

    public Entry getDatas() {
        return greenListEntry;
    }

    public TagArticleList getEntry() {
        return articleList;
    }

    /**
     * Nothing is cached: saveData does nothing and getDefaultFileName returns null.
     */
    @Override
    protected void saveData(String result) {
    }

    @Override
    protected String getUrl() {
        return UrlBuilder.getHomeUrl(mContext, top, limited);
    }

    @Override
    protected String getParmJson() {
        return paramJson;
    }

    @Override
    protected void handler(JSONObject reLeader) {
        // A null reply leaves every part of greenListEntry unchanged.
        if (reLeader == null)
            return;
        JSONArray recommendArr = reLeader.optJSONArray("recommend");
        JSONArray artcleArr = reLeader.optJSONArray("list");
        JSONObject green_data = reLeader.optJSONObject("green_data");
        JSONObject pDFData = reLeader.optJSONObject("pdf");
        // Each section writes a different field of greenListEntry, so the order of these four
        // steps does not change the result.
        if (!isNull(recommendArr)) {
            parseRecommendArr(recommendArr);
        }
        if (!isNull(artcleArr)) {
            parseArtcleArr(artcleArr);
        }
        if (!isNull(green_data)) {
            parseGreenData(green_data);
        }
        if (!isNull(pDFData)) {
            // If parsePDFData throws, greenListEntry.pDFData keeps its previous value, because
            // that field is assigned only at the end of parsePDFData.
            try {
                parsePDFData(pDFData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 解析推荐文章
     */
    protected void parseRecommendArr(JSONArray recommendArr) {
        // Items are built in a local list and swapped into recommendList only after the loop, so
        // an exception partway through keeps the previous recommendations. An empty array clears
        // them.
        int len = recommendArr.length();
        List<ArticleItem> list = new ArrayList<ArticleItem>();
        for (int i = 0; i < len; i++) {
            JSONObject article = recommendArr.optJSONObject(i);
            ArticleItem articleItem = new ArticleItem();
            // A missing id becomes -1, and this id is also the input for the audio URL key further
            // down.
            articleItem.setArticleId(article.optInt("id", -1));
            articleItem.setTitle(article.optString("title", ""));
            articleItem.setWeburl(article.optString("weburl", ""));
            // pic is used twice: here as the preview URL and, when non-empty, below as the only
            // entry of the page URL list.
            articleItem.setPreviewUrl(article.optString("pic"));
            articleItem.setCat_id(article.optString("cat_id"));
            articleItem.setReadtime(article.optInt("readtime", 0));
            articleItem.setStrlen(article.optInt("strlen", 0));
            articleItem.setCat_id(article.optString("cat_id", ""));
            articleItem.setCat_pic(article.optString("cat_pic", ""));
            articleItem.setCatName(article.optString("cat_name", ""));
            articleItem.setProperty(parseProperty(article.optJSONObject("property")));

            articleItem.setBannerVideoUrl(article.optString("green_video_url", ""));

            // 独立链接链接地址
            JSONArray links = article.optJSONArray("links");
            // The full list is kept as slateLinkList, and only its first entry becomes slateLink.
            if (!isNull(links)) {
                articleItem.setSlateLinkList(parseLinks(links));
                if (ListUtils.isNotEmpty(articleItem.getSlateLinkList())) {
                    articleItem.setSlateLink(articleItem
                            .getSlateLinkList().get(0));
                }
            }
            articleItem.setDesc(article.optString("desc", ""));
            String thumb = article.optString("thumb", "");
            // An empty or missing thumb leaves the thumb list unset instead of giving it an empty
            // list.
            if (!TextUtils.isEmpty(thumb)) {
                List<ArticleItem.Picture> list1 = new ArrayList<ArticleItem.Picture>();
                ArticleItem.Picture info = new ArticleItem.Picture();
                info.setUrl(thumb);
                list1.add(info);
                articleItem.setThumbList(list1);
            }
            String pic = article.optString("pic", "");
            if (!TextUtils.isEmpty(pic)) {
                List<ArticleItem.PhonePageList> pageList = new ArrayList<ArticleItem.PhonePageList>();
                ArticleItem.PhonePageList info = new ArticleItem.PhonePageList();
                info.setUrl(pic);
                pageList.add(info);
                articleItem.setPageUrlList(pageList);
            }
            // 增加文章语音
            if (article.has("article_audio_list")
                    && !isNull(article
                    .optJSONObject("article_audio_list"))) {
                JSONObject article_audio_List = article
                        .optJSONObject("article_audio_list");
                if (article_audio_List.optJSONObject("zh_cn") != null) {
                    ArticleItem.ArticleAudio audio = parseArticleAudio(
                            article_audio_List.optJSONObject("zh_cn"),
                            true,
                            articleItem.getArticleId());
                    articleItem.setArticleAudio(audio);
                }
            } else {
                articleItem.setArticleAudio(parseArticleAudio(
                        article.optJSONObject("article_audio"),
                        false,
                        articleItem.getArticleId()));
            }
            list.add(articleItem);
        }
        greenListEntry.recommendList.clear();
        greenListEntry.recommendList.addAll(list);
    }


    /**
     * Always returns a non-null IndexProperty. The defaults here (level 0, type 1, havecard 1,
     * scrollHidden 0, hasvideo 0) apply only when property exists but lacks a key. A missing
     * property leaves IndexProperty's own initial values.
     */
    private ArticleItem.IndexProperty parseProperty(JSONObject property) {
        ArticleItem.IndexProperty indexProperty = new ArticleItem.IndexProperty();
        if (!isNull(property)) {
            indexProperty.setLevel(property.optInt("level", 0));
            indexProperty.setType(property.optInt("type", 1));
            indexProperty.setHavecard(property.optInt("havecard", 1));
            indexProperty.setScrollHidden(property.optInt("scrollHidden", 0));
            indexProperty.setHasvideo(property.optInt("hasvideo", 0));
        }
        return indexProperty;
    }


    /**
     * 解析独立文章的url链接
     */
    private List<String> parseLinks(JSONArray links) {

        // Entries that are not JSON objects are skipped. An object without url adds an empty
        // string, so the list can hold empty strings but no nulls.
        List<String> slateLinkList = new ArrayList<String>();
        for (int i = 0; i < links.length(); i++) {
            JSONObject json = links.optJSONObject(i);
            if (!isNull(json)) {
                slateLinkList.add(json.optString("url"));
            }
        }
        return slateLinkList;
    }


    /**
     * 解析绿色生活的数据
     */
    protected void parseGreenData(JSONObject article) {
        // Only link and pic_link are read, each defaulting to an empty string. Each time the
        // section is present, a fresh GreenData replaces the old one.
        if (article != null) {
            GreenListEntry.GreenData greenData = new GreenListEntry.GreenData();
            String link = article.optString("link", "");
            String pic_link = article.optString("pic_link", "");
            greenData.setLink(link);
            greenData.setPic_link(pic_link);
            greenListEntry.greenData = greenData;
        }

    }

    /**
     * 解析pdf数据
     */
    protected void parsePDFData(JSONObject article) throws JSONException {
        // The category fields default to empty strings. Items are built from article_list, with
        // each item's link taken from pdf_link. When article_list is missing or empty,
        // setArticle_list is never called.
        if (article != null) {
            GreenListEntry.PDFData pdfData = new GreenListEntry.PDFData();
            String cat_id = article.optString("cat_id", "");
            String cat_name = article.optString("cat_name", "");
            String cat_pic = article.optString("cat_pic", "");
            pdfData.setCat_id(cat_id);
            pdfData.setCat_name(cat_name);
            pdfData.setCat_pic(cat_pic);
            JSONArray article_list = article.optJSONArray("article_list");
            if (article_list != null && article_list.length() > 0) {
                List<GreenListEntry.PDFItem> itemList = new ArrayList<GreenListEntry.PDFItem>();
                pdfData.setArticle_list(itemList);
                for (int i = 0; i < article_list.length(); i++) {

                    JSONObject jsonObject = (JSONObject) article_list.get(i);
                    String link = jsonObject.optString("pdf_link");
                    String pic_link = jsonObject.optString("pic_link");
                    String title = jsonObject.optString("title");
                    GreenListEntry.PDFItem pdfItem = new GreenListEntry.PDFItem();
                    pdfItem.setLink(link);
                    pdfItem.setPic_link(pic_link);
                    pdfItem.setTitle(title);
                    itemList.add(pdfItem);
                }
            }
            // Assigned last, so greenListEntry.pDFData changes only when the whole item loop has
            // completed.
            greenListEntry.pDFData = pdfData;
        }

    }

    /**
     * 解析绿色生活
     */
    protected void parseArtcleArr(JSONArray arr) {
        // Uses the same mapping as parseRecommendArr but without green_video_url. It also sets
        // cat_pic through both setCatPic and setCat_pic and adds nested sub-articles. The result
        // replaces articleList only after every item is built.
        int len = arr.length();
        List<ArticleItem> list = new ArrayList<ArticleItem>();
        for (int i = 0; i < len; i++) {
            JSONObject article = arr.optJSONObject(i);
            ArticleItem articleItem = new ArticleItem();
            articleItem.setArticleId(article.optInt("id", -1));
            articleItem.setTitle(article.optString("title", ""));
            articleItem.setWeburl(article.optString("weburl", ""));
            articleItem.setCatName(article.optString("cat_name", ""));
            articleItem.setCatPic(article.optString("cat_pic", ""));
            articleItem.setPreviewUrl(article.optString("pic"));
            articleItem.setCat_id(article.optString("cat_id"));
            articleItem.setReadtime(article.optInt("readtime", 0));
            articleItem.setStrlen(article.optInt("strlen", 0));
            articleItem.setCat_pic(article.optString("cat_pic", ""));
            articleItem.setDesc(article.optString("desc", ""));
            String thumb = article.optString("thumb", "");
            if (!TextUtils.isEmpty(thumb)) {
                List<ArticleItem.Picture> list1 = new ArrayList<ArticleItem.Picture>();
                ArticleItem.Picture info = new ArticleItem.Picture();
                info.setUrl(thumb);
                list1.add(info);
                articleItem.setThumbList(list1);
            }
            String pic = article.optString("pic", "");
            if (!TextUtils.isEmpty(pic)) {
                List<ArticleItem.PhonePageList> pageList = new ArrayList<ArticleItem.PhonePageList>();
                ArticleItem.PhonePageList info = new ArticleItem.PhonePageList();
                info.setUrl(pic);
                pageList.add(info);
                articleItem.setPageUrlList(pageList);
            }
            articleItem.setProperty(parseProperty(article.optJSONObject("property")));
            // 增加独立文章地址
            JSONArray links = article.optJSONArray("links");
            if (!isNull(links)) {
                articleItem.setSlateLinkList(parseLinks(links));
                if (ListUtils.isNotEmpty(articleItem.getSlateLinkList())) {
                    articleItem.setSlateLink(articleItem
                            .getSlateLinkList().get(0));
                }
            }

            // 子文章列表
            JSONArray articleList = article.optJSONArray("article_list");
            // An empty article_list still sets an empty sub-article list; only a missing one
            // leaves that list unset.
            if (articleList != null) {
                int lens = articleList.length();
                List<ArticleItem> subList = new ArrayList<ArticleItem>();
                for (int k = 0; k < lens; k++) {
                    JSONObject json = articleList.optJSONObject(k);
                    subList.add(parseSubArticle(json));
                }
                articleItem.setSubArticleList(subList);
            }
            // 增加文章语音
            if (article.has("article_audio_list")
                    && !isNull(article
                    .optJSONObject("article_audio_list"))) {
                JSONObject article_audio_List = article
                        .optJSONObject("article_audio_list");
                if (article_audio_List.optJSONObject("zh_cn") != null) {
                    ArticleItem.ArticleAudio audio = parseArticleAudio(
                            article_audio_List.optJSONObject("zh_cn"),
                            true,
                            articleItem.getArticleId());
                    articleItem.setArticleAudio(audio);
                }
            } else {
                articleItem.setArticleAudio(parseArticleAudio(
                        article.optJSONObject("article_audio"),
                        false,
                        articleItem.getArticleId()));
            }
            list.add(articleItem);
        }
        greenListEntry.articleList.clear();
        greenListEntry.articleList.addAll(list);
    }


    /**
     * Returns an empty ArticleAudio when object is missing. The URL can come under Url or url.
     * Because url is checked last, the lowercase key wins when both are non-empty. When both are
     * empty, the URL stays at ArticleAudio's initial value.
     */
    private ArticleItem.ArticleAudio parseArticleAudio(JSONObject object,
                                                       boolean isaudio_list, int articleId) {
        ArticleItem.ArticleAudio articleAudio = new ArticleItem.ArticleAudio();
        if (!isNull(object)) {
            articleAudio.setCoverimage(object.optString("Coverimage"));
            articleAudio.setLength(object.optString("Length"));
            articleAudio.setName(object.optString("name"));
            articleAudio.setUnvipurl(object.optString("Unvipurl"));
            String url1 = object.optString("Url");
            String url2 = object.optString("url");
            // 这里兼容一下url 的 key
            if (!TextUtils.isEmpty(url1)) {
                articleAudio.setUrl(url1);
            }
            if (!TextUtils.isEmpty(url2)) {
                articleAudio.setUrl(url2);
            }
            String url = articleAudio.getUrl();
            // 如果是文章列表中的音频,需要解密一下url
            if (isaudio_list) {
                // 解密的key值
                String key = (articleId) + "";
                key = HashUtil.hash(key).substring(0, 8);
                String decurl = DesCipher.decrypt(key,
                        url);
                articleAudio.setUrl(decurl);
            }
            articleAudio.setUnviplength(object
                    .optString("Unvip_length"));

        }
        return articleAudio;
    }


    /**
     * Maps one sub-article object the same way as a list item, except that it adds style (default
     * 0), skips cat_name and nested sub-articles, and uses the same audio rule keyed by the
     * sub-article's own id.
     */
    public ArticleItem parseSubArticle(JSONObject json) {
        ArticleItem subArticle = new ArticleItem();
        subArticle.setArticleId(json.optInt("id", -1));
        subArticle.setTitle(json.optString("title", ""));
        subArticle.setWeburl(json.optString("weburl", ""));
        subArticle.setPreviewUrl(json.optString("pic"));
        subArticle.setCat_id(json.optString("cat_id"));
        subArticle.setReadtime(json.optInt("readtime", 0));
        subArticle.setStrlen(json.optInt("strlen", 0));
        subArticle.setCat_id(json.optString("cat_id", ""));
        subArticle.setCat_pic(json.optString("cat_pic", ""));
        subArticle.setStyle(json.optInt("style", 0));
        subArticle.setProperty(parseProperty(json.optJSONObject("property")));
        subArticle.setDesc(json.optString("desc", ""));
        String thumb = json.optString("thumb", "");
        if (!TextUtils.isEmpty(thumb)) {
            List<ArticleItem.Picture> list1 = new ArrayList<ArticleItem.Picture>();
            ArticleItem.Picture info = new ArticleItem.Picture();
            info.setUrl(thumb);
            list1.add(info);
            subArticle.setThumbList(list1);
        }
        String pic = json.optString("pic", "");
        if (!TextUtils.isEmpty(pic)) {
            List<ArticleItem.PhonePageList> pageList = new ArrayList<ArticleItem.PhonePageList>();
            ArticleItem.PhonePageList info = new ArticleItem.PhonePageList();
            info.setUrl(pic);
            pageList.add(info);
            subArticle.setPageUrlList(pageList);
        }
        // 独立文章链接
        JSONArray links = json.optJSONArray("links");
        if (!isNull(links)) {
            subArticle.setSlateLinkList(parseLinks(links));
            if (ListUtils.isNotEmpty(subArticle.getSlateLinkList())) {
                subArticle.setSlateLink(subArticle
                        .getSlateLinkList().get(0));
            }
        }

        if (json.has("article_audio_list")
                && !isNull(json
                .optJSONObject("article_audio_list"))) {
            JSONObject article_audio_List = json
                    .optJSONObject("article_audio_list");
            if (article_audio_List.optJSONObject("zh_cn") != null) {
                ArticleItem.ArticleAudio articleAudio = parseArticleAudio(
                        article_audio_List.optJSONObject("zh_cn"), true,
                        subArticle.getArticleId());
                subArticle.setArticleAudio(articleAudio);
            }
        } else {
            subArticle.setArticleAudio(parseArticleAudio(
                    json.optJSONObject("article_audio"), false,
                    subArticle.getArticleId()));
        }
        return subArticle;
    }

    @Override
    protected String getDefaultFileName() {
        return null;
    }
}
