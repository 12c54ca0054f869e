/*
 * Loads tag lists of six kinds chosen by TaskType, whose lower-case name goes into both the URL
 * and the cache key. parseTagInfo empties the list, then addTags walks the reply depth-first. Each
 * tag is appended before its children, so a parent always comes before its subtree in the flat
 * list, and each child is also linked into its parent's children. Null arguments are stored as
 * empty strings, so the cache key never contains null.
 */
package cn.com.obrafen.request;



import cn.com.obrafen.model.TagInfoList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads tags (columns): the app's info, one tag, the children of a tag, a tag tree or the issue
 * list. The reply: {"tag":[{"tagname","tagid","group","havechildren","hassubscribe",
 * "coloumnupdatetime","taglevel","isfix","enablesubscribe","appid","column":{"template","name",
 * "ename","cname","noColumn","noMenuBar","noLeftMenu","hasSpecialColumn","isMergeChild","link"},
 * "property":{"updatetime","tagname","advupdatetime","havesubscribe","starttag",
 * "marqueetag"},
 * "child":[{tag}, ...]}, ...]}. The tree is flattened, parents first (group is a number).
 */
public class BaseTagTask extends BaseRequest {

    public enum TaskType {
        APP_INFO, TAG_INFO, CHILD_CAT, TREE_CAT, TREE_CAT_NEW, ISSUE_LIST
    }

    protected String parentTagName;
    protected String tagName;
    protected String group;
    protected String top;
    protected TaskType taskType;
    /**
     * Only its contents change on each parse, so a list taken from getEntry earlier stays the live
     * result.
     */
    private TagInfoList tagInfoList = new TagInfoList();

    public BaseTagTask(String parentTagName, String tagName, String group, String top, TaskType taskType) {
        this.parentTagName = parentTagName == null ? "" : parentTagName;
        this.tagName = tagName == null ? "" : tagName;
        this.group = group == null ? "" : group;
        this.top = top == null ? "" : top;
        this.taskType = taskType;
    }

    public TagInfoList getEntry() {
        return tagInfoList;
    }

    @Override
    protected String getUrl() {
        return UrlBuilder.tagTaskUrl(taskType.name().toLowerCase(), parentTagName, tagName, group, top);
    }

    @Override
    protected String getCacheKey() {
        // Example: TREE_CAT with an empty parent, tag news, group 1 and an empty top gives
        // tag_tree_cat__news_1_; every field takes part, so each combination is cached on its own.
        return "tag_" + taskType.name().toLowerCase() + "_" + parentTagName + "_" + tagName + "_" + group + "_" + top;
    }

    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        parseTagInfo(json);
    }

    /** Replaces the list with the tags of the reply. */
    protected void parseTagInfo(JSONObject json) {
        // Cleared first, so a reply without tags leaves an empty list rather than old tags.
        tagInfoList.getList().clear();
        JSONArray tags = json == null ? null : json.optJSONArray("tag");
        if (isEmptyArray(tags)) {
            return;
        }
        // Top-level tags default to parentTagName as their parent and to level 1.
        addTags(tags, parentTagName, null);
    }

    private void addTags(JSONArray tags, String parent, TagInfoList.TagInfo parentInfo) {
        for (int i = 0; i < tags.length(); i++) {
            JSONObject obj = tags.optJSONObject(i);
            if (isEmptyObject(obj)) {
                continue;
            }
            TagInfoList.TagInfo info = new TagInfoList.TagInfo();
            info.setTagName(obj.optString("tagname", ""));
            info.setTagId(obj.optString("tagid", ""));
            // An explicit parent key wins over the tag this one is nested under.
            info.setParentTagName(obj.optString("parent", parent));
            info.setGroup(obj.optInt("group", 0));
            // Example: a child of a level-2 tag that has no taglevel gets level 3.
            info.setTagLevel(obj.optInt("taglevel", parentInfo == null ? 1 : parentInfo.getTagLevel() + 1));
            info.setIsFix(obj.optInt("isfix", 0));
            info.setEnablesubscribe(obj.optInt("enablesubscribe", 0));
            info.setAppId(obj.optInt("appid", 0));
            JSONObject column = obj.optJSONObject("column");
            if (!isEmptyObject(column)) {
                TagInfoList.ColumnProperty cp = info.getColumnProperty();
                cp.setTemplate(column.optString("template"));
                cp.setName(column.optString("name"));
                cp.setEname(column.optString("ename"));
                cp.setCname(column.optString("cname"));
                cp.setNoColumn(column.optInt("noColumn"));
                cp.setNoMenuBar(column.optInt("noMenuBar"));
                cp.setNoLeftMenu(column.optInt("noLeftMenu"));
                cp.setHasSpecialColumn(column.optInt("hasSpecialColumn"));
                cp.setIsMergeChild(column.optInt("isMergeChild"));
                cp.setLink(column.optString("link"));
            }
            info.setHaveChildren(obj.optInt("havechildren", 0));
            info.setHasSubscribe(obj.optInt("hassubscribe", 0));
            info.setColoumnupdatetime(obj.optString("coloumnupdatetime", ""));
            JSONObject property = obj.optJSONObject("property");
            if (!isEmptyObject(property)) {
                TagInfoList.AppProperty appProperty = info.getAppProperty();
                appProperty.setUpdatetime(property.optString("updatetime", ""));
                // The property's tagname falls back to the tag's own name.
                appProperty.setTagName(property.optString("tagname", info.getTagName()));
                appProperty.setAdvUpdateTime(property.optString("advupdatetime", ""));
                appProperty.setHaveSubscribe(property.optInt("havesubscribe", 0));
                appProperty.setStartTag(property.optString("starttag", ""));
                appProperty.setMarqueeTag(property.optString("marqueetag", ""));
            }
            info.setOffset(obj.optString("offset", ""));
            info.setIsPay(obj.optInt("ispay", 0));
            JSONObject issue = obj.optJSONObject("issue");
            if (!isEmptyObject(issue)) {
                info.getIssueProperty().setStartTime(issue.optLong("starttime", 0));
                info.getIssueProperty().setEndTime(issue.optLong("endtime", 0));
                info.getIssueProperty().setTitle(issue.optString("title", ""));
                JSONArray pictures = issue.optJSONArray("pictures");
                for (int p = 0; pictures != null && p < pictures.length(); p++) {
                    info.getIssueProperty().getPictureList().add(pictures.optString(p));
                }
            }
            // Added before its children are walked, which gives the parents-first order.
            tagInfoList.getList().add(info);
            if (parentInfo != null) {
                // Besides the flat list, each child is linked into its parent's children, so the
                // tree is also kept.
                parentInfo.getChildren().add(info);
            }
            JSONArray children = obj.optJSONArray("child");
            if (!isEmptyArray(children)) {
                addTags(children, info.getTagName(), info);
            }
        }
    }

}
