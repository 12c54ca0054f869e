// Stand-in for Huawei HMS in-app purchases (com.huawei.hms:iap, com.huawei.hmf.tasks), which no public registry serves.
package com.huawei.hms.iap;

import com.huawei.hms.support.api.client.Status;

/** Failure of an IAP call, with its status. */
public class IapApiException extends Exception {
    private final Status status;

    public IapApiException(Status status) {
        super(status.getStatusCode() + "");
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }
}
