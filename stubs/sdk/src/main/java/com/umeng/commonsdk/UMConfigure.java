// Stand-in for Umeng common (com.umeng.commonsdk): keeps the app key it is given; init takes effect only
// with a key and the user's consent submitted, and then MobclickAgent records. No native code, nothing uploaded.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static volatile String appKey = "";
    private static volatile boolean consent;
    private static volatile boolean initialized;

    public static void setLogEnabled(boolean enabled) {}

    public static void preInit(Context context, String appkey, String channel) {
        appKey = appkey == null ? "" : appkey.trim();
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) { consent = granted; }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        if (appkey != null && !appkey.trim().isEmpty()) appKey = appkey.trim();
        initialized = consent && !appKey.isEmpty();
    }

    public static boolean isInit() { return initialized; }

    public static String appKey() { return appKey; }
}
