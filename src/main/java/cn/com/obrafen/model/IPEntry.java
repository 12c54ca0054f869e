/*
 * Keeps three strings from one reply behind plain accessors; nothing here checks or parses them.
 */
package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's network address and the country and city it belongs to.
 */
public class IPEntry extends Entry {
    private static final long serialVersionUID = 1L;

    /**
     * All three fields stay null until set, so a reply that lacks one leaves that field null.
     */
    private String cip;
    private String cid;
    private String cname;

    public String getCip() {
        return cip;
    }

    public void setCip(String cip) {
        this.cip = cip;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

}
