package cn.com.ralrinix.model;

import java.util.List;

/**
 * The signed-in user's magazine subscriptions, as the server's purchase history gives them:
 * error_no 0 with one entry per subscription, its text in three parts (desc2 is the highlighted
 * middle part, e.g. the end date).
 */
public class MagazinePurchaseHistoryBean {
    public int error_no = -1;
    public String error_desc;
    public List<DataBean> data;

    public static class DataBean {
        public String desc1 = "";
        public String desc2 = "";
        public String desc3 = "";
    }
}
