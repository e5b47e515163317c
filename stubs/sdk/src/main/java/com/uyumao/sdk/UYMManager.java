// Stand-in for the Umeng companion SDK com.uyumao.sdk: switches and init are accepted and do nothing.
package com.uyumao.sdk;

import android.content.Context;

public class UYMManager {
    private static final UYMManager INSTANCE = new UYMManager();

    public static UYMManager getInstance() { return INSTANCE; }

    public static void enableYm1(Context context, boolean enable) {}

    public static void enableYm2(Context context, boolean enable) {}

    public static void enableYm3(Context context, boolean enable) {}

    public static void enableYm4(Context context, boolean enable) {}

    public static void enableYm5(Context context, boolean enable) {}

    public static void enableYm6(Context context, boolean enable) {}

    public void init(Context context) {}
}
