/*
 * Fetches the detail of one article and parses its "article" object with the parseArticle shared
 * from BaseArticleTask. The fields are then copied into the entry object made at construction. The
 * URL and the cache key both depend on the id and the adv flag, so an ad and an article with the
 * same id are cached apart. A reply without an article throws IllegalStateException and leaves
 * entry unchanged.
 */
package cn.com.obrafen.request;

import cn.com.obrafen.model.ArticleItem;

import org.json.JSONObject;

/**
 * One article by id: {"article":{article}} (the common article object). With adv the id is that
 * of an ad shown as an article. Cached per id.
 */
public class ArticleRequest extends BaseArticleTask {
    private final int articleId;
    private final boolean adv;
    /**
     * Never replaced, so a reference taken through getEntry before the reply arrives stays
     * current; parseResponse only sets its fields.
     */
    private ArticleItem entry = new ArticleItem();

    public ArticleRequest(int articleId, boolean adv) {
        this.articleId = articleId;
        this.adv = adv;
        this.url = UrlBuilder.articleDetailUrl(articleId, adv);
    }

    public ArticleItem getEntry() {
        return entry;
    }

    @Override
    protected String getCacheKey() {
        // Example: id 42 gives article_detail_42, and with adv set it gives article_detail_adv_42.
        return "article_detail_" + (adv ? "adv_" : "") + articleId;
    }

    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        JSONObject article = json.optJSONObject("article");
        if (isEmptyObject(article)) {
            throw new IllegalStateException("no article " + articleId);
        }
        // The parsed item is a separate object, and only the fields set below reach entry; offset,
        // position, group and author fields, sub-articles, the audio list and the course fields
        // stay behind.
        ArticleItem item = parseArticle(article);
        // The caller holds the entry given out before the request ran: fill that one.
        entry.setArticleId(item.getArticleId());
        entry.setTitle(item.getTitle());
        entry.setDesc(item.getDesc());
        entry.setWeburl(item.getWeburl());
        entry.setPreviewUrl(item.getPreviewUrl());
        entry.setCat_id(item.getCat_id());
        entry.setCatName(item.getCatName());
        entry.setCat_pic(item.getCat_pic());
        entry.setCatPic(item.getCatPic());
        entry.setReadtime(item.getReadtime());
        entry.setStrlen(item.getStrlen());
        entry.setStyle(item.getStyle());
        entry.setLevel(item.getLevel());
        entry.setTop_pic(item.getTop_pic());
        entry.setPrefix(item.getPrefix());
        entry.setKeywordTag(item.getKeywordTag());
        entry.setInputtimeStr(item.getInputtimeStr());
        entry.setVideoLink(item.getVideoLink());
        entry.setProperty(item.getProperty());
        entry.setSlateLinkList(item.getSlateLinkList());
        entry.setSlateLink(item.getSlateLink());
        entry.setPicList(item.getPicList());
        entry.setThumbList(item.getThumbList());
        entry.setArticleAudio(item.getArticleAudio());
    }
}
