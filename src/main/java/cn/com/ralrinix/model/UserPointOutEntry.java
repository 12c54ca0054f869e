/*
 * Models the coin-balance reply in two layers: data holds the body, which has an error block and
 * the point values as text. The inner fields have getters only, so they are filled by
 * reflection-based reading such as Gson. Callers check getError().getNo() before using the points.
 */
package cn.com.ralrinix.model;

import cn.com.drararel.model.Entry;

/**
 * The user's coins, read by Gson from the reply
 * {"error":{"no":0}, "availablePoint":"..", "descUri":"<URL-encoded page>", "oldPoint":".."}.
 */
public class UserPointOutEntry extends Entry {
    private static final long serialVersionUID = 1L;
    private UserPointOutEntry2 data;

    public UserPointOutEntry2 getData() {
        return data;
    }

    public void setData(UserPointOutEntry2 data) {
        this.data = data;
    }

    public static class UserPointOutEntry2 extends Entry {
        private static final long serialVersionUID = 1L;
        private ErrorBean error;
        /**
         * Points stay strings as the reply sends them, so callers must parse them before doing
         * arithmetic.
         */
        private String availablePoint;
        /**
         * Held URL-encoded, as the class comment shows, so it must be decoded before use as an
         * address.
         */
        private String descUri;
        private String oldPoint;

        public ErrorBean getError() {
            return error;
        }

        public String getAvailablePoint() {
            return availablePoint;
        }

        public String getDescUri() {
            return descUri;
        }

        public String getOldPoint() {
            return oldPoint;
        }

        /** Error block; no 0 = success. */
        public static class ErrorBean extends Entry {
            private static final long serialVersionUID = 1L;
            private int no;
            private String desc;

            public int getNo() {
                return no;
            }

            public String getDesc() {
                return desc;
            }
        }
    }
}
