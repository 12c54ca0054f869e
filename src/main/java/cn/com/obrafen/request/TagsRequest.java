package cn.com.obrafen.request;

/**
 * Several tags by their ids (comma separated), in the tag list shape of BaseTagTask.
 */
public class TagsRequest extends BaseTagTask {

    public TagsRequest(String tagIds) {
        super("", tagIds, "", "", TaskType.TAG_INFO);
    }
}
