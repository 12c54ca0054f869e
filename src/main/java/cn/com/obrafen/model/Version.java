/*
 * A plain bean whose three fields are read and written only through getter and setter pairs, with
 * no checks, so null strings pass through unchanged.
 */
package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

/**
 * The newest app version: version code, download address and change log (lines separated by ";").
 */
public class Version extends Entry {
    /**
     * Fixed at 1, so the serialized form stays readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private int version;
    private String download_url;
    private String changelog;

    public int getVersion() {
        return version;
    }

    /**
     * Any int, zero or negative included, is stored as given.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getChangelog() {
        return changelog;
    }

    public void setChangelog(String changelog) {
        this.changelog = changelog;
    }
}
