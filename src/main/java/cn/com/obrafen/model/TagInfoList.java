package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

    /** The children of every parent tag, by the parent's name. */
    public Map<String, List<TagInfo>> getChildMap() {
        Map<String, List<TagInfo>> map = new LinkedHashMap<String, List<TagInfo>>();
        for (TagInfo info : list) {
            String parent = info.getParentTagName();
            if (parent == null || parent.length() == 0) {
                continue;
            }
            List<TagInfo> children = map.get(parent);
            if (children == null) {
                children = new ArrayList<TagInfo>();
                map.put(parent, children);
            }
            children.add(info);
        }
        return map;
    }

    /** The subscribed (or fixed) children of the tag, as a list of their own. */
    public TagInfoList getChildHasSubscriptTagInfoList(String parentTagName) {
        TagInfoList result = new TagInfoList();
        for (TagInfo info : list) {
            if (parentTagName != null && parentTagName.equals(info.getParentTagName())
                    && (info.getHasSubscribe() == 1 || info.getIsFix() == 1)) {
                result.getList().add(info);
            }
        }
        return result;
    }

    /** The names of the subscribed (or fixed) tags joined by commas; "" when there is none. */
    public String getSubscriptTagMergeName() {
        StringBuilder names = new StringBuilder();
        for (TagInfo info : list) {
            if (info.getHasSubscribe() != 1 && info.getIsFix() != 1) {
                continue;
            }
            if (names.length() > 0) {
                names.append(',');
            }
            names.append(info.getTagName());
        }
        return names.toString();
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

    /** Parent tags of a column chooser list (getEnSubscriptMap), in column order. */
    private List<String> parentList = new ArrayList<String>();

    public List<String> getParentList() {
        return parentList;
    }

    /**
     * The sub-columns a user may choose, for the column chooser: the list holds the subscribable
     * children (the same objects as in this list, so choices change this list), grouped by
     * getChildMap(), and getParentList() names their parents in column order. The given parent is
     * listed whenever it has children.
     */
    public TagInfoList getEnSubscriptMap(String parentTagName) {
        TagInfoList result = new TagInfoList();
        for (TagInfo info : list) {
            String parent = info.getParentTagName();
            // A top-level column's parent is the app, not a column: it is no sub-column.
            if (parent == null || parent.length() == 0 || info.getTagLevel() == 1) {
                continue;
            }
            boolean choosable = info.getEnablesubscribe() == 1
                    && info.getColumnProperty().getNoColumn() == 0;
            if (choosable || parent.equals(parentTagName)) {
                result.getList().add(info);
                if (!result.parentList.contains(parent)) {
                    result.parentList.add(parent);
                }
            }
        }
        return result;
    }

    /** A deep copy (tags and their properties), to edit without touching this list. */
    public TagInfoList copy() {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            java.io.ObjectInputStream in = new java.io.ObjectInputStream(
                    new java.io.ByteArrayInputStream(bytes.toByteArray()));
            return (TagInfoList) in.readObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot copy the column list", e);
        }
    }

    /**
     * True when both lists subscribe the same columns: the same names of shown columns that are
     * fixed or subscribed.
     */
    public boolean checkStatusIsSame(TagInfoList other) {
        return subscribedNames().equals(other == null ? new java.util.HashSet<String>()
                : other.subscribedNames());
    }

    private java.util.Set<String> subscribedNames() {
        java.util.Set<String> names = new java.util.HashSet<String>();
        for (TagInfo info : list) {
            if (info.getColumnProperty().getNoColumn() == 0
                    && (info.getIsFix() == 1 || info.getHasSubscribe() == 1)) {
                names.add(info.getTagName());
            }
        }
        return names;
    }

    /** One tag (column): name, group, children flag, subscription, update time, properties. */
    public static class TagInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        private String tagName;
        private String tagId;
        private String parentTagName;
        /** -1 an ad page, 7 an embedded web page, 99 native content, otherwise a column. */
        private int group;
        /** 1 for a top-level column, 2 for its child. */
        private int tagLevel = 1;
        /** 1 for a column that is always subscribed. */
        private int isFix;
        /** The list cell the column uses; 3 is the "add subscription" cell. */
        private int adapter_id;

        public int getAdapter_id() {
            return adapter_id;
        }

        public void setAdapter_id(int adapter_id) {
            this.adapter_id = adapter_id;
        }
        /** 1 when the user may subscribe to the column. */
        private int enablesubscribe;
        /** App the column belongs to. */
        private int appId;
        /** Chosen in the column editor. */
        private boolean check;
        private ColumnProperty columnProperty = new ColumnProperty();
        /** The ad shown by an ad page (group -1). */
        private AdvList.AdvItem advItem;
        private int haveChildren;
        private int hasSubscribe;
        private String coloumnupdatetime;
        private String source;
        private boolean personalizedRecommend;
        private AppProperty appProperty = new AppProperty();
        /** Time span of an issue column (seconds). */
        private IssueProperty issueProperty = new IssueProperty();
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

        public int getGroup() {
            return group;
        }

        public void setGroup(int group) {
            this.group = group;
        }

        public int getTagLevel() {
            return tagLevel;
        }

        public void setTagLevel(int tagLevel) {
            this.tagLevel = tagLevel;
        }

        public int getIsFix() {
            return isFix;
        }

        public void setIsFix(int isFix) {
            this.isFix = isFix;
        }

        public int getEnablesubscribe() {
            return enablesubscribe;
        }

        public void setEnablesubscribe(int enablesubscribe) {
            this.enablesubscribe = enablesubscribe;
        }

        public int getAppId() {
            return appId;
        }

        public void setAppId(int appId) {
            this.appId = appId;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        public ColumnProperty getColumnProperty() {
            return columnProperty;
        }

        public void setColumnProperty(ColumnProperty columnProperty) {
            this.columnProperty = columnProperty == null ? new ColumnProperty() : columnProperty;
        }

        public AdvList.AdvItem getAdvItem() {
            return advItem;
        }

        public void setAdvItem(AdvList.AdvItem advItem) {
            this.advItem = advItem;
        }

        /**
         * True when the column shows its children as sub-columns (a strip of tabs); a column that
         * merges its children shows their articles in its own list instead.
         */
        public boolean showChildren() {
            return haveChildren == 1 && columnProperty.getIsMergeChild() == 0;
        }

        /**
         * For a column that merges its children: their tag names joined by commas (only the
         * subscribed or fixed ones when subscribedOnly); "" for any other column.
         */
        /**
         * The tag whose article list holds this tag's articles: the parent when the parent merges
         * its children's articles into one list (its column property isMergeChild is 1), else this
         * tag itself.
         */
        public TagInfo getMergeParentTagInfo(android.content.Context context) {
            if (parentTagName == null || parentTagName.length() == 0) {
                return this;
            }
            TagInfo parent = cn.com.obrafen.data.db.TagInfoManager.getInstance(context)
                    .getTagInfo(parentTagName, "", true);
            if (parent.getTagName() != null && parent.getTagName().length() > 0
                    && parent.getColumnProperty() != null
                    && parent.getColumnProperty().getIsMergeChild() == 1) {
                return parent;
            }
            return this;
        }

        public String getMergeName(boolean subscribedOnly) {
            if (columnProperty.getIsMergeChild() != 1) {
                return "";
            }
            StringBuilder names = new StringBuilder();
            for (TagInfo child : children) {
                if (subscribedOnly && child.getHasSubscribe() != 1 && child.getIsFix() != 1) {
                    continue;
                }
                if (names.length() > 0) {
                    names.append(',');
                }
                names.append(child.getTagName());
            }
            return names.toString();
        }

        /** Tags are equal when their names are. */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof TagInfo)) {
                return false;
            }
            String other = ((TagInfo) o).tagName;
            return tagName == null ? other == null : tagName.equals(other);
        }

        @Override
        public int hashCode() {
            return tagName == null ? 0 : tagName.hashCode();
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

        public IssueProperty getIssueProperty() {
            return issueProperty;
        }

        public void setIssueProperty(IssueProperty issueProperty) {
            this.issueProperty = issueProperty == null ? new IssueProperty() : issueProperty;
        }

        public void setChildren(List<TagInfo> children) {
            this.children = children;
        }

        /** Paging cursor of a tag list (the issue list): the next page starts after it. */
        private String offset = "";
        /** 1 for a paid issue. */
        private int isPay;

        public String getOffset() {
            return offset;
        }

        public void setOffset(String offset) {
            this.offset = offset;
        }

        public int getIsPay() {
            return isPay;
        }

        public void setIsPay(int isPay) {
            this.isPay = isPay;
        }

    }

    /** How a column is shown: names, list template, colour, link of a web column, menu flags. */
    public static class ColumnProperty implements Serializable {
        private static final long serialVersionUID = 1L;

        private String template = "";
        private String name = "";
        private String ename = "";
        private String cname = "";
        private int color;
        private int noColumn;
        private int noMenuBar;
        private int noLeftMenu;
        private int hasSpecialColumn;
        private int isMergeChild;
        private String link = "";

        public String getTemplate() {
            return template;
        }

        public void setTemplate(String template) {
            this.template = template;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEname() {
            return ename;
        }

        public void setEname(String ename) {
            this.ename = ename;
        }

        public String getCname() {
            return cname;
        }

        public void setCname(String cname) {
            this.cname = cname;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getNoColumn() {
            return noColumn;
        }

        public void setNoColumn(int noColumn) {
            this.noColumn = noColumn;
        }

        public int getNoMenuBar() {
            return noMenuBar;
        }

        public void setNoMenuBar(int noMenuBar) {
            this.noMenuBar = noMenuBar;
        }

        public int getNoLeftMenu() {
            return noLeftMenu;
        }

        public void setNoLeftMenu(int noLeftMenu) {
            this.noLeftMenu = noLeftMenu;
        }

        public int getHasSpecialColumn() {
            return hasSpecialColumn;
        }

        public void setHasSpecialColumn(int hasSpecialColumn) {
            this.hasSpecialColumn = hasSpecialColumn;
        }

        public int getIsMergeChild() {
            return isMergeChild;
        }

        public void setIsMergeChild(int isMergeChild) {
            this.isMergeChild = isMergeChild;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }

    /** Time span of an issue: its first and last day, in seconds since 1970. */
    public static class IssueProperty implements Serializable {
        private static final long serialVersionUID = 1L;

        private long startTime;
        private long endTime;
        /** The issue's title and its cover pictures (the second one, when present, is the one shown). */
        private String title = "";
        private List<String> pictureList = new ArrayList<String>();

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<String> getPictureList() {
            return pictureList;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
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
        /** Column of the headline ticker on the home page. */
        private String marqueeTag = "";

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

        public String getMarqueeTag() {
            return marqueeTag;
        }

        public void setMarqueeTag(String marqueeTag) {
            this.marqueeTag = marqueeTag;
        }

        public String getStartTag() {
            return startTag;
        }

        public void setStartTag(String startTag) {
            this.startTag = startTag;
        }

    }
}
