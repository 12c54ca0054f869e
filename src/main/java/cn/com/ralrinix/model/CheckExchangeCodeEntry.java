/*
 * Holds the server's answer to an exchange-code check as a bean extending Entry: a numeric result
 * with its text, plus a nested DataBean describing what the code grants. Both classes are only
 * getter and setter pairs with no logic. Callers fill them through the setters and read them back.
 * Nothing here checks values or requires the fields to be set in any order.
 */
package cn.com.ralrinix.model;

import cn.com.drararel.model.Entry;

/**
 * Reply about an exchange code: error_no (0 = valid / redeemed), error_desc and what the code
 * gives (data).
 */
public class CheckExchangeCodeEntry extends Entry {
    private static final long serialVersionUID = 1L;
    /**
     * As an int it reads 0 until set, which is the same value the class comment gives for a valid
     * code, so an object that was never filled reads as success.
     */
    private int error_no;
    /**
     * Starts as an empty string rather than null, so getError_desc needs no null check unless a
     * setter was given null.
     */
    private String error_desc = "";
    /**
     * Has no default, unlike the string fields, so it stays null until setData is called and
     * readers must check it.
     */
    private DataBean data;

    public int getError_no() {
        return error_no;
    }

    public void setError_no(int error_no) {
        this.error_no = error_no;
    }

    public String getError_desc() {
        return error_desc;
    }

    public void setError_desc(String error_desc) {
        this.error_desc = error_desc;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The good of the code; isvip, needaddress and showaddressinput are flags as text, pid the
     * membership product, endtime the membership's end after redeeming.
     */
    public static class DataBean extends Entry {
        private static final long serialVersionUID = 1L;
        /**
         * Every DataBean string starts empty, so a field that is never set reads as "" rather than
         * null.
         */
        private String goodsname = "";
        /**
         * The flags stay text, so callers compare strings; nothing here turns them into booleans.
         */
        private String isvip = "";
        private String needaddress = "";
        private String showaddressinput = "";
        private String pid = "";
        private String endtime = "";

        public String getGoodsname() {
            return goodsname;
        }

        public void setGoodsname(String goodsname) {
            this.goodsname = goodsname;
        }

        public String getIsvip() {
            return isvip;
        }

        public void setIsvip(String isvip) {
            this.isvip = isvip;
        }

        public String getNeedaddress() {
            return needaddress;
        }

        public void setNeedaddress(String needaddress) {
            this.needaddress = needaddress;
        }

        public String getShowaddressinput() {
            return showaddressinput;
        }

        public void setShowaddressinput(String showaddressinput) {
            this.showaddressinput = showaddressinput;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }
    }
}
