package com.youzan.androidsdk;

import android.content.Context;

import com.youzan.androidsdkx5.YouZanSDKX5Adapter;

/**
 * Stand-in for the YouZan shop SDK, which no registry serves: it keeps the client id it is given;
 * the shop pages it would open are not available here.
 */
public class YouzanSDK {
    private static String clientId;

    public static void init(Context context, String id, String appKey, YouZanSDKX5Adapter adapter) {
        clientId = id;
    }

    public static boolean isInitialized() {
        return clientId != null;
    }
}
