/*
 * Holds the reply for followed articles as nested plain data. FollowArticlesEntry wraps one
 * FollowArticlesEntryReal, whose error block and ListBean list carry the content. Each ListBean
 * can hold pictures, a video, an AudioList, an ArticleAudio and a subArticleList of further
 * ListBean objects, so a group row nests child rows of the same type to whatever depth the data
 * gives. Every nested type implements Serializable with serialVersionUID fixed at 1, and the
 * accessors only return or replace stored references, lists included, without copying.
 */
package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Articles of the columns a user follows (Gson shape of the reply).
 */
public class FollowArticlesEntry extends Entry {
    /**
     * Changing this value makes instances serialized under the old value fail to load with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null until set, so readers check it before reading the error or the list.
     */
    private FollowArticlesEntryReal data;

    public FollowArticlesEntryReal getData() {
        return data;
    }

    public void setData(FollowArticlesEntryReal data) {
        this.data = data;
    }

    /** JSON reply: error block and the articles. */
    public static class FollowArticlesEntryReal implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Same error type as FollowEntry's reply, so both replies report errors in one shape.
         */
        private FollowEntry.FollowEntryReal.Error error;
        /**
         * Empty at construction, so an instance built by the no-arg constructor, as Gson makes
         * when the reply lacks this key, yields zero articles rather than null.
         */
        private List<ListBean> list = new ArrayList<ListBean>();

        public FollowEntry.FollowEntryReal.Error getError() {
            return error;
        }

        public void setError(FollowEntry.FollowEntryReal.Error error) {
            this.error = error;
        }

        /**
         * Null only after a null was stored; otherwise this returns at least the starting empty
         * list.
         */
        public List<ListBean> getList() {
            return list;
        }

        /**
         * Keeps the given list itself and accepts null; a caller that later edits the list changes
         * this reply too.
         */
        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /** One followed article; subArticleList holds the articles of a group in the same shape. */
        public static class ListBean implements Serializable {
            private static final long serialVersionUID = 1L;

            /**
             * Plain ints default to 0 when unset, so 0 here can mean either a real value or a
             * missing key.
             */
            private int articleid;
            private String title;
            private String desc;
            /**
             * style, level and prefix are raw ints taken as the data gives them; nothing here
             * checks their range.
             */
            private int style;
            private int level;
            private int prefix;
            /** Publication time, seconds; also the paging cursor of the next page. */
            private int inputtime;
            /**
             * One string, not a list; nothing here splits it.
             */
            private String keyword;
            /**
             * An int flag rather than a boolean; nothing here limits it to 0 or 1.
             */
            private int isAdv;
            /**
             * productLink and slateLink are raw strings; nothing here parses or validates them.
             */
            private String productLink;
            private String slateLink;
            /**
             * Starts empty, so when the row is built by the no-arg constructor, a row without
             * pictures iterates nothing instead of hitting null.
             */
            private List<Picture> picList = new ArrayList<Picture>();
            /**
             * video, audioList and articleAudio start null and stay null unless set, so each is
             * checked before use.
             */
            private Video video;
            private AudioList audioList;
            /**
             * Same type as the row holding it, so a group row carries its member rows here; a row
             * whose data has no such list keeps it empty when built by the no-arg constructor.
             */
            private List<ListBean> subArticleList = new ArrayList<ListBean>();
            private ArticleAudio articleAudio;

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

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public int getStyle() {
                return style;
            }

            public void setStyle(int style) {
                this.style = style;
            }

            public int getLevel() {
                return level;
            }

            public void setLevel(int level) {
                this.level = level;
            }

            public int getPrefix() {
                return prefix;
            }

            public void setPrefix(int prefix) {
                this.prefix = prefix;
            }

            public int getInputtime() {
                return inputtime;
            }

            public void setInputtime(int inputtime) {
                this.inputtime = inputtime;
            }

            public String getKeyword() {
                return keyword;
            }

