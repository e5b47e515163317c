// Stand-in for the GDT app action SDK (com.qq.gdt.action): init and start are accepted; nothing is reported.
package com.qq.gdt.action;

import android.content.Context;

public class GDTAction {
    public static void init(Context context, String userActionSetId, String appSecretKey, String channel) {}

    public static void start() {}
}
