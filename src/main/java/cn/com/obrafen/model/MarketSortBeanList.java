/*
 * Holds the list of market tabs. Each tab is a MarketSortBean with an int order, a column id and
 * name, an int type, a page address, and render and template strings. The list has a getter but no
 * setter, so code that fills it adds to the returned list.
 */
package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The market tabs in their order.
 */
public class MarketSortBeanList extends Entry {
    private static final long serialVersionUID = 1L;

    /**
     * Starts empty and is never replaced by this class. Nothing here sorts it by the sort field,
     * so its order is the order in which items were added.
     */
    private List<MarketSortBean> list = new ArrayList<MarketSortBean>();

    public List<MarketSortBean> getList() {
        return list;
    }

    /** One market tab: order, column id and name, type, page address and how it is drawn. */
    public static class MarketSortBean implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Defaults to 0 when not set; nothing in this class orders tabs by it.
         */
        private int sort;
        private String cat_id;
        private String cat_name;
        /**
         * Defaults to 0 when not set; the values it can take are not defined here.
         */
        private int type;
        private String url;
        private String alias;
        /**
         * render and template are free strings; nothing here checks their values.
         */
        private String render;
        private String template;

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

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

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public String getRender() {
            return render;
        }

        public void setRender(String render) {
            this.render = render;
        }

        public String getTemplate() {
            return template;
        }

        public void setTemplate(String template) {
            this.template = template;
        }

    }

}
