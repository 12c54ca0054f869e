/*
 * Groups three settings on an Entry subclass: a nav-bar text, a list text and a background string,
 * with each text held in its own small nested holder. Every field starts non-null, as an empty
 * string or a new nested object, so the getters never return null unless a setter was given null.
 */
package cn.com.obrafen.views.config;

import cn.com.drararel.model.Entry;

public class ColumnInfo extends Entry {
    private static final long serialVersionUID = 1L;
    private ColumnNavBar navBar = new ColumnNavBar();
    private ColumnList list = new ColumnList();
    private String background = "";

    public static class ColumnNavBar extends Entry {
        private static final long serialVersionUID = 1L;
        private String text = "";

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    public static class ColumnList extends Entry {
        private static final long serialVersionUID = 1L;
        private String text = "";

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    public String getBackground() {
        return background;
    }

    public ColumnList getList() {
        return list;
    }

    public ColumnNavBar getNavBar() {
        return navBar;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    /**
     * Stores the given object as is, with no copy, so later changes made to it through another
     * reference show through getList.
     */
    public void setList(ColumnList list) {
        this.list = list;
    }

    public void setNavBar(ColumnNavBar navBar) {
        this.navBar = navBar;
    }
}
