/*
 * Turns a column's article-list reply into a TagArticleList. parseResponse first sets the
 * list-level paging and display values, then parseArticles walks each tag group and builds every
 * article with parseArticle, which subclasses also reuse for single articles. The address comes
 * from url, or from tagUrl when tagMode is set. The cache key is built from catID and the cursor
 * top and is null when catID is empty. Passing an existing list to the constructor makes the next
 * page append to it.
 */
package cn.com.obrafen.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.model.TagInfoList;
import cn.com.obrafen.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the articles of a tag (column) into a TagArticleList. The reply lists them by tag:
 * {"tagname","endoffset","viewbygroup","link","enablesubscribe","column":{..},"property":{"name",
 * "template"},"impressionurl":[url],"articletag":[{"tagname":"...","article":[{article}, ...]}, ...]};
 * an article has position{id,style}, groupname, groupdisplayname, groupdisplaycolor, isadv,
 * fromtagname, zhuanlan_author{id,name,desc,picture,color} and the common
 * keys id (or articleid), title, desc, weburl (or url), pic, thumb, cat_id, cat_name, cat_pic,
 * readtime, strlen, style, top_pic, prefix, keywordTag, inputtime, offset, property{...},
 * links[{url}], picture[{url,videolink,bigimgurl,desc,title}], pageUrlList[{url}] (a PDF issue's pages),
 * free_page and article_audio{...}.
 */
public class BaseArticleTask extends BaseRequest {
    /** The subclass gives its own tag address in tagUrl. */
    protected boolean tagMode = false;
    /**
     * Only read by getUrl when tagMode is true; nothing here assigns it.
     */
    protected String tagUrl;
    /**
     * Set by the constructors of this class and its subclasses, and used whenever tagMode is
     * false.
     */
    protected String url;
    protected boolean isTagInfo = false;
    /**
     * The tag name: an empty value turns caching off, because getCacheKey then returns null, and
     * it is stored as the api tag of each parsed article.
     */
    protected String catID = "";
    /**
     * Paging cursor; it is part of the cache key, so each page is cached on its own.
     */
    protected String top = "";
    /**
     * The result object: parsing only adds to it, so a list passed in from an earlier page grows.
     */
    protected TagArticleList articleList;

    /**
     * Used by subclasses that set url themselves; catID stays empty, so unless a subclass
     * overrides getCacheKey the key is null.
     */
    public BaseArticleTask() {
        articleList = new TagArticleList();
    }

    /**
     * Articles of tagInfo from the cursor top, at most limited. A given list is filled further
     * (next page); with null a new one is made.
     */
    public BaseArticleTask(Context context, TagInfoList.TagInfo tagInfo, String top, String limited, TagArticleList list) {
        // Keeps the application context rather than the caller's, so the request does not hold on
        // to a short-lived context.
        this.context = context == null ? null : context.getApplicationContext();
        // A null tagInfo or tag name gives an empty catID, which disables caching.
        this.catID = tagInfo == null || tagInfo.getTagName() == null ? "" : tagInfo.getTagName();
        this.top = top == null ? "" : top;
        this.articleList = list == null ? new TagArticleList() : list;
        // The raw top and tagInfo go to the URL builder, not the null-normalised values above.
        this.url = UrlBuilder.buildArticleUrl(context, tagInfo, top, limited);
        if (tagInfo != null && tagInfo.isPersonalizedRecommend()) {
            // The recommendation belongs to the user: not kept in the shared cache.
            this.useCache = false;
            // Emptying catID also makes getCacheKey return null and leaves every parsed article
            // with an empty api tag.
            this.catID = "";
        }
    }

    public TagArticleList getArticleList() {
        return articleList;
    }

    @Override
    protected String getUrl() {
        return tagMode ? tagUrl : url;
    }

    @Override
    protected String getCacheKey() {
        if (TextUtils.isEmpty(catID)) {
            return null;
        }
        // Example: catID news with top 20 gives the tag key of news followed by _20; an empty top
        // adds nothing, so the first page uses the plain tag key.
        return AppConfig.tagArticleCacheKey(catID) + (TextUtils.isEmpty(top) ? "" : "_" + top);
    }

    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        // The column's paging and display properties.
        articleList.setTagName(json.optString("tagname", catID));
        articleList.setEndOffset(json.optString("endoffset", ""));
        articleList.setViewbygroup(json.optString("viewbygroup", ""));
        articleList.setLink(json.optString("link", ""));
        articleList.setEnablesubscribe(json.optInt("enablesubscribe", 0));
        JSONObject column = json.optJSONObject("column");
        // The column block is kept only as its JSON text, or as an empty string when it has no
        // content.
        articleList.setColumnJson(isEmptyObject(column) ? "" : column.toString());
        JSONObject listProperty = json.optJSONObject("property");
        // Name and template are set only when the property block has content; otherwise the list
        // keeps what it had.
        if (!isEmptyObject(listProperty)) {
            articleList.getProperty().setName(listProperty.optString("name", ""));
            articleList.getProperty().setTemplate(listProperty.optString("template", ""));
        }
        JSONArray impressions = json.optJSONArray("impressionurl");
        if (!isEmptyArray(impressions)) {
            // Impression URLs are appended, so on a reused list they accumulate across pages.
            for (int i = 0; i < impressions.length(); i++) {
                articleList.getImpressionUrlList().add(impressions.optString(i));
            }
        }
        JSONArray tags = json.optJSONArray("articletag");
        // Without article groups, the list-level values above are still applied, but no articles
        // are added.
        if (isEmptyArray(tags)) {
            return;
        }
        parseArticles(tags);
    }

    /**
     * Adds the articles of every tag group to the list, and to the list's map by position id. In a
     * list grouped by category the first article of each group carries the group's title bar.
     */
    protected void parseArticles(JSONArray tags) {
        // Group of the last title bar. It is not reset between tag groups, so a group that runs
        // across two tags shows its bar once.
        String lastGroup = null;
        for (int i = 0; i < tags.length(); i++) {
            JSONObject tag = tags.optJSONObject(i);
            if (isEmptyObject(tag)) {
                continue;
            }
            // Every article of this group takes the group's tagname as its tag name.
            String tagName = tag.optString("tagname", "");
            JSONArray articles = tag.optJSONArray("article");
            if (isEmptyArray(articles)) {
                continue;
            }
            for (int j = 0; j < articles.length(); j++) {
                JSONObject obj = articles.optJSONObject(j);
                if (isEmptyObject(obj)) {
                    continue;
                }
                ArticleItem item = parseArticle(obj);
                item.setTagName(tagName);
                item.setApiTag(catID);
                // parseArticle leaves fromtagname empty when the reply lacks it; such an article
                // falls back to the group's tag name.
                if (TextUtils.isEmpty(item.getFromtagname())) {
                    item.setFromtagname(tagName);
                }
                // Example: in a bycatname list with groups A, A, B, A, the first, third and fourth
                // articles get a title bar, because only a change from the previous bar's group
                // counts.
                if (TextUtils.equals(articleList.getViewbygroup(), "bycatname")
                        && !TextUtils.isEmpty(item.getGroupname())
                        && !TextUtils.equals(item.getGroupname(), lastGroup)) {
                    item.setShowTitleBar(true);
                    lastGroup = item.getGroupname();
                }
                articleList.addArticle(item);
            }
        }
    }

    /** One article of the common article object. */
    protected ArticleItem parseArticle(JSONObject obj) {
        ArticleItem item = new ArticleItem();
        // id wins over articleid; -1 marks an article that has neither.
        item.setArticleId(obj.optInt("id", obj.optInt("articleid", -1)));
        item.setTitle(obj.optString("title", ""));
        item.setDesc(obj.optString("desc", ""));
        // weburl falls back to url, the preview falls back from pic to thumb, and cat_id falls
        // back to catid.
        item.setWeburl(obj.optString("weburl", obj.optString("url", "")));
        item.setPreviewUrl(obj.optString("pic", obj.optString("thumb", "")));
        item.setCat_id(obj.optString("cat_id", obj.optString("catid", "")));
        item.setCatName(obj.optString("cat_name", ""));
        item.setCat_pic(obj.optString("cat_pic", ""));
        item.setCatPic(obj.optString("cat_pic", ""));
        item.setReadtime(obj.optInt("readtime", 0));
        item.setStrlen(obj.optInt("strlen", 0));
        item.setStyle(obj.optInt("style", 0));
        item.setLevel(obj.optInt("level", 0));
        item.setTop_pic(obj.optString("top_pic", ""));
        item.setPrefix(obj.optInt("prefix", 0));
        item.setKeywordTag(obj.optString("keywordTag", ""));
        item.setInputtimeStr(obj.optString("inputtime", ""));
        item.setOffset(obj.optString("offset", ""));
        item.setVideoLink(obj.optString("videolink", ""));
        JSONObject position = obj.optJSONObject("position");
        if (!isEmptyObject(position)) {
            item.getPosition().setId(position.optInt("id", 0));
            // A style inside position overrides the top-level style; without one, the top-level
            // value is kept.
            item.setStyle(position.optInt("style", item.getStyle()));
        }
        item.setFromtagname(obj.optString("fromtagname", ""));
        item.setGroupname(obj.optString("groupname", ""));
        item.setGroupdisplayname(obj.optString("groupdisplayname", ""));
        // Colours come as text and are stored as ARGB ints, with 0 when missing or unreadable.
        item.setGroupdisplaycolor(parseColor(obj.optString("groupdisplaycolor", "")));
        item.setAdv(obj.optInt("isadv", 0));
        JSONObject author = obj.optJSONObject("zhuanlan_author");
        if (!isEmptyObject(author)) {
            ArticleItem.ZhuanlanAuthor zhuanlanAuthor = new ArticleItem.ZhuanlanAuthor();
            zhuanlanAuthor.setId(author.optString("id", ""));
            zhuanlanAuthor.setName(author.optString("name", ""));
            zhuanlanAuthor.setDesc(author.optString("desc", ""));
            zhuanlanAuthor.setPicture(author.optString("picture", ""));
            zhuanlanAuthor.setColor(parseColor(author.optString("color", "")));
            item.setZhuanlanAuthor(zhuanlanAuthor);
        }
        JSONObject property = obj.optJSONObject("property");
        // A property object is always attached: a fresh IndexProperty when the reply has none, and
        // when it has one, type and havecard default to 1 and the rest to 0.
        ArticleItem.IndexProperty indexProperty = new ArticleItem.IndexProperty();
        if (!isEmptyObject(property)) {
            indexProperty.setLevel(property.optInt("level", 0));
            indexProperty.setType(property.optInt("type", 1));
            indexProperty.setHavecard(property.optInt("havecard", 1));
            indexProperty.setScrollHidden(property.optInt("scrollHidden", 0));
            indexProperty.setHasvideo(property.optInt("hasvideo", 0));
        }
        item.setProperty(indexProperty);
        // A block row of the home feed (RecommendAdapter) holds its articles.
        JSONArray subArticles = obj.optJSONArray("article_list");
        if (!isEmptyArray(subArticles)) {
            for (int i = 0; i < subArticles.length(); i++) {
                // Recursive, so each sub-article is parsed like a top-level one, including its own
                // article_list.
                item.getSubArticleList().add(parseArticle(subArticles.optJSONObject(i)));
            }
        }
        JSONArray links = obj.optJSONArray("links");
        if (!isEmptyArray(links)) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < links.length(); i++) {
                JSONObject link = links.optJSONObject(i);
                if (!isEmptyObject(link)) {
                    // optString without a default yields an empty string for a missing url, so
                    // empty entries can appear in the list.
                    list.add(link.optString("url"));
                }
            }
            item.setSlateLinkList(list);
            // The first link is also kept as the single slate link.
            if (!list.isEmpty()) {
                item.setSlateLink(list.get(0));
            }
        }
        // Video course fields (prices in cents).
        item.setPid(obj.optString("pid"));
        // optInt and optString without defaults give 0 and an empty string for missing keys.
        item.setVipPrice(obj.optInt("vipPrice"));
        item.setNormalPrice(obj.optInt("normalPrice"));
        item.setSaleinfo(obj.optString("saleinfo"));
        item.setVippackageinfo(obj.optString("vippackageinfo"));
        item.setLableName(obj.optString("lableName"));
        item.setSubcat(obj.optString("subcat"));
        item.setPurchased(obj.optInt("purchased"));
        item.setRgb(obj.optString("rgb"));
        item.setMoreTagName(obj.optString("moreTagName"));
        item.setMoreTag(obj.optString("moreTag"));
        JSONArray pictures = obj.optJSONArray("picture");
        if (!isEmptyArray(pictures)) {
            List<ArticleItem.Picture> list = new ArrayList<ArticleItem.Picture>();
            for (int i = 0; i < pictures.length(); i++) {
                JSONObject p = pictures.optJSONObject(i);
                if (isEmptyObject(p)) {
                    continue;
                }
                ArticleItem.Picture picture = new ArticleItem.Picture();
                picture.setUrl(p.optString("url"));
                picture.setVideolink(p.optString("videolink"));
                picture.setBigimgurl(p.optString("bigimgurl"));
                picture.setDesc(p.optString("desc"));
                picture.setTitle(p.optString("title"));
                picture.setPrevideolink(p.optString("prevideolink"));
                picture.setPrevideotime(p.optString("prevideotime"));
                picture.setVideoTime(p.optString("videotime"));
                list.add(picture);
            }
            item.setPicList(list);
        }
        String thumb = obj.optString("thumb", "");
        // A non-empty thumb is also wrapped as the one picture of the thumb list.
        if (!TextUtils.isEmpty(thumb)) {
            ArticleItem.Picture picture = new ArticleItem.Picture();
            picture.setUrl(thumb);
            List<ArticleItem.Picture> thumbs = new ArrayList<ArticleItem.Picture>();
            thumbs.add(picture);
            item.setThumbList(thumbs);
        }
        item.setFreePage(obj.optInt("free_page", 0));
        JSONArray pages = obj.optJSONArray("pageUrlList");
        // The loop condition also covers a missing pageUrlList; each page keeps only its url.
        for (int i = 0; pages != null && i < pages.length(); i++) {
            ArticleItem.PhonePageList page = new ArticleItem.PhonePageList();
            page.setUrl(pages.optJSONObject(i).optString("url"));
            item.getPageUrlList().add(page);
        }
        JSONObject audio = obj.optJSONObject("article_audio");
        if (!isEmptyObject(audio)) {
            item.setArticleAudio(parseAudio(audio));
        }
        JSONArray audios = obj.optJSONArray("audio_list");
        // An audio_list wins; without one, the single article_audio, when present, becomes the
        // only entry of the audio list.
        if (!isEmptyArray(audios)) {
            for (int i = 0; i < audios.length(); i++) {
                JSONObject a = audios.optJSONObject(i);
                if (!isEmptyObject(a)) {
                    item.getAudioList().add(parseAudio(a));
                }
            }
        } else if (item.getArticleAudio() != null) {
            item.getAudioList().add(item.getArticleAudio());
        }
        return item;
    }

    /** A colour "#rrggbb" or "r,g,b"; 0 when empty or unreadable. */
    private static int parseColor(String text) {
        // Example: "255,0,0" gives 0xffff0000. Text without exactly three comma-separated parts
        // goes to Color.parseColor, and number or format errors there (both RuntimeExceptions)
        // give 0.
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            String[] rgb = text.split(",");
            if (rgb.length == 3) {
                // Alpha is forced to full opacity for the r,g,b form.
                return 0xff000000 | (Integer.parseInt(rgb[0].trim()) << 16)
                        | (Integer.parseInt(rgb[1].trim()) << 8) | Integer.parseInt(rgb[2].trim());
            }
            return android.graphics.Color.parseColor(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * The key names keep the mixed case of the reply; url falls back to Url.
     */
    private ArticleItem.ArticleAudio parseAudio(JSONObject audio) {
        ArticleItem.ArticleAudio articleAudio = new ArticleItem.ArticleAudio();
        articleAudio.setCoverimage(audio.optString("Coverimage"));
        articleAudio.setLength(audio.optString("Length"));
        articleAudio.setName(audio.optString("name"));
        articleAudio.setUnvipurl(audio.optString("Unvipurl"));
        articleAudio.setUrl(audio.optString("url", audio.optString("Url")));
        articleAudio.setUnviplength(audio.optString("Unvip_length"));
        return articleAudio;
    }
}
