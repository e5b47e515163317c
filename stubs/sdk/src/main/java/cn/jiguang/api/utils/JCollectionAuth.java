// Stand-in for the JVerification/JPush common library (cn.jiguang.api.utils): collection switches, accepted and ignored.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    public static void enableAutoWakeup(Context context, boolean enable) {}
}
