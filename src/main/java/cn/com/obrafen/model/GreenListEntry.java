/*
 * Collects the data for one page: two article lists, a banner and a PDF column, each held in its
 * own field of one entry. Unlike the other reply classes, the top-level fields are public and have
 * no accessors, so callers read and assign them directly. The PDF column holds a list of PDFItem.
 * Each item can carry platform-monitoring entries typed by AdvList's nested PlatformItem.
 */
package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "green" home page: recommended articles, the article list, the green banner and the PDF column.
 */
public class GreenListEntry extends Entry {
    private static final long serialVersionUID = 1L;

    /**
     * Both lists start empty rather than null, so an entry that is never filled still gives empty
     * lists to loop over.
     */
    public List<ArticleItem> recommendList = new ArrayList<ArticleItem>();
    public List<ArticleItem> articleList = new ArrayList<ArticleItem>();
    /**
     * greenData and pDFData have no initializer, so they stay null until assigned; callers must
     * check them first.
     */
    public GreenData greenData;
    public PDFData pDFData;

    /** The green banner: link and picture. */
    public static class GreenData implements Serializable {
        private static final long serialVersionUID = 1L;

        private String link;
        private String pic_link;

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getPic_link() {
            return pic_link;
        }

        public void setPic_link(String pic_link) {
            this.pic_link = pic_link;
        }

    }

    /** The PDF column and its documents. */
    public static class PDFData implements Serializable {
        private static final long serialVersionUID = 1L;

        private String cat_id;
        private String cat_name;
        private String cat_pic;
        /**
         * Starts empty, not null, but setArticle_list may swap in another list or null.
         */
        private List<PDFItem> article_list = new ArrayList<PDFItem>();

        public String getCat_id() {
            return cat_id;
        }

        public void setCat_id(String cat_id) {
            this.cat_id = cat_id;
        }

        public String getCat_name() {
            return cat_name;
        }

        public void setCat_name(String cat_name) {
            this.cat_name = cat_name;
        }

        public String getCat_pic() {
            return cat_pic;
        }

        public void setCat_pic(String cat_pic) {
            this.cat_pic = cat_pic;
        }

        public List<PDFItem> getArticle_list() {
            return article_list;
        }

        public void setArticle_list(List<PDFItem> article_list) {
            this.article_list = article_list;
        }

    }

    /** One PDF document (or an ad among them). */
    public static class PDFItem implements Serializable {
        private static final long serialVersionUID = 1L;

        private String link;
        private String pic_link;
        private String title;
        /**
         * Unlike the lists above, this has no initializer, so it is null rather than empty when
         * nothing assigns it; check it before looping.
         */
        private List<AdvList.PlatformItem> platformMonitoring;
        /**
         * sort is a String here, while MarketSortBean keeps its sort as an int, so compare it as
         * text or parse it first.
         */
        private String sort;
        private String source;

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getPic_link() {
            return pic_link;
        }

        public void setPic_link(String pic_link) {
            this.pic_link = pic_link;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<AdvList.PlatformItem> getPlatformMonitoring() {
            return platformMonitoring;
        }

        public void setPlatformMonitoring(List<AdvList.PlatformItem> platformMonitoring) {
            this.platformMonitoring = platformMonitoring;
        }

        public String getSort() {
            return sort;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

    }

}
