/*
 * Holds the reply to a follow or unfollow request as nested data objects. The outer entry wraps
 * one FollowEntryReal, which carries an error block and the update time from the reply. The nested
 * Error type is reused by the follow-list and notice replies, so any change to it also changes how
 * those replies are read.
 */
package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the follow/unfollow request (Gson shape of the JSON reply).
 */
public class FollowEntry extends Entry {
    private static final long serialVersionUID = 1L;

    /**
     * Starts null and stays null unless the setter assigns it or a matching key fills it, so check
     * it before reading the error or the update time.
     */
    private FollowEntryReal entryReal;

    public FollowEntryReal getEntryReal() {
        return entryReal;
    }

    public void setEntryReal(FollowEntryReal entryReal) {
        this.entryReal = entryReal;
    }

    /** JSON reply: error block and the new follow update time. */
    public static class FollowEntryReal implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Null when the reply has no error block, so test for null before reading no or code.
         */
        private Error error;
        /**
         * Kept as the raw string from the reply; nothing here parses it as a time.
         */
        private String updatetime;

        public Error getError() {
            return error;
        }

        public void setError(Error error) {
            this.error = error;
        }

        public String getUpdatetime() {
            return updatetime;
        }

        public void setUpdatetime(String updatetime) {
            this.updatetime = updatetime;
        }

        /** Error block of the reply: no/code 0 means success. */
        public static class Error implements Serializable {
            private static final long serialVersionUID = 1L;

            /**
             * Both ints default to 0 when their keys are absent, so a block with no numbers reads
             * the same as success.
             */
            private int no;
            private int code;
            private String desc;
            private String msg;

            public int getNo() {
                return no;
            }

            public void setNo(int no) {
                this.no = no;
            }

            public int getCode() {
                return code;
            }

            public void setCode(int code) {
                this.code = code;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getMsg() {
                return msg;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }

        }

    }
}
