/*
 * Requests the tree of categories under a tag, uncached, and parses it with the inherited tag-info
 * parser.
 */
package cn.com.obrafen.request;

import org.json.JSONObject;

/**
 * 树形结构的栏目列表request
 * 
 */
public class TreeCatTask extends BaseTagTask {

    public TreeCatTask(String tagName) {
        super("", tagName, "", "", TaskType.TREE_CAT);
        this.useCache = false;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        parseTagInfo(json);
    }
}
