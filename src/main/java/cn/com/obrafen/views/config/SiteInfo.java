/*
 * Bundles site-level settings on an Entry subclass: a header with a title and two int settings, a
 * body with a name, and background, about and recommend strings. Nested parts start as fresh
 * objects and strings start empty, so a new instance yields no nulls from its getters. Setters
 * store what they are given, with no copy or check.
 */
package cn.com.obrafen.views.config;

import cn.com.drararel.model.Entry;

public class SiteInfo extends Entry {
    private static final long serialVersionUID = 1L;
    private SiteHeader header = new SiteHeader();
    private SiteName body = new SiteName();
    private String background = "";
    private String about = "";
    private String recommend = "";

    public static class SiteHeader extends Entry {
        private static final long serialVersionUID = 1L;
        private String title = "";

        /**
         * Starts at 0; the setter takes any int with no range check.
         */
        private int hold = 0;

        /**
         * Starts at 1, unlike hold, so a fresh header has this int set and hold unset.
         */
        private int needCalculateHeight = 1;

        public String getTitle() {
            return title;
        }

        public int getHold() {
            return hold;
        }

        public int getNeedCalculateHeight() {
            return needCalculateHeight;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setHold(int hold) {
            this.hold = hold;
        }

        public void setNeedCalculateHeight(int needCalculateHeight) {
            this.needCalculateHeight = needCalculateHeight;
        }
    }

    public static class SiteName extends Entry {
        private static final long serialVersionUID = 1L;
        private String name = "";

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public String getAbout() {
        return about;
    }

    public String getBackground() {
        return background;
    }

    public SiteHeader getHeader() {
        return header;
    }

    public SiteName getBody() {
        return body;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    /**
     * Keeps the passed header itself; later edits to it are seen here, and null makes getHeader
     * return null.
     */
    public void setHeader(SiteHeader header) {
        this.header = header;
    }

    /**
     * Same by-reference rule as setHeader, applied to the body holder.
     */
    public void setBody(SiteName body) {
        this.body = body;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }
}
