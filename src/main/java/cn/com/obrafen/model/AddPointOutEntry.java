/*
 * Response model whose data field holds a nested payload made of an error record and a list of
 * point counts; every field is a plain value filled through its setter and read through its
 * getter. ErrorBean pairs a numeric code with a description.
 */
package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.util.List;

public class AddPointOutEntry extends Entry{


    private AddPointOutEntry2 data;

    public AddPointOutEntry2 getData() {
        return data;
    }

    public void setData(AddPointOutEntry2 data) {
        this.data = data;
    }

    public static class AddPointOutEntry2 {
        private ErrorBean error;
        private List<PointdataBean> pointdata;

        public ErrorBean getError() {
            return error;
        }

        public List<PointdataBean> getPointdata() {
            return pointdata;
        }

        public void setError(ErrorBean error) {
            this.error = error;
        }

        public void setPointdata(List<PointdataBean> pointdata) {
            this.pointdata = pointdata;
        }

        public static class PointdataBean {
            /**
             * pointnum stays 0 if the payload never sets it.
             */
            private int pointnum;

            public int getPointnum() {
                return pointnum;
            }

            public void setPointnum(int pointnum) {
                this.pointnum = pointnum;
            }
        }

        /**
         * ErrorBean extends Entry like the outer class, so it can also be passed around as an
         * Entry by itself.
         */
        public static class ErrorBean extends Entry {
            private String desc;
            private int no;

            public String getDesc() {
                return desc;
            }

            public int getNo() {
                return no;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setNo(int no) {
                this.no = no;
            }
        }
    }
}
