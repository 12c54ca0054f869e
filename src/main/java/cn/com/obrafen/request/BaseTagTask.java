package cn.com.obrafen.request;



import cn.com.obrafen.model.TagInfoList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads tags (columns): the app's info, one tag, the children of a tag, a tag tree or the issue
 * list. The reply: {"tag":[{"tagname","tagid","group","havechildren","hassubscribe",
 * "coloumnupdatetime","property":{"updatetime","tagname","advupdatetime","havesubscribe",
 * "starttag"},"child":[{tag}, ...]}, ...]}. The tree is flattened, parents first.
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
        return "tag_" + taskType.name().toLowerCase() + "_" + parentTagName + "_" + tagName + "_" + group + "_" + top;
    }

    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        parseTagInfo(json);
    }

    /** Replaces the list with the tags of the reply. */
    protected void parseTagInfo(JSONObject json) {
        tagInfoList.getList().clear();
        JSONArray tags = json == null ? null : json.optJSONArray("tag");
        if (isEmptyArray(tags)) {
            return;
        }
        addTags(tags, parentTagName);
    }

    private void addTags(JSONArray tags, String parent) {
        for (int i = 0; i < tags.length(); i++) {
            JSONObject obj = tags.optJSONObject(i);
            if (isEmptyObject(obj)) {
                continue;
            }
            TagInfoList.TagInfo info = new TagInfoList.TagInfo();
            info.setTagName(obj.optString("tagname", ""));
            info.setTagId(obj.optString("tagid", ""));
            info.setParentTagName(obj.optString("parent", parent));
            info.setGroup(obj.optString("group", ""));
            info.setHaveChildren(obj.optInt("havechildren", 0));
            info.setHasSubscribe(obj.optInt("hassubscribe", 0));
            info.setColoumnupdatetime(obj.optString("coloumnupdatetime", ""));
            JSONObject property = obj.optJSONObject("property");
            if (!isEmptyObject(property)) {
                TagInfoList.AppProperty appProperty = info.getAppProperty();
                appProperty.setUpdatetime(property.optString("updatetime", ""));
                appProperty.setTagName(property.optString("tagname", info.getTagName()));
                appProperty.setAdvUpdateTime(property.optString("advupdatetime", ""));
                appProperty.setHaveSubscribe(property.optInt("havesubscribe", 0));
                appProperty.setStartTag(property.optString("starttag", ""));
            }
            tagInfoList.getList().add(info);
            JSONArray children = obj.optJSONArray("child");
            if (!isEmptyArray(children)) {
                addTags(children, info.getTagName());
            }
        }
    }

}
