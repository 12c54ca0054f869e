package cn.com.obrafen.model;

import java.io.Serializable;

/**
 * One resumable download (BreakPointUtil): its address, the tag name it is reported under, its
 * status (BreakPointUtil.STATUS_*) and the bytes known so far (total and received).
 */
public class BreakPoint implements Serializable {
    private static final long serialVersionUID = 1L;

    private String url;
    private String tagName;
    private int status;
    private long total;
    private long complete;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getComplete() {
        return complete;
    }

    public void setComplete(long complete) {
        this.complete = complete;
    }
}
