/*
 * Models the shop page as a list of sections, each a serializable bean of display fields, order
 * fields and the products it sells. Nothing is computed here; the only logic is null handling,
 * where a section's product list never becomes null but the section list keeps whatever setDatas
 * receives.
 */
package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The shop ("shangcheng") index: the product sections shown on the shop page.
 */
public class ShangchengIndex extends Entry {
    private static final long serialVersionUID = 1L;

    /**
     * Starts empty, so a new index has no sections; setDatas stores the given list itself, null
     * included.
     */
    private List<ShangchengIndexItem> datas = new ArrayList<ShangchengIndexItem>();

    public List<ShangchengIndexItem> getDatas() {
        return datas;
    }

    public void setDatas(List<ShangchengIndexItem> datas) {
        this.datas = datas;
    }

    /** One section: id, name, icon, price text, display style, its tag, the reading level it needs and its link. */
    public static class ShangchengIndexItem extends Entry {
        private static final long serialVersionUID = 1L;

        private String id;
        private String name;
        private String icon;
        private String showPrice;
        /**
         * An int, so it reads 0 until a style is set.
         */
        private int cmsShowStyle;
        private String cmsTagId;
        /**
         * Also 0 until set.
         */
        private int readLevel;
        private String protocolList;
        /** Of a user's order: the product id (e.g. "sub_green…") and its end time in seconds. */
        private String goodId = "";
        /**
         * Stays 0 when no end time has been set for the order.
         */
        private long endTime;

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

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getShowPrice() {
            return showPrice;
        }

        public void setShowPrice(String showPrice) {
            this.showPrice = showPrice;
        }

        public int getCmsShowStyle() {
            return cmsShowStyle;
        }

        public void setCmsShowStyle(int cmsShowStyle) {
            this.cmsShowStyle = cmsShowStyle;
        }

        public String getCmsTagId() {
            return cmsTagId;
        }

        public void setCmsTagId(String cmsTagId) {
            this.cmsTagId = cmsTagId;
        }

        public int getReadLevel() {
            return readLevel;
        }

        public void setReadLevel(int readLevel) {
            this.readLevel = readLevel;
        }

        public String getProtocolList() {
            return protocolList;
        }

        public void setProtocolList(String protocolList) {
            this.protocolList = protocolList;
        }

        public String getGoodId() {
            return goodId;
        }

        public void setGoodId(String goodId) {
            this.goodId = goodId;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        /** The products sold in this section (e.g. the coin charges), with their prices in cents. */
        private java.util.List<VipGoodList.VipGood> goods = new java.util.ArrayList<VipGoodList.VipGood>();

        /**
         * Never null: the field starts as an empty list and setGoods swaps null for a fresh one,
         * so callers can iterate without a check.
         */
        public java.util.List<VipGoodList.VipGood> getGoods() {
            return goods;
        }

        public void setGoods(java.util.List<VipGoodList.VipGood> goods) {
            // Any non-null list is kept as given rather than copied, so later changes the caller
            // makes to it show up here.
            this.goods = goods == null ? new java.util.ArrayList<VipGoodList.VipGood>() : goods;
        }

    }
}
