/*
 * Holds the user's notices as nested data objects. The outer entry wraps one NoticeEntryReal,
 * which holds an error block and a list of Notice items. The error block reuses FollowEntry's
 * nested Error, so its fields and meaning are shared with the follow replies. Each notice keeps
 * all of its values as strings, the time included.
 */
package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's notices (Gson shape of the reply).
 */
public class NoticeEntry extends Entry {
    private static final long serialVersionUID = 1L;

    /**
     * Named data here, unlike entryReal and realEntry in the follow replies, so it is filled from
     * its own key; it starts null until set.
     */
    private NoticeEntryReal data;

    public NoticeEntryReal getData() {
        return data;
    }

    public void setData(NoticeEntryReal data) {
        this.data = data;
    }

    /** JSON reply: error block and the notices. */
    public static class NoticeEntryReal implements Serializable {
        private static final long serialVersionUID = 1L;

        private FollowEntry.FollowEntryReal.Error error;
        /**
         * Starts empty, not null, but setList can replace it with another list or null.
         */
        private List<Notice> list = new ArrayList<Notice>();

        public FollowEntry.FollowEntryReal.Error getError() {
            return error;
        }

        public void setError(FollowEntry.FollowEntryReal.Error error) {
            this.error = error;
        }

        public List<Notice> getList() {
            return list;
        }

        public void setList(List<Notice> list) {
            this.list = list;
        }

        /** One notice. */
        public static class Notice implements Serializable {
            private static final long serialVersionUID = 1L;

            /**
             * The id is a String, so compare notices by id with equals, not with ==.
             */
            private String id;
            private String title;
            private String content;
            private String link;
            /**
             * Kept as the raw text from the reply; nothing here parses it or orders notices by it.
             */
            private String time;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getLink() {
                return link;
            }

            public void setLink(String link) {
                this.link = link;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

        }

    }
}
