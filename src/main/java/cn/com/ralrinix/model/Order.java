package cn.com.ralrinix.model;

import cn.com.drararel.model.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's exchange orders: which goods were already exchanged.
 */
public class Order extends Entry {
    private static final long serialVersionUID = 1L;
    private List<OrderItem> list = new ArrayList<OrderItem>();

    public List<OrderItem> getList() {
        return list;
    }

    /** One order, naming the exchanged good. */
    public static class OrderItem extends Entry {
        private static final long serialVersionUID = 1L;
        private int goodsid;

        public int getGoodsid() {
            return goodsid;
        }

        public void setGoodsid(int goodsid) {
            this.goodsid = goodsid;
        }
    }
}
