package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.io.Serializable;

/**
 * Reply of the third-party (AdHub) ad service for one ad space.
 */
public class OtherAdvResultEntryOut extends Entry {
    private static final long serialVersionUID = 1L;

    private OtherAdvResultEntry otherAdvResultEntry;

    public OtherAdvResultEntry getOtherAdvResultEntry() {
        return otherAdvResultEntry;
    }

    public void setOtherAdvResultEntry(OtherAdvResultEntry otherAdvResultEntry) {
        this.otherAdvResultEntry = otherAdvResultEntry;
    }

    /** The reply (Gson shape): status 0 means an ad was given; errcode tells why not. */
    public static class OtherAdvResultEntry implements Serializable {
        private static final long serialVersionUID = 1L;
        private int status = -1;
        private String errcode;

        public int getStatus() {
            return status;
        }

        public String getErrcode() {
            return errcode;
        }
    }
}