            public void setKeyword(String keyword) {
                this.keyword = keyword;
            }

            public int getIsAdv() {
                return isAdv;
            }

            public void setIsAdv(int isAdv) {
                this.isAdv = isAdv;
            }

            public String getProductLink() {
                return productLink;
            }

            public void setProductLink(String productLink) {
                this.productLink = productLink;
            }

            public String getSlateLink() {
                return slateLink;
            }

            public void setSlateLink(String slateLink) {
                this.slateLink = slateLink;
            }

            public List<Picture> getPicList() {
                return picList;
            }

            public void setPicList(List<Picture> picList) {
                this.picList = picList;
            }

            public Video getVideo() {
                return video;
            }

            public void setVideo(Video video) {
                this.video = video;
            }

            public AudioList getAudioList() {
                return audioList;
            }

            public void setAudioList(AudioList audioList) {
                this.audioList = audioList;
            }

            /**
             * Returns the live list, so a caller adding rows here alters this row's children
             * directly.
             */
            public List<ListBean> getSubArticleList() {
                return subArticleList;
            }

            public void setSubArticleList(List<ListBean> subArticleList) {
                this.subArticleList = subArticleList;
            }

            public ArticleAudio getArticleAudio() {
                return articleAudio;
            }

            public void setArticleAudio(ArticleAudio articleAudio) {
                this.articleAudio = articleAudio;
            }

            /** A picture of the article. */
            public static class Picture implements Serializable {
                private static final long serialVersionUID = 1L;

                /**
                 * The picture's only field; stored as given with no format check.
                 */
                private String url;

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }
            }

            /** The article's video: its link and its preview picture. */
            public static class Video implements Serializable {
                private static final long serialVersionUID = 1L;

                /**
                 * videolink and previewUrl are independent strings; either may be null while the
                 * other is set.
                 */
                private String videolink;
                private String previewUrl;

                public String getVideolink() {
                    return videolink;
                }

                public void setVideolink(String videolink) {
                    this.videolink = videolink;
                }

                public String getPreviewUrl() {
                    return previewUrl;
                }

                public void setPreviewUrl(String previewUrl) {
                    this.previewUrl = previewUrl;
                }
            }

            /** The audio of the row for the player: url, duration, size, id and track count. */
            public static class AudioList implements Serializable {
                private static final long serialVersionUID = 1L;

                private String url;
                /**
                 * duration and size are strings, so callers parse them before any arithmetic; id
                 * is a string too, while count alone is numeric and defaults to 0.
                 */
                private String duration;
                private String size;
                private String id;
                private int count;

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public String getDuration() {
                    return duration;
                }

                public void setDuration(String duration) {
                    this.duration = duration;
                }

                public String getSize() {
                    return size;
                }

                public void setSize(String size) {
                    this.size = size;
                }

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public int getCount() {
                    return count;
                }

                public void setCount(int count) {
                    this.count = count;
                }
            }

            /** Audio version of the article; unvipurl/unviplength are the preview for non-members. */
            public static class ArticleAudio implements Serializable {
                private static final long serialVersionUID = 1L;

                /**
                 * All six fields are strings, both lengths included, so callers parse the lengths
                 * before comparing or adding them.
                 */
                private String url;
                private String unvipurl;
                private String unviplength;
                private String coverimage;
                private String name;
                private String length;

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public String getUnvipurl() {
                    return unvipurl;
                }

                public void setUnvipurl(String unvipurl) {
                    this.unvipurl = unvipurl;
                }

                public String getUnviplength() {
                    return unviplength;
                }

                public void setUnviplength(String unviplength) {
                    this.unviplength = unviplength;
                }

                public String getCoverimage() {
                    return coverimage;
                }

                public void setCoverimage(String coverimage) {
                    this.coverimage = coverimage;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getLength() {
                    return length;
                }

                public void setLength(String length) {
                    this.length = length;
                }
            }
        }
    }
}
