/*
 * Holds the reply for a set of e-books as a tree of plain data classes. BookEntry wraps one
 * BookRealEntry, which carries an error block and a list of ArticleTag groups; each group pairs a
 * PhoneColumnProperty with its Book list, and each Book holds Link lists for pictures and links.
 * The nested types implement Serializable and each class fixes serialVersionUID at 1, so instances
 * can pass through Java serialization. KindBean stands apart as a tag-and-title pair set only
 * through its constructor. No method computes anything: getters return stored references and
 * setters replace them, lists included.
 */
package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * E-books of a user, a tag or a search (Gson shape of the reply).
 */
public class BookEntry extends Entry {
    /**
     * Fixed at 1 so serialized instances stay readable after edits that Java serialization treats
     * as compatible; changing it makes old serialized forms fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null until set, since nothing here creates it, so readers check it before reaching the error
     * or the groups.
     */
    private BookRealEntry bookRealEntry;

    public BookRealEntry getBookRealEntry() {
        return bookRealEntry;
    }

    public void setBookRealEntry(BookRealEntry bookRealEntry) {
        this.bookRealEntry = bookRealEntry;
    }

    /** JSON reply: error block and the book groups. */
    public static class BookRealEntry implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Reuses the error type nested in FollowEntry's reply, so both replies carry errors of one
         * shape.
         */
        private FollowEntry.FollowEntryReal.Error error;
        /**
         * Starts empty, so an instance made by the no-arg constructor iterates zero groups instead
         * of hitting null; Gson builds it that way, so a reply lacking this key gives the same
         * result. setArticletag(null) still leaves it null.
         */
        private List<ArticleTag> articletag = new ArrayList<ArticleTag>();

        public FollowEntry.FollowEntryReal.Error getError() {
            return error;
        }

        public void setError(FollowEntry.FollowEntryReal.Error error) {
            this.error = error;
        }

        public List<ArticleTag> getArticletag() {
            return articletag;
        }

        /**
         * Stores the caller's list itself, not a copy, so later changes to that list show through
         * getArticletag.
         */
        public void setArticletag(List<ArticleTag> articletag) {
            this.articletag = articletag;
        }

        /** A group of books with its column properties. */
        public static class ArticleTag implements Serializable {
            private static final long serialVersionUID = 1L;

            /**
             * Null until set; it supplies the group's title and its positionNum.
             */
            private PhoneColumnProperty phoneColumnProperty;
            /**
             * The books of this group, in list order; empty rather than null when built by the
             * no-arg constructor.
             */
            private List<Book> article = new ArrayList<Book>();
            /** The group's tag: "More" lists its books (BookListActivity). */
            private String tagname;
            private int appid;

            public String getTagname() {
                return tagname;
            }

            public void setTagname(String tagname) {
                this.tagname = tagname;
            }

            public int getAppid() {
                return appid;
            }

            public void setAppid(int appid) {
                this.appid = appid;
            }

            public PhoneColumnProperty getPhoneColumnProperty() {
                return phoneColumnProperty;
            }

            public void setPhoneColumnProperty(PhoneColumnProperty phoneColumnProperty) {
                this.phoneColumnProperty = phoneColumnProperty;
            }

            public List<Book> getArticle() {
                return article;
            }

            public void setArticle(List<Book> article) {
                this.article = article;
            }

        }

        /** Column display property. */
        public static class PhoneColumnProperty implements Serializable {
            private static final long serialVersionUID = 1L;

            private int positionNum;
            /** The group's title. */
            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getPositionNum() {
                return positionNum;
            }

            public void setPositionNum(int positionNum) {
                this.positionNum = positionNum;
            }

        }

        /** One book. */
        public static class Book implements Serializable {
            private static final long serialVersionUID = 1L;

            private int articleid;
            private String title;
            private String author;
            private int isgiving;
            /**
             * Both lists start empty and hold Link objects whose only content is a url string.
             */
            private List<Link> picture = new ArrayList<Link>();
            private List<Link> links = new ArrayList<Link>();
            private String productLink;
            /**
             * A string rather than a number; nothing here parses it, so callers convert it
             * themselves.
             */
            private String offset;

            public int getArticleid() {
                return articleid;
            }

            public void setArticleid(int articleid) {
                this.articleid = articleid;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getAuthor() {
                return author;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            public int getIsgiving() {
                return isgiving;
            }

            public void setIsgiving(int isgiving) {
                this.isgiving = isgiving;
            }

            public List<Link> getPicture() {
                return picture;
            }

            public void setPicture(List<Link> picture) {
                this.picture = picture;
            }

            public List<Link> getLinks() {
                return links;
            }

            public void setLinks(List<Link> links) {
                this.links = links;
            }

            public String getProductLink() {
                return productLink;
            }

            public void setProductLink(String productLink) {
                this.productLink = productLink;
            }

            public String getOffset() {
                return offset;
            }

            public void setOffset(String offset) {
                this.offset = offset;
            }

        }

        /** A bookstore group: its tag and title. */
        public static class KindBean implements Serializable {
            private static final long serialVersionUID = 1L;

            private String tagname;
            private String name;

            /**
             * This is the only constructor, so the class has no no-arg constructor and each
             * instance starts with its tag and title set.
             */
            public KindBean(String tagname, String name) {
                this.tagname = tagname;
                this.name = name;
            }
        }

        /** An address. */
        public static class Link implements Serializable {
            private static final long serialVersionUID = 1L;

            /**
             * Stored as given; nothing here checks that it is well formed.
             */
            private String url;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

        }

    }
}
