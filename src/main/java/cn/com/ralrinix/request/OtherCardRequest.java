package cn.com.ralrinix.request;

/**
 * The newest cards of the user uid as seen by the user customerUid (is_fav etc. are customerUid's).
 */
public class OtherCardRequest extends TimelineBaseRequest {
    private final String uid;
    private final String customerUid;

    public OtherCardRequest(String uid, String customerUid) {
        super("0", true, null);
        this.uid = uid;
        this.customerUid = customerUid;
    }

    @Override
    protected String getUrl() {
        return ApiConfig.getTimelineCardUrl() + "/uid/" + uid + "/customer_uid/" + customerUid + urlSuffix;
    }
}
