package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Tags (columns) as the server lists them: each with its children and its app/column properties.
 */
public class TagInfoList extends Entry {
    private static final long serialVersionUID = 1L;

    private List<TagInfo> list = new ArrayList<TagInfo>();

    /** Every tag of the reply, parents before their children. */
    public List<TagInfo> getList() {
        return list;
    }

    /** The tags without a parent. */
    public List<TagInfo> getTopLevelList() {
        List<TagInfo> top = new ArrayList<TagInfo>();
        for (TagInfo info : list) {
            if (info.getParentTagName() == null || info.getParentTagName().length() == 0) {
                top.add(info);
            }
        }
        return top;
    }

    /** One tag (column): name, group, children flag, subscription, update time, properties. */
    public static class TagInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        private String tagName;
        private String tagId;
        private String parentTagName;
        private String group;
        private int haveChildren;
        private int hasSubscribe;
        private String coloumnupdatetime;
        private String source;
        private boolean personalizedRecommend;
        private AppProperty appProperty = new AppProperty();
        private List<TagInfo> children = new ArrayList<TagInfo>();

        public String getTagName() {
            return tagName;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }

        public String getTagId() {
            return tagId;
        }

        public void setTagId(String tagId) {
            this.tagId = tagId;
        }

        public String getParentTagName() {
            return parentTagName;
        }

        public void setParentTagName(String parentTagName) {
            this.parentTagName = parentTagName;
        }

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public int getHaveChildren() {
            return haveChildren;
        }

        public void setHaveChildren(int haveChildren) {
            this.haveChildren = haveChildren;
        }

        public int getHasSubscribe() {
            return hasSubscribe;
        }

        public void setHasSubscribe(int hasSubscribe) {
            this.hasSubscribe = hasSubscribe;
        }

        public String getColoumnupdatetime() {
            return coloumnupdatetime;
        }

        public void setColoumnupdatetime(String coloumnupdatetime) {
            this.coloumnupdatetime = coloumnupdatetime;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public boolean isPersonalizedRecommend() {
            return personalizedRecommend;
        }

        public void setPersonalizedRecommend(boolean personalizedRecommend) {
            this.personalizedRecommend = personalizedRecommend;
        }

        public AppProperty getAppProperty() {
            return appProperty;
        }

        public void setAppProperty(AppProperty appProperty) {
            this.appProperty = appProperty;
        }

        public List<TagInfo> getChildren() {
            return children;
        }

        public void setChildren(List<TagInfo> children) {
            this.children = children;
        }

    }

    /** Properties of the app or of a column: update times, start tag, subscription flag. */
    public static class AppProperty implements Serializable {
        private static final long serialVersionUID = 1L;

        private String updatetime;
        private String tagName;
        private String advUpdateTime;
        private int haveSubscribe;
        private String startTag;

        public String getUpdatetime() {
            return updatetime;
        }

        public void setUpdatetime(String updatetime) {
            this.updatetime = updatetime;
        }

        public String getTagName() {
            return tagName;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }

        public String getAdvUpdateTime() {
            return advUpdateTime;
        }

        public void setAdvUpdateTime(String advUpdateTime) {
            this.advUpdateTime = advUpdateTime;
        }

        public int getHaveSubscribe() {
            return haveSubscribe;
        }

        public void setHaveSubscribe(int haveSubscribe) {
            this.haveSubscribe = haveSubscribe;
        }

        public String getStartTag() {
            return startTag;
        }

        public void setStartTag(String startTag) {
            this.startTag = startTag;
        }

    }
}
