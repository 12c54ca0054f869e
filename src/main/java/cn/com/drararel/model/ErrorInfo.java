/*
 * Holds an error number and description on top of Entry; no starts at 0, and desc stays null until
 * setDesc is called.
 */
package cn.com.drararel.model;

/**
 * 描述：错误描述
 */
public class ErrorInfo extends Entry {
    private static final long serialVersionUID = 1L;

    private int no = 0;
    private String desc;

    public String getDesc() {
        return desc;
    }

    public int getNo() {
        return no;
    }

    public void setDesc(String pDesc) {
        desc = pDesc;
    }

    public void setNo(int pNo) {
        no = pNo;
    }
}
