package cn.com.ralrinix.request;

/**
 * The users uid follows, after the list id lastId (0: from the start): the follows page
 * (type 1) of the user lists.
 */
public class FollowListRequest extends TimelineListRequest {

    public FollowListRequest(String uid, int lastId) {
        super(uid, 1, String.valueOf(lastId), lastId, null);
    }
}
