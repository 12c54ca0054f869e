package com.youzan.androidsdkx5;

/**
 * Stand-in for the YouZan SDK's X5 web-view adapter, which no registry serves.
 */
public class YouZanSDKX5Adapter {
}
