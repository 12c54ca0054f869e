// Stand-in for Huawei HMS in-app purchases (com.huawei.hms:iap, com.huawei.hmf.tasks), which no public registry serves.
package com.huawei.hms.iap.entity;

/** Result of the cashier: 0 paid (with the purchase data and its signature), otherwise not. */
public class PurchaseResultInfo {
    private final int returnCode;

    public PurchaseResultInfo(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getInAppPurchaseData() {
        return null;
    }

    public String getInAppDataSignature() {
        return null;
    }
}
