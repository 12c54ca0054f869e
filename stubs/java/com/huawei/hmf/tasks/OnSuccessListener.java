// Stand-in for Huawei HMS in-app purchases (com.huawei.hms:iap, com.huawei.hmf.tasks), which no public registry serves.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
