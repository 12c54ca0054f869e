// Stand-in for Huawei HMS in-app purchases (com.huawei.hms:iap, com.huawei.hmf.tasks), which no public registry serves.
package com.huawei.hms.iap.entity;

/** A page of the IAP app to open: 2 subscription management, 3 subscription editing. */
public class StartIapActivityReq {
    private int type;
    private String subscribeProductId;

    public void setType(int type) {
        this.type = type;
    }

    public void setSubscribeProductId(String subscribeProductId) {
        this.subscribeProductId = subscribeProductId;
    }
}
