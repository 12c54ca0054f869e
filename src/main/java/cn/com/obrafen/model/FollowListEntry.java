/*
 * Holds the reply that lists the columns a user can follow. The outer entry wraps one
 * FollowListEntryReal, which holds an error block, a count and the columns. The error type is
 * FollowEntry's nested Error, so both replies report failure through the same fields. Each Column
 * carries an id, a name, a picture and an int followed flag.
 */
package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The columns a user can follow, with the followed flag (Gson shape of the reply).
 */
public class FollowListEntry extends Entry {
    private static final long serialVersionUID = 1L;

    /**
     * Starts null. It is named realEntry here but entryReal in FollowEntry, so the two wrappers
     * are filled from different keys.
     */
    private FollowListEntryReal realEntry;

    public FollowListEntryReal getRealEntry() {
        return realEntry;
    }

    public void setRealEntry(FollowListEntryReal realEntry) {
        this.realEntry = realEntry;
    }

    /** JSON reply: error block, count and the column list. */
    public static class FollowListEntryReal implements Serializable {
        private static final long serialVersionUID = 1L;

        private FollowEntry.FollowEntryReal.Error error;
        /**
         * The count is stored as sent and is never checked against list.size(), so the two can
         * differ.
         */
        private int count;
        /**
         * Starts as an empty list, so getList returns an empty list rather than null before
         * anything is set; setList can still replace it with null.
         */
        private List<Column> list = new ArrayList<Column>();

        public FollowEntry.FollowEntryReal.Error getError() {
            return error;
        }

        public void setError(FollowEntry.FollowEntryReal.Error error) {
            this.error = error;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<Column> getList() {
            return list;
        }

        public void setList(List<Column> list) {
            this.list = list;
        }

        /** One column: id, name, picture, followed (1) or not. */
        public static class Column implements Serializable {
            private static final long serialVersionUID = 1L;

            private String catid;
            private String catname;
            private String catimg;
            /**
             * An int rather than a boolean; the comment above gives 1 as followed, and no other
             * value is spelled out.
             */
            private int followed;

            public String getCatid() {
                return catid;
            }

            public void setCatid(String catid) {
                this.catid = catid;
            }

            public String getCatname() {
                return catname;
            }

            public void setCatname(String catname) {
                this.catname = catname;
            }

            public String getCatimg() {
                return catimg;
            }

            public void setCatimg(String catimg) {
                this.catimg = catimg;
            }

            public int getFollowed() {
                return followed;
            }

            public void setFollowed(int followed) {
                this.followed = followed;
            }

        }

    }
}
