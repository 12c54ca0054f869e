package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Articles of the columns a user follows (Gson shape of the reply).
 */
public class FollowArticlesEntry extends Entry {
    private static final long serialVersionUID = 1L;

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

        private FollowEntry.FollowEntryReal.Error error;
        private List<Article> list = new ArrayList<Article>();

        public FollowEntry.FollowEntryReal.Error getError() {
            return error;
        }

        public void setError(FollowEntry.FollowEntryReal.Error error) {
            this.error = error;
        }

        public List<Article> getList() {
            return list;
        }

        public void setList(List<Article> list) {
            this.list = list;
        }

        /** One followed article. */
        public static class Article implements Serializable {
            private static final long serialVersionUID = 1L;

            private int articleid;
            private String title;
            private String desc;
            private int style;
            private int level;
            private int prefix;
            private String inputtime;
            private String keyword;
            private int isAdv;
            private String productLink;
            private String slateLink;
            private List<String> picList = new ArrayList<String>();
            private String video;
            private List<String> audioList = new ArrayList<String>();
            private List<Article> subArticleList = new ArrayList<Article>();
            private Audio articleAudio;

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

            public String getInputtime() {
                return inputtime;
            }

            public void setInputtime(String inputtime) {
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

            public List<String> getPicList() {
                return picList;
            }

            public void setPicList(List<String> picList) {
                this.picList = picList;
            }

            public String getVideo() {
                return video;
            }

            public void setVideo(String video) {
                this.video = video;
            }

            public List<String> getAudioList() {
                return audioList;
            }

            public void setAudioList(List<String> audioList) {
                this.audioList = audioList;
            }

            public List<Article> getSubArticleList() {
                return subArticleList;
            }

            public void setSubArticleList(List<Article> subArticleList) {
                this.subArticleList = subArticleList;
            }

            public Audio getArticleAudio() {
                return articleAudio;
            }

            public void setArticleAudio(Audio articleAudio) {
                this.articleAudio = articleAudio;
            }

        }

        /** Audio of a followed article. */
        public static class Audio implements Serializable {
            private static final long serialVersionUID = 1L;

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
