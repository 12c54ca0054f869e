/*
 * Carries one campaign's id, status, name and link as plain fields. The text fields start as empty
 * strings and the numbers at 0 until the setters fill them.
 */
package cn.com.ralrinix.model;

import cn.com.drararel.model.Entry;

/**
 * An activation campaign offered to the user (first entry of "active" in the reply).
 */
public class Active extends Entry {
    /**
     * Java serialization checks this value, so changing it stops instances written under the old
     * value from being read.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    private int status;
    private String name = "";
    private String url = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
