/*
 * Wraps the SMS-code reply in two layers: data holds the body, and its error block carries the
 * result number and its description. Callers read getData().getError().getNo(). Either level may
 * be null, since neither field has a default.
 */
package cn.com.ralrinix.model;

import cn.com.drararel.model.Entry;

/**
 * Reply of SMS code sent to check the virtual-coin pay password, read by Gson: {"error":{"no":0,"desc":"..."}}; no 0 = done.
 */
public class GetVerifyCodeForVirtualEntry extends Entry {
    private static final long serialVersionUID = 1L;
    /**
     * No initializer, so this is null until setData is called or the reply is read into it.
     */
    private GetVerifyCodeForVirtualEntryReal data;

    public GetVerifyCodeForVirtualEntryReal getData() {
        return data;
    }

    public void setData(GetVerifyCodeForVirtualEntryReal data) {
        this.data = data;
    }

    public static class GetVerifyCodeForVirtualEntryReal extends Entry {
        private static final long serialVersionUID = 1L;
        private ErrorBean error;

        public ErrorBean getError() {
            return error;
        }

        public void setError(ErrorBean error) {
            this.error = error;
        }

        public static class ErrorBean extends Entry {
            private static final long serialVersionUID = 1L;
            /**
             * An int defaults to 0, the success value, so an error block that lacks "no" reads as
             * done.
             */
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
