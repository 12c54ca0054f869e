package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Membership products offered for sale.
 */
public class VipGoodList extends Entry {
    private static final long serialVersionUID = 1L;

    private ArrayList<VipGood> list = new ArrayList<VipGood>();

    public ArrayList<VipGood> getList() {
        return list;
    }

    /** One membership product: id, names and texts, shown prices and whether it renews itself (issign). */
    public static class VipGood implements Serializable {
        private static final long serialVersionUID = 1L;

        /** Whether the user picked this product in a list (not sent by the server). */
        public transient boolean isSelect;
        private String goodId;
        private String goodName;
        private String title;
        private String desc;
        private String note;
        private String btnText;
        private String showPrice;
        private String showPayPrice;
        private int issign;

        public String getGoodId() {
            return goodId;
        }

        public void setGoodId(String goodId) {
            this.goodId = goodId;
        }

        public String getGoodName() {
            return goodName;
        }

        public void setGoodName(String goodName) {
            this.goodName = goodName;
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

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getBtnText() {
            return btnText;
        }

        public void setBtnText(String btnText) {
            this.btnText = btnText;
        }

        public String getShowPrice() {
            return showPrice;
        }

        public void setShowPrice(String showPrice) {
            this.showPrice = showPrice;
        }

        public String getShowPayPrice() {
            return showPayPrice;
        }

        public void setShowPayPrice(String showPayPrice) {
            this.showPayPrice = showPayPrice;
        }

        public int getIssign() {
            return issign;
        }

        public void setIssign(int issign) {
            this.issign = issign;
        }

        // List price and pay price in cents ("pirce" is the server's spelling), and the benefits.
        private int pirce;
        private int payPrice;
        private List<Fun> funList = new ArrayList<Fun>();

        public int getPirce() {
            return pirce;
        }

        public int getPayPrice() {
            return payPrice;
        }

        public List<Fun> getFunList() {
            return funList;
        }

        public void setPayPrice(int payPrice) {
            this.payPrice = payPrice;
        }

        // 1: the member may switch to another level (upgrade); 1: renewing pays this product
        // directly; the pay services that may pay for it.
        private int isExchange;
        private int isDirectRenewal;
        private List<VipPayType> payTypeLists = new ArrayList<VipPayType>();
        /** Products sold with this one (e.g. the digital edition of a magazine), with their display texts. */
        public List<VipGood> sublist = new ArrayList<VipGood>();
        public String digitGoodName = "";
        public String digitShowPrice = "";
        public String showDiscountsPrice = "";

        public int getIsExchange() {
            return isExchange;
        }

        public int getIsDirectRenewal() {
            return isDirectRenewal;
        }

        public List<VipPayType> getPayTypeLists() {
            return payTypeLists;
        }

        public void setPayTypeLists(List<VipPayType> payTypeLists) {
            this.payTypeLists = payTypeLists;
        }

    }

    /** A pay service that may pay for a product: its type (1 WeChat, 8 Huawei) and its name. */
    public static class VipPayType implements Serializable {
        private static final long serialVersionUID = 1L;

        private int payType;
        private String name;
    }

    /** One benefit of a product: its group (level), name, icon, cell style, and display state. */
    public static class Fun implements Serializable {
        private static final long serialVersionUID = 1L;

        private String group;
        private String is_show;
        private String funName;
        private String goodBigIcon;
        private int style;
        private boolean activated;
        // Display state of the benefits grid: expanded or not, and the arrow's x position.
        private transient boolean show;
        private transient int arrowPos;

        public String getGroup() {
            return group;
        }

        public String getIs_show() {
            return is_show;
        }

        public String getFunName() {
            return funName;
        }

        public String getGoodBigIcon() {
            return goodBigIcon;
        }

        public int getStyle() {
            return style;
        }

        public boolean isActivated() {
            return activated;
        }

        public boolean isShow() {
            return show;
        }

        public void setShow(boolean show) {
            this.show = show;
        }

        public void setArrowPos(int arrowPos) {
            this.arrowPos = arrowPos;
        }

        // The small icon and the description of the benefit, and whether it is the one picked in
        // a list (not sent by the server).
        private String goodSmallIcon;
        private String desc;
        private transient boolean selected;

        public void setFunName(String funName) {
            this.funName = funName;
        }

        public void setGoodBigIcon(String goodBigIcon) {
            this.goodBigIcon = goodBigIcon;
        }

        public void setGoodSmallIcon(String goodSmallIcon) {
            this.goodSmallIcon = goodSmallIcon;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

}
