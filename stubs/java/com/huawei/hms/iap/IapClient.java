// Stand-in for Huawei HMS in-app purchases (com.huawei.hms:iap, com.huawei.hmf.tasks), which no public registry serves.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;
import com.huawei.hms.support.api.client.Status;

/**
 * Purchases through Huawei. The stand-in cannot reach HMS: no order is created and no purchase is
 * paid; every request fails with code -1 ("HMS IAP not available").
 */
public class IapClient {
    private static final int CODE_UNAVAILABLE = -1;
    private static final String MSG_UNAVAILABLE = "HMS IAP not available";

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        return Task.failed(new IapApiException(new Status(CODE_UNAVAILABLE, MSG_UNAVAILABLE)));
    }

    public Task<StartIapActivityResult> startIapActivity(StartIapActivityReq req) {
        return Task.failed(new IapApiException(new Status(CODE_UNAVAILABLE, MSG_UNAVAILABLE)));
    }

    /** The result of a cashier: always unpaid. */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(CODE_UNAVAILABLE);
    }
}
