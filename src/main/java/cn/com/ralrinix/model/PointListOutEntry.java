/*
 * Models the coin-rule reply in two layers: data holds the body, which has an err block and the
 * list of rules. Callers check getData().getErr().getNo() before reading getRules(). None of these
 * object fields has a default, so each level may be null. The rule fields have getters but no
 * setters, so they are filled by reflection-based reading such as Gson. showTitle and showDivider
 * do have setters, for the list that displays them.
 */
package cn.com.ralrinix.model;

import cn.com.drararel.model.Entry;

import java.util.List;

/**
 * The coin rules (tasks that earn or spend coins), read by Gson from the reply
 * {"err":{"no":0}, "rules":[{...}]}.
 */
public class PointListOutEntry extends Entry {
    private static final long serialVersionUID = 1L;
    /**
     * Null until setData is called or the reply is read into it.
     */
    private PointListOutEntry2 data;

    public PointListOutEntry2 getData() {
        return data;
    }

    public void setData(PointListOutEntry2 data) {
        this.data = data;
    }

    public static class PointListOutEntry2 extends Entry {
        private static final long serialVersionUID = 1L;
        private ErrBean err;
        /**
         * No default, so a reply without "rules" leaves this null rather than an empty list; check
         * it before iterating.
         */
        private List<RulesBean> rules;

        public ErrBean getErr() {
            return err;
        }

        public void setErr(ErrBean err) {
            this.err = err;
        }

        public List<RulesBean> getRules() {
            return rules;
        }

        public void setRules(List<RulesBean> rules) {
            this.rules = rules;
        }

        /** Error block; no 0 = success. */
        public static class ErrBean extends Entry {
            private static final long serialVersionUID = 1L;
            /**
             * Defaults to 0, the success value, so an err block without "no" reads as success.
             */
            private int no;

            public int getNo() {
                return no;
            }

            public void setNo(int no) {
                this.no = no;
            }
        }

        /**
         * One rule. trigger names the event (EVENT_USER_LOGIN, EVENT_USER_BINDPHONE,
         * EVENT_ARTILCE_READ, EVENT_ARTILCE_SHARE, EVENT_CONSUME_GOODS, EVENT_CONSUME_FINANCIA);
         * rules are grouped by groupName/groupSort and ordered by sort. showTitle and showDivider
         * are set by the list that shows them.
         */
        public static class RulesBean extends Entry {
            private static final long serialVersionUID = 1L;
            private String trigger;
            private String ruleId;
            /**
             * Being primitive ints, groupSort and sort read 0 when the reply omits them, so such
             * rules tie at the front of an ascending order.
             */
            private int groupSort;
            private int sort;
            private String groupName;
            private String ruleTitle;
            private String pointnumDesc;
            private String statusDesc;
            private String desc;
            private int status;
            // Kept so the rule JSON stored under ruleId carries the limits that
            // DataRequester.loadPointRules reads (cn.com.obrafen.model.PointListOutEntry).
            private int pointnum;
            private int num;
            private int maxnum;
            private long starttime;
            private long endtime;
            /**
             * Marked transient, so Java serialization skips them and Gson ignores them by default.
             * They never come from or go into the JSON and start false on every rule.
             */
            private transient boolean showDivider;
            private transient boolean showTitle;

            public String getTrigger() {
                return trigger;
            }

            public String getRuleId() {
                return ruleId;
            }

            public int getGroupSort() {
                return groupSort;
            }

            public int getSort() {
                return sort;
            }

            public String getGroupName() {
                return groupName;
            }

            public String getRuleTitle() {
                return ruleTitle;
            }

            public String getPointnumDesc() {
                return pointnumDesc;
            }

            public String getStatusDesc() {
                return statusDesc;
            }

            public String getDesc() {
                return desc;
            }

            public int getStatus() {
                return status;
            }

            public boolean isShowDivider() {
                return showDivider;
            }

            public void setShowDivider(boolean showDivider) {
                this.showDivider = showDivider;
            }

            public boolean isShowTitle() {
                return showTitle;
            }

            public void setShowTitle(boolean showTitle) {
                this.showTitle = showTitle;
            }
        }
    }
}
