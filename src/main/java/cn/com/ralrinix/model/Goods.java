/*
 * Models the goods that coins buy. A Goods object owns a mutable list, and callers add GoodsItem
 * entries to the list that getList returns, because there is no setter for it. Each item is a
 * plain bean whose strings start empty and whose ints start at 0.
 */
package cn.com.ralrinix.model;

import cn.com.drararel.model.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods that coins can be exchanged for.
 */
public class Goods extends Entry {
    private static final long serialVersionUID = 1L;
    /**
     * Created up front with no setter, so callers add to the list getList hands back rather than
     * replacing it.
     */
    private List<GoodsItem> list = new ArrayList<GoodsItem>();

    public List<GoodsItem> getList() {
        return list;
    }

    /** One good; price is in coins. */
    public static class GoodsItem extends Entry {
        private static final long serialVersionUID = 1L;
        /**
         * A numeric app id kept apart from id, which is the good's own id as text.
         */
        private int appId;
        private String id = "";
        private String name = "";
        private String categeryname = "";
        private String desc = "";
        /**
         * A whole number of coins, 0 until set.
         */
        private int price;

        public int getAppId() {
            return appId;
        }

        public void setAppId(int appId) {
            this.appId = appId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCategeryname() {
            return categeryname;
        }

        public void setCategeryname(String categeryname) {
            this.categeryname = categeryname;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }
    }
}
