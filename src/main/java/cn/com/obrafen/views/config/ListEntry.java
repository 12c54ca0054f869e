/*
 * Holds a label string and a nested text holder for pager items. Both start empty or as a fresh
 * object, so reads never yield null unless a setter stores null.
 */
package cn.com.obrafen.views.config;

import cn.com.drararel.model.Entry;

public class ListEntry extends Entry {
    private static final long serialVersionUID = 1L;
    private String label = "";
    private ListEntryText pagerItem = new ListEntryText();

    public static class ListEntryText extends Entry {
        private static final long serialVersionUID = 1L;
        private String text = "";

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    public String getLabel() {
        return label;
    }

    public ListEntryText getPagerItem() {
        return pagerItem;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Keeps the passed reference itself, so edits made to that object after this call are seen
     * here.
     */
    public void setPagerItem(ListEntryText pagerItem) {
        this.pagerItem = pagerItem;
    }
}
