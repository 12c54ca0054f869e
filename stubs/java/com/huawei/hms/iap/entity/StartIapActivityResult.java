// Stand-in for Huawei HMS in-app purchases (com.huawei.hms:iap, com.huawei.hmf.tasks), which no public registry serves.
package com.huawei.hms.iap.entity;

import android.app.Activity;

/** An IAP page ready to open. */
public class StartIapActivityResult {
    public void startActivity(Activity activity) {
    }
}
