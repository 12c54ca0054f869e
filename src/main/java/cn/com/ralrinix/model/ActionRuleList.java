package cn.com.ralrinix.model;

import cn.com.drararel.model.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's coin balance (cent) and the action rules that earn coins, each with its state.
 */
public class ActionRuleList extends Entry {
    private static final long serialVersionUID = 1L;
    private int cent;
    private List<ActionRuleItem> list = new ArrayList<ActionRuleItem>();

    public int getCent() {
        return cent;
    }

    public void setCent(int cent) {
        this.cent = cent;
    }

    public List<ActionRuleItem> getList() {
        return list;
    }

    /** One rule: its title, the coins it gives, its state (0 = not done) and the state's text. */
    public static class ActionRuleItem extends Entry {
        private static final long serialVersionUID = 1L;
        private String title = "";
        private int cent;
        private int rulestatus;
        private String rulestatusmessage = "";

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getCent() {
            return cent;
        }

        public void setCent(int cent) {
            this.cent = cent;
        }

        public int getRulestatus() {
            return rulestatus;
        }

        public void setRulestatus(int rulestatus) {
            this.rulestatus = rulestatus;
        }

        public String getRulestatusmessage() {
            return rulestatusmessage;
        }

        public void setRulestatusmessage(String rulestatusmessage) {
            this.rulestatusmessage = rulestatusmessage;
        }
    }
}
