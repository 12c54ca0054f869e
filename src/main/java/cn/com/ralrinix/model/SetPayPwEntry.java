/*
 * Reads the reply to setting the pay password as three nested objects. The outer entry's data
 * holds an error object, whose no and desc give the result, so callers read
 * getData().getError().getNo().
 */
package cn.com.ralrinix.model;

import cn.com.drararel.model.Entry;

/**
 * Reply of setting the virtual-coin pay password, read by Gson: {"error":{"no":0,"desc":"..."}}; no 0 = done.
 */
public class SetPayPwEntry extends Entry {
    private static final long serialVersionUID = 1L;
    /**
     * Stays null when the reply has no data object, so check it before reaching error.
     */
    private SetPayPwEntryReal data;

    public SetPayPwEntryReal getData() {
        return data;
    }

    public void setData(SetPayPwEntryReal data) {
        this.data = data;
    }

    public static class SetPayPwEntryReal extends Entry {
        private static final long serialVersionUID = 1L;
        /**
         * May also be null when the reply lacks an error object.
         */
        private ErrorBean error;

        public ErrorBean getError() {
            return error;
        }

        public void setError(ErrorBean error) {
            this.error = error;
        }

        public static class ErrorBean extends Entry {
            private static final long serialVersionUID = 1L;
            private int no;
            private String desc;

            public int getNo() {
                return no;
            }

            public void setNo(int no) {
                this.no = no;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }
        }
    }
}
