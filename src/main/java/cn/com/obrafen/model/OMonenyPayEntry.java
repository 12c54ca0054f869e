/*
 * Holds the reply to a virtual-money pay request: an error number and text at the top level, and
 * an account record in data. Unlike the follow and notice replies, the error fields sit directly
 * on the entry rather than in a nested Error block. The account record keeps every amount, id and
 * key as a string, so any arithmetic needs parsing first.
 */
package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reply of the virtual-money ("O-money") pay request: error number and text, and the account data.
 */
public class OMonenyPayEntry extends Entry {
    private static final long serialVersionUID = 1L;

    /**
     * Starts at -1 rather than the int default 0. An entry whose error number was never set reads
     * -1, so it can be told apart from one that was given 0.
     */
    private int error_no = -1;
    private String error_desc;
    /**
     * Starts as an empty record rather than null, so getData returns an object whose fields are
     * all null until filled; setData can still set it to null.
     */
    private MonenyPayData data = new MonenyPayData();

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

    public MonenyPayData getData() {
        return data;
    }

    public void setData(MonenyPayData data) {
        this.data = data;
    }

    /** The virtual-money account: totals paid in, free, withdrawn and spent, and the signing key. */
    public static class MonenyPayData implements Serializable {
        private static final long serialVersionUID = 1L;

        private String id;
        private String appid;
        private String uid;
        private String password;
        /**
         * The totals are strings, so parse them, for example with BigDecimal, before adding or
         * comparing; compared as text, "10" sorts before "9".
         */
        private String intotal;
        private String freetotal;
        /**
         * withdrawed, withdrawing and withdrawfree are kept as separate values; nothing here adds
         * them up or checks them against intotal.
         */
        private String withdrawed;
        private String withdrawing;
        private String withdrawfree;
        private String consumetotal;
        private String private_key;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getIntotal() {
            return intotal;
        }

        public void setIntotal(String intotal) {
            this.intotal = intotal;
        }

        public String getFreetotal() {
            return freetotal;
        }

        public void setFreetotal(String freetotal) {
            this.freetotal = freetotal;
        }

        public String getWithdrawed() {
            return withdrawed;
        }

        public void setWithdrawed(String withdrawed) {
            this.withdrawed = withdrawed;
        }

        public String getWithdrawing() {
            return withdrawing;
        }

        public void setWithdrawing(String withdrawing) {
            this.withdrawing = withdrawing;
        }

        public String getWithdrawfree() {
            return withdrawfree;
        }

        public void setWithdrawfree(String withdrawfree) {
            this.withdrawfree = withdrawfree;
        }

        public String getConsumetotal() {
            return consumetotal;
        }

        public void setConsumetotal(String consumetotal) {
            this.consumetotal = consumetotal;
        }

        public String getPrivate_key() {
            return private_key;
        }

        public void setPrivate_key(String private_key) {
            this.private_key = private_key;
        }

    }

}
