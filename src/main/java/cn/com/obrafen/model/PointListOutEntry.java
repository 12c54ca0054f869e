package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * The points rules of the app (Gson shape of the reply); each rule is also kept as JSON in the
 * preferences under its id.
 */
public class PointListOutEntry extends Entry {
    private static final long serialVersionUID = 1L;

    private PointListOutEntry2 data;

    public PointListOutEntry2 getData() {
        return data;
    }

    public void setData(PointListOutEntry2 data) {
        this.data = data;
    }

    public static class PointListOutEntry2 {
        private List<RulesBean> rules = new ArrayList<RulesBean>();

        public List<RulesBean> getRules() {
            return rules;
        }

        /** One rule: id, event, points, times granted (num) of at most maxnum, valid window in seconds. */
        public static class RulesBean {
            private String ruleId;
            private String event;
            private int pointnum;
            private int num;
            private int maxnum;
            private long starttime;
            private long endtime;

            public String getRuleId() {
                return ruleId;
            }

            public String getEvent() {
                return event;
            }

            public int getPointnum() {
                return pointnum;
            }

            public int getNum() {
                return num;
            }

            public int getMaxnum() {
                return maxnum;
            }

            public long getStarttime() {
                return starttime;
            }

            public long getEndtime() {
                return endtime;
            }
        }
    }
}
