package cn.com.ralrinix.model;

import cn.com.drararel.model.Entry;

/**
 * The address of the user's page in the Duiba coin mall ("endterUrl" of the reply).
 */
public class DuibaOutEntry extends Entry {
    private static final long serialVersionUID = 1L;
    private String endterUrl = "";

    public String getEndterUrl() {
        return endterUrl;
    }

    public void setEndterUrl(String endterUrl) {
        this.endterUrl = endterUrl;
    }
}
