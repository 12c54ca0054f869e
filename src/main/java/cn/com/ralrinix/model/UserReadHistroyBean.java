package cn.com.ralrinix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the reading-history list (Gson): code 0 and the entries of the page.
 */
public class UserReadHistroyBean {
    public int code;
    public List<DataBean> data = new ArrayList<DataBean>();

    /** One read article: its title, column name, style (3 video, 11 magazine, 12 FM), video url and id. */
    public static class DataBean {
        public String title;
        public String catname;
        public int style;
        public String video;
        public int articleid;
    }
}
