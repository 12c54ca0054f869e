package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The columns a user subscribes to, in order.
 */
public class SubscribeOrderList extends Entry implements cn.com.obrafen.db.cache.CacheManager.Keyed {
    private static final long serialVersionUID = 1L;

    private String uid;
    private int appId;
    private List<SubscribeColumn> columnList = new ArrayList<SubscribeColumn>();

    /** Kept under the user's id. */
    @Override
    public String getCacheKey() {
        return uid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public List<SubscribeColumn> getColumnList() {
        return columnList;
    }

    public void setColumnList(List<SubscribeColumn> columnList) {
        this.columnList = columnList;
    }

    /** One subscribed column: its name, its parent, and whether it is being removed. */
    public static class SubscribeColumn implements Serializable {
        private static final long serialVersionUID = 1L;

        private String name;
        private String parent;
        private int isDelete;

        public SubscribeColumn() {
        }

        /** A column by name and parent (a top-level column is its own parent); isDelete 1 removes it. */
        public SubscribeColumn(String name, String parent, int isDelete) {
            this.name = name;
            this.parent = parent;
            this.isDelete = isDelete;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getParent() {
            return parent;
        }

        public void setParent(String parent) {
            this.parent = parent;
        }

        public int getIsDelete() {
            return isDelete;
        }

        public void setIsDelete(int isDelete) {
            this.isDelete = isDelete;
        }

    }

}
