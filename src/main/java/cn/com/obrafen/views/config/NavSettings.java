/*
 * Keeps three int settings and a nested text label on an Entry subclass, each starting at 0 or as
 * a fresh, empty label.
 */
package cn.com.obrafen.views.config;

import cn.com.drararel.model.Entry;

public class NavSettings extends Entry {
    private static final long serialVersionUID = 1L;
    /**
     * These three are ints rather than booleans. All start at 0, and the setters accept any int
     * with no range check.
     */
    private int bgIsTransparent = 0;
    private int hasUser = 0;
    private int alignToNav = 0;
    private NavLabel navBar = new NavLabel();

    public static class NavLabel extends Entry {
        private static final long serialVersionUID = 1L;
        private String text = "";

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    public int getBgIsTransparent() {
        return bgIsTransparent;
    }

    public int getHasUser() {
        return hasUser;
    }

    public int getAlignToNav() {
        return alignToNav;
    }

    public NavLabel getNavBar() {
        return navBar;
    }

    public void setBgIsTransparent(int bgIsTransparent) {
        this.bgIsTransparent = bgIsTransparent;
    }

    public void setHasUser(int hasUser) {
        this.hasUser = hasUser;
    }

    public void setAlignToNav(int alignToNav) {
        this.alignToNav = alignToNav;
    }

    /**
     * Stores the reference as given; passing null makes getNavBar return null.
     */
    public void setNavBar(NavLabel navBar) {
        this.navBar = navBar;
    }
}
